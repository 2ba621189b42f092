/*
 * Delegate variant whose cursor rows put the start time at 5, the end time at 6 and the user quiz
 * id at 12, with the quiz id still at 0. In lesson list mode it adds the lesson id to each quiz
 * intent.
 */
package com.cyvivik.feedget.learning.ui.access;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cyvivik.feedget.learning.ui.QuizListActivity;

public class QuizListAccessDelegate extends QuizEndAccessDelegate {

    protected int mLessonId;

    public QuizListAccessDelegate(Fragment f, boolean isGeneratedQuiz, int categoryId, int quizListMode, boolean isCategoryWithExplanation, int lessonId) {
        super(f, isGeneratedQuiz, categoryId, quizListMode, isCategoryWithExplanation);
        mLessonId = lessonId;
    }

    @Override
    public Intent getQuizDetailIntent(int quizId, int userQuizId, boolean isQuizPending) {
        // By dynamic dispatch, intents from getNewQuizDetailIntent and getQuizDetailIntent(Cursor,
        // int) also pass through here, so both fresh and pending intents get the lesson extra.
        // Intents from a direct getIntentForNewQuiz call do not.
        Intent intentQuiz = super.getQuizDetailIntent(quizId, userQuizId, isQuizPending);
        // list mode 2: quizzes of a lesson
        if (mQuizListMode == QuizListActivity.MODE_LESSON) {
            intentQuiz.putExtra("com.cyvivik.feedget.learning.EXTRA_LESSON_ID", mLessonId);
        }
        return intentQuiz;
    }

    /** Data **/

    @Override
    protected int getQuizIdIndex(){
        return 0;
    }

    @Override
    protected int getEndTimeIndex() {
        return 6;
    }

    @Override
    protected int getUserQuizIdIndex() {
        return 12;
    }

    @Override
    protected int getStartTimeIndex() {
        return 5;
    }

}
