/*
 * Supplies the constant intent action strings that the learning progress engine uses for category,
 * lesson and quiz events, all under the com.garrino.genericak prefix.
 */
package com.garrino.genericak;

import com.cyvivik.feedget.learning.LearningProgressEngine;

public class GenericAKLearningProgressEngine extends LearningProgressEngine {

    @Override
    public String getOpenCategoryAction() {
        return "com.garrino.genericak.ACTION_CATEGORY_OPEN";
    }

    @Override
    public String getUpdateQuizProgressCategoryAction() {
        return "com.garrino.genericak.ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS";
    }

    @Override
    public String getChangeStateCategoryAction() {
        return "com.garrino.genericak.ACTION_CATEGORY_CHANGE_STATE";
    }

    @Override
    public String getOpenLessonAction() {
        return "com.garrino.genericak.ACTION_LESSON_OPEN";
    }

    @Override
    public String getStartQuizAction() {
        return "com.garrino.genericak.ACTION_QUIZ_START";
    }

    @Override
    public String getPauseQuizAction() {
        return "com.garrino.genericak.ACTION_QUIZ_PAUSE";
    }

    @Override
    public String getEndQuizAction() {
        return "com.garrino.genericak.ACTION_QUIZ_END";
    }
    
    public String getShareScoreAction() {
        return "com.garrino.genericak.ACTION_SHARE_SCORE";
    }
    
    public String getStartAppAction() {
        return "com.garrino.genericak.ACTION_APP_START";
    }
    
}
