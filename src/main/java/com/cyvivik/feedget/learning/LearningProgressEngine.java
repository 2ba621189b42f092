package com.cyvivik.feedget.learning;

/**
 * Gives the broadcast actions of the learning progress events (see
 * {@link com.cyvivik.feedget.learning.receivers.ProgressReceiver}). Apps override them to get
 * actions of their own.
 */
public class LearningProgressEngine {

    public String getOpenCategoryAction() {
        return "com.cyvivik.feedget.learning.ACTION_CATEGORY_OPEN";
    }

    public String getUpdateQuizProgressCategoryAction() {
        return "com.cyvivik.feedget.learning.ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS";
    }

    public String getChangeStateCategoryAction() {
        return "com.cyvivik.feedget.learning.ACTION_CATEGORY_CHANGE_STATE";
    }

    public String getOpenLessonAction() {
        return "com.cyvivik.feedget.learning.ACTION_LESSON_OPEN";
    }

    public String getStartQuizAction() {
        return "com.cyvivik.feedget.learning.ACTION_QUIZ_START";
    }

    public String getPauseQuizAction() {
        return "com.cyvivik.feedget.learning.ACTION_QUIZ_PAUSE";
    }

    public String getEndQuizAction() {
        return "com.cyvivik.feedget.learning.ACTION_QUIZ_END";
    }
}
