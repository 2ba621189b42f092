/*
 * Progress event receiver that holds this app's action names for sharing the score, starting the
 * app, starting and ending a quiz, opening a lesson and updating category quiz progress. Its event
 * action is the same string as EnglishTestsGamificationService.ACTION_EVENT.
 */
package com.garrino.englishtests.receivers;

import com.garrino.genericak.receivers.ProgressEventReceiver;

public class EnglishTestsProgressEventReceiver extends ProgressEventReceiver {

    public static final String ACTION_SHARE_SCORE = "com.garrino.englishtests.ACTION_SHARE_SCORE";

    public static final String ACTION_START_APP = "com.garrino.englishtests.ACTION_START_APP";

    public static final String ACTION_QUIZ_START = "com.garrino.englishtests.ACTION_QUIZ_START";
    public static final String ACTION_QUIZ_END = "com.garrino.englishtests.ACTION_QUIZ_END";
    public static final String ACTION_LESSON_OPEN = "com.garrino.englishtests.ACTION_LESSON_OPEN";
    public static final String ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS = "com.garrino.englishtests.ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS";

    @Override
    protected String getActionEvent() {
        return "com.garrino.englishtests.ACTION_EVENT";
    }

}
