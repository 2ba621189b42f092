/*
 * Builds the intents that describe learning progress events. Each static factory asks the
 * application's progress engine for the action string of its kind of event, then adds ids, the
 * caller's timestamp and any event-specific values under the private extra keys. The quiz
 * factories share getQuizEvent, so start, pause and end events all carry quiz id, user quiz id,
 * timestamp and generated flag, and the end event adds the mark. Nothing here sends the intents or
 * reads the clock; callers supply the time and do the broadcasting.
 */
package com.cyvivik.feedget.learning.receivers;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.LearningProgressEngine;
import com.cyvivik.feedget.learning.model.Category;

/**
 * Builds the learning progress events, sent with the global sendBroadcast. Their actions come
 * from the application's {@link LearningProgressEngine}; subclasses receive them.
 */
public abstract class ProgressReceiver extends BroadcastReceiver {

    // EXTRAS
    private static final String EXTRA_TIMESTAMP = "com.cyvivik.feedget.learning.EXTRA_TIMESTAMP";
    private static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    private static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";
    private static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    private static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    private static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    private static final String EXTRA_QUIZ_MARK = "com.cyvivik.feedget.learning.EXTRA_QUIZ_MARK";
    private static final String EXTRA_STATE = "com.cyvivik.feedget.learning.EXTRA_STATE";
    private static final String EXTRA_CATEGORY_OLD_QUIZ_PROGRESS = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_OLD_QUIZ_PROGRESS";
    private static final String EXTRA_CATEGORY_NEW_QUIZ_PROGRESS = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_NEW_QUIZ_PROGRESS";

    /**
     * Resolved on every call, so the action strings always come from the engine the application
     * holds at that moment; the application instance must already exist before any factory runs.
     */
    private static LearningProgressEngine getEngine() {
        return KTLearningApplication.getInstance().getLearningProgressEngine();
    }

    /**
     * Open events carry only one id plus the timestamp; the lesson factory below follows the same
     * shape with the lesson id.
     */
    public static Intent getOpenCategoryEvent(int categoryId, long timestamp) {
        Intent event = new Intent(getEngine().getOpenCategoryAction());
        event.putExtra(EXTRA_CATEGORY_ID, categoryId);
        event.putExtra(EXTRA_TIMESTAMP, timestamp);
        return event;
    }

    public static Intent getOpenLessonEvent(int lessonId, long timestamp) {
        Intent event = new Intent(getEngine().getOpenLessonAction());
        event.putExtra(EXTRA_LESSON_ID, lessonId);
        event.putExtra(EXTRA_TIMESTAMP, timestamp);
        return event;
    }

    /**
     * The state is stored as state.value(), not as the enum itself, so a receiver reads the value
     * form back; a null state throws NullPointerException here.
     */
    public static Intent getChangeCategoryStateEvent(int categoryId, Category.State state, long timestamp) {
        Intent event = new Intent(getEngine().getChangeStateCategoryAction());
        event.putExtra(EXTRA_CATEGORY_ID, categoryId);
        event.putExtra(EXTRA_STATE, state.value());
        event.putExtra(EXTRA_TIMESTAMP, timestamp);
        return event;
    }

    /**
     * Old and new progress travel in the same event, e.g. a category moving from 0.25 to 0.5
     * carries both floats under separate keys.
     */
    public static Intent getUpdateCategoryQuizProgressEvent(int categoryId, float oldProgress, float newProgress, long timestamp) {
        Intent event = new Intent(getEngine().getUpdateQuizProgressCategoryAction());
        event.putExtra(EXTRA_CATEGORY_ID, categoryId);
        event.putExtra(EXTRA_CATEGORY_OLD_QUIZ_PROGRESS, oldProgress);
        event.putExtra(EXTRA_CATEGORY_NEW_QUIZ_PROGRESS, newProgress);
        event.putExtra(EXTRA_TIMESTAMP, timestamp);
        return event;
    }

    public static Intent getStartQuizEvent(int quizId, int userQuizId, long timestamp, boolean isGeneratedQuiz) {
        return getQuizEvent(getEngine().getStartQuizAction(), quizId, userQuizId, timestamp, isGeneratedQuiz);
    }

    public static Intent getPauseQuizEvent(int quizId, int userQuizId, long timestamp, boolean isGeneratedQuiz) {
        return getQuizEvent(getEngine().getPauseQuizAction(), quizId, userQuizId, timestamp, isGeneratedQuiz);
    }

    /**
     * The mark is added after the shared quiz extras; start and pause events carry no mark extra
     * at all.
     */
    public static Intent getEndQuizEvent(int quizId, int userQuizId, float mark, long timestamp, boolean isGeneratedQuiz) {
        Intent event = getQuizEvent(getEngine().getEndQuizAction(), quizId, userQuizId, timestamp, isGeneratedQuiz);
        event.putExtra(EXTRA_QUIZ_MARK, mark);
        return event;
    }

    /**
     * Only the action differs between the quiz events; the four shared extras are always written,
     * including false for a non-generated quiz.
     */
    private static Intent getQuizEvent(String action, int quizId, int userQuizId, long timestamp, boolean isGeneratedQuiz) {
        Intent event = new Intent(action);
        event.putExtra(EXTRA_QUIZ_ID, quizId);
        event.putExtra(EXTRA_USER_QUIZ_ID, userQuizId);
        event.putExtra(EXTRA_TIMESTAMP, timestamp);
        event.putExtra(EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
        return event;
    }
}
