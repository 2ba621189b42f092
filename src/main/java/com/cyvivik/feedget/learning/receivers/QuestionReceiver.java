/*
 * Turns each question broadcast from QuizService into one callback on a strongly held listener:
 * onReceive reads the service action, the user quiz id and the question id, and picks the callback
 * by matching the action, ignoring case, against QuizService's four question action names.
 */
package com.cyvivik.feedget.learning.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Forwards the question broadcasts of the quiz service to one listener, as {@link QuizReceiver}
 * does for the quiz ones.
 */
public class QuestionReceiver extends BroadcastReceiver {

    // ACTIONS
    public static final String ACTION_QUESTION_CHANGED_STATE = "com.cyvivik.feedget.learning.ACTION_QUESTION_CHANGED_STATE";

    // EXTRAS
    public static final String EXTRA_QUIZ_SERVICE_ACTION = "com.cyvivik.feedget.learning.EXTRA_QUIZ_SERVICE_ACTION";
    public static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    public static final String EXTRA_QUESTION_ID = "com.cyvivik.feedget.learning.EXTRA_QUESTION_ID";

    protected QuestionReceiverListener mListener;

    public interface QuestionReceiverListener {
        void onTaskQuestionStart(int userQuizId, int questionId);
        void onTaskQuestionUpdate(int userQuizId, int questionId);
        void onTaskSubQuestionUpdated(int userQuizId, int questionId);
        void onTaskQuestionEnd(int userQuizId, int questionId);
    }

    /**
     * Passing null detaches the listener.
     */
    public void setListener(QuestionReceiverListener l) {
        mListener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Copied to a local once, so the null check and the callback use the same listener even if
        // setListener runs in between.
        QuestionReceiverListener listener = mListener;
        if (intent == null || listener == null) {
            return;
        }

        String serviceAction = intent.getStringExtra(EXTRA_QUIZ_SERVICE_ACTION);
        // -1 marks an absent id; QuizService itself sends -1 when its request lacked an id, so
        // listeners must expect -1 values.
        int userQuizId = intent.getIntExtra(EXTRA_USER_QUIZ_ID, -1);
        int questionId = intent.getIntExtra(EXTRA_QUESTION_ID, -1);

        // These literals must match QuizService's question action constants; any other service
        // action is silently ignored.
        if ("com.cyvivik.feedget.learning.ACTION_START_QUESTION".equalsIgnoreCase(serviceAction)) {
            listener.onTaskQuestionStart(userQuizId, questionId);
        } else if ("com.cyvivik.feedget.learning.ACTION_UPDATE_QUESTION".equalsIgnoreCase(serviceAction)) {
            listener.onTaskQuestionUpdate(userQuizId, questionId);
        } else if ("com.cyvivik.feedget.learning.ACTION_UPDATE_SUB_QUESTION".equalsIgnoreCase(serviceAction)) {
            listener.onTaskSubQuestionUpdated(userQuizId, questionId);
        } else if ("com.cyvivik.feedget.learning.ACTION_END_QUESTION".equalsIgnoreCase(serviceAction)) {
            listener.onTaskQuestionEnd(userQuizId, questionId);
        }
    }

    /**
     * The filter matches only the routing action; the four question actions arrive in the extra.
     */
    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_QUESTION_CHANGED_STATE);
    }
}
