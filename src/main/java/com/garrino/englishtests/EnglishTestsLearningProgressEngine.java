/*
 * Supplies the action strings the generic progress engine uses to tag learning events such as
 * opening a category or lesson, starting, pausing and ending a quiz, sharing a score and starting
 * the app. Category open, category state change and quiz pause use the framework's prefix; the
 * other actions use this app's prefix.
 */
package com.garrino.englishtests;

import com.garrino.genericak.GenericAKLearningProgressEngine;

public class EnglishTestsLearningProgressEngine extends GenericAKLearningProgressEngine {

    @Override
    public String getOpenCategoryAction() {
        return "com.garrino.genericak.ACTION_CATEGORY_OPEN";
    }

    @Override
    public String getUpdateQuizProgressCategoryAction() {
        // The quiz progress update uses the app's prefix while the other category actions use the
        // framework's, so any code comparing actions must match this exact string.
        return "com.garrino.englishtests.ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS";
    }

    @Override
    public String getChangeStateCategoryAction() {
        return "com.garrino.genericak.ACTION_CATEGORY_CHANGE_STATE";
    }

    @Override
    public String getOpenLessonAction() {
        return "com.garrino.englishtests.ACTION_LESSON_OPEN";
    }

    @Override
    public String getStartQuizAction() {
        return "com.garrino.englishtests.ACTION_QUIZ_START";
    }

    @Override
    public String getPauseQuizAction() {
        return "com.garrino.genericak.ACTION_QUIZ_PAUSE";
    }

    @Override
    public String getEndQuizAction() {
        return "com.garrino.englishtests.ACTION_QUIZ_END";
    }

    @Override
    public String getShareScoreAction() {
        return "com.garrino.englishtests.ACTION_SHARE_SCORE";
    }

    @Override
    public String getStartAppAction() {
        return "com.garrino.englishtests.ACTION_START_APP";
    }

}
