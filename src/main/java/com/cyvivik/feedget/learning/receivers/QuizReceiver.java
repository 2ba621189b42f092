/*
 * Turns each quiz broadcast from QuizService into one callback on the listener. Every intent is
 * read for the quiz id, user quiz id and generated flag, with -1 and false as defaults, and the
 * service-action extra picks one of five callbacks; only the end callback also receives the mark.
 * The listener is a plain strong reference, so it stays reachable from this receiver until
 * setListener(null) is called.
 */
package com.cyvivik.feedget.learning.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Forwards the local broadcasts of the quiz service to one listener. The broadcast action only
 * routes the intent here; the service action that was handled comes in the service-action extra.
 */
public class QuizReceiver extends BroadcastReceiver {

    // ACTIONS
    public static final String ACTION_QUIZ_CHANGED_STATE = "com.cyvivik.feedget.learning.ACTION_QUIZ_CHANGED_STATE";

    // EXTRAS
    public static final String EXTRA_QUIZ_SERVICE_ACTION = "com.cyvivik.feedget.learning.EXTRA_QUIZ_SERVICE_ACTION";
    public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    public static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    public static final String EXTRA_QUIZ_MARK = "com.cyvivik.feedget.learning.EXTRA_QUIZ_MARK";

    protected QuizReceiverListener mListener;

    public interface QuizReceiverListener {
        void onTaskQuizInit(int quizId, int userQuizId, boolean isGeneratedQuiz);
        void onTaskQuizStartOrResume(int quizId, int userQuizId, boolean isGeneratedQuiz);
        void onTaskQuizUpdate(int quizId, int userQuizId, boolean isGeneratedQuiz);
        void onTaskQuizEnd(int quizId, int userQuizId, float mark, boolean isGeneratedQuiz);
        void onTaskQuizErased(int quizId, int userQuizId, boolean isGeneratedQuiz);
    }

    /**
     * Passing null detaches the listener.
     */
    public void setListener(QuizReceiverListener l) {
        mListener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Copied to a local once so the null check and the callback use the same listener even if
        // setListener runs meanwhile.
        QuizReceiverListener listener = mListener;
        if (intent == null || listener == null) {
            return;
        }

        String serviceAction = intent.getStringExtra(EXTRA_QUIZ_SERVICE_ACTION);
        // QuizService reports -1 ids when a request lacked them or an insert failed, e.g. an init
        // whose insert returned null reports the real quiz id with user quiz id -1.
        int quizId = intent.getIntExtra(EXTRA_QUIZ_ID, -1);
        int userQuizId = intent.getIntExtra(EXTRA_USER_QUIZ_ID, -1);
        boolean isGeneratedQuiz = intent.getBooleanExtra(EXTRA_IS_GENERATED_QUIZ, false);

        if ("com.cyvivik.feedget.learning.ACTION_INIT_QUIZ".equalsIgnoreCase(serviceAction)) {
            listener.onTaskQuizInit(quizId, userQuizId, isGeneratedQuiz);
        } else if ("com.cyvivik.feedget.learning.ACTION_START_QUIZ".equalsIgnoreCase(serviceAction)) {
            // One service action covers both a first start and a resume; QuizService only stamps
            // start_time for it.
            listener.onTaskQuizStartOrResume(quizId, userQuizId, isGeneratedQuiz);
        } else if ("com.cyvivik.feedget.learning.ACTION_UPDATE_QUIZ".equalsIgnoreCase(serviceAction)) {
            listener.onTaskQuizUpdate(quizId, userQuizId, isGeneratedQuiz);
        } else if ("com.cyvivik.feedget.learning.ACTION_END_QUIZ".equalsIgnoreCase(serviceAction)) {
            // Only end broadcasts carry the mark; QuizService sends 0 when the ids were missing,
            // and an absent extra also reads as 0.
            float mark = intent.getFloatExtra(EXTRA_QUIZ_MARK, 0);
            listener.onTaskQuizEnd(quizId, userQuizId, mark, isGeneratedQuiz);
        } else if ("com.cyvivik.feedget.learning.ACTION_ERASE_USER_QUIZ".equalsIgnoreCase(serviceAction)) {
            listener.onTaskQuizErased(quizId, userQuizId, isGeneratedQuiz);
        }
    }

    /**
     * The filter matches only the routing action; the five quiz actions are told apart by the
     * extra.
     */
    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_QUIZ_CHANGED_STATE);
    }
}
