/*
 * Relays media download status broadcasts to listeners, with one kind of listener for each
 * broadcast action. getIntentFilter covers all four actions. onReceive picks the listener group
 * from the intent action, then picks the callback from the EXTRA_STATE string (start, progress,
 * complete or fail). Per-quiz broadcasts go to every registered QuizMediaDownloadListener, while
 * the all-quiz, categories and all-media broadcasts each go to at most one listener stored in its
 * own field. Listeners are held by strong references, so callers must unregister them to stop
 * callbacks.
 */
package com.cyvivik.feedget.learning.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

public class MediaDownloadReceiver extends BroadcastReceiver {

    // TAG
    private static final String TAG = MediaDownloadReceiver.class.getSimpleName();

    // MODE
    private static final boolean DEBUG_MODE = false;

    // ACTIONS
    public static final String ACTION_DOWNLOAD_QUIZ_MEDIAS_STATE = "com.cyvivik.feedget.learning.ACTION_DOWNLOAD_QUIZ_MEDIAS_STATE";
    public static final String ACTION_DOWNLOAD_ALL_QUIZ_MEDIAS_STATE = "com.cyvivik.feedget.learning.ACTION_DOWNLOAD_ALL_QUIZ_MEDIAS_STATE";
    public static final String ACTION_DOWNLOAD_CATEGORIES_MEDIAS_STATE = "com.cyvivik.feedget.learning.ACTION_DOWNLOAD_CATEGORIES_MEDIAS_STATE";
    public static final String ACTION_DOWNLOAD_ALL_MEDIAS_STATE = "com.cyvivik.feedget.learning.ACTION_DOWNLOAD_ALL_MEDIAS_STATE";

    // EXTRAS
    public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    /**
     * This is the same key string as CategoryReceiver.EXTRA_STATE, but here it carries a string
     * state instead of an int.
     */
    public static final String EXTRA_STATE = "com.cyvivik.feedget.learning.EXTRA_STATE";
    public static final String EXTRA_PROGRESS = "com.cyvivik.feedget.learning.EXTRA_PROGRESS";

    // DOWNLOAD STATES
    public static final String STATE_DOWNLOAD_START = "com.cyvivik.feedget.learning.STATE_DOWNLOAD_START";
    /**
     * The states travel as full strings in EXTRA_STATE rather than as separate actions, and
     * onReceive matches them case-insensitively.
     */
    public static final String STATE_DOWNLOAD_PROGRESS = "com.cyvivik.feedget.learning.STATE_DOWNLOAD_PROGRESS";
    public static final String STATE_DOWNLOAD_COMPLETE = "com.cyvivik.feedget.learning.STATE_DOWNLOAD_COMPLETE";
    public static final String STATE_DOWNLOAD_FAIL = "com.cyvivik.feedget.learning.STATE_DOWNLOAD_FAIL";

    // MANAGE PROGRESS HERE
    protected Set<QuizMediaDownloadListener> mQuizListeners = new HashSet<QuizMediaDownloadListener>();
    /**
     * Each of these three fields holds a single listener. Registering a new one replaces the
     * previous one, and a null field makes onReceive ignore that action.
     */
    protected AllQuizMediaDownloadListener mAllQuizListener;
    protected CategoriesMediaDownloadListener mCategoriesListener;
    protected AllMediaDownloadListener mAllMediaListener;

    /**
     * (un)Register interface {@link QuizMediaDownloadListener}.
     */
    public interface QuizMediaDownloadListener{
        /**
         * Every callback receives the quiz id, so one listener can track several quizzes at once.
         */
        void onQuizMediaDownloadStarted(int quizId);
        void onQuizMediaDownloadCompleted(int quizId);
        void onQuizMediaDownloadFailed(int quizId);
        void onQuizMediaDownloadProgressed(int quizId, float progress);
    }
    /**
     * The set holds any number of quiz listeners; adding one that is already present leaves the
     * set unchanged.
     */
    public void registerQuizListener(QuizMediaDownloadListener l){ if(!mQuizListeners.contains(l))mQuizListeners.add(l); }
    public void unregisterQuizListener(QuizMediaDownloadListener l){ mQuizListeners.remove(l); }

    /**
     * (un)Register interface {@link AllQuizMediaDownloadListener}.
     */
    public interface AllQuizMediaDownloadListener{
        void onAllQuizMediaDownloadStarted();
        void onAllQuizMediaDownloadCompleted();
        void onAllQuizMediaDownloadFailed();
        void onAllQuizMediaDownloadProgressed(float progress);
    }
    /**
     * Registering overwrites any listener already stored, without notifying it.
     */
    public void registerAllQuizListener(AllQuizMediaDownloadListener l){ if(mAllQuizListener != l)mAllQuizListener = l; }
    /**
     * The field is cleared only when the given instance is the current one, so a stale listener
     * cannot remove a newer registration.
     */
    public void unregisterAllQuizListener(AllQuizMediaDownloadListener l){ if(mAllQuizListener == l)mAllQuizListener = null; }

    /**
     * (un)Register interface {@link CategoriesMediaDownloadListener}.
     */
    public interface CategoriesMediaDownloadListener{
        void onCategoriesMediaDownloadStarted();
        void onCategoriesMediaDownloadCompleted();
        void onCategoriesMediaDownloadFailed();
        void onCategoriesMediaDownloadProgressed(float progress);
    }
    public void registerCategoriesListener(CategoriesMediaDownloadListener l){ if(mCategoriesListener != l)mCategoriesListener = l; }
    public void unregisterCategoriesListener(CategoriesMediaDownloadListener l){ if(mCategoriesListener == l)mCategoriesListener = null; }

    /**
     * (un)Register interface {@link AllMediaDownloadListener}.
     */
    public interface AllMediaDownloadListener{
        void onAllMediaDownloadStarted();
        void onAllMediaDownloadCompleted();
        void onAllMediaDownloadFailed();
        void onAllMediaDownloadProgressed(float progress);
    }
    public void registerAllMediaListener(AllMediaDownloadListener l){ if(mAllMediaListener != l)mAllMediaListener = l; }
    public void unregisterAllMediaListener(AllMediaDownloadListener l){ if(mAllMediaListener == l)mAllMediaListener = null; }

    /**
     * Each broadcast triggers at most one type of callback. An unknown action or state, or a null
     * action or state, falls through every branch and does nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // check in intent exist
        if (intent == null) {
            return;
        }

        // The state and progress extras are read once up front because every branch uses the same
        // keys.
        final String action = intent.getAction();
        final String state = intent.getStringExtra(EXTRA_STATE);
        // Progress defaults to -1 when absent and is passed on only for the progress state; the
        // start, complete and fail callbacks do not receive it.
        final float progress = intent.getFloatExtra(EXTRA_PROGRESS, -1);

        // QUIZ MEDIA
        if (ACTION_DOWNLOAD_QUIZ_MEDIAS_STATE.equalsIgnoreCase(action)) {

            // A missing quiz id reaches listeners as -1. The id is the only per-item data these
            // broadcasts carry.
            int quizId = intent.getIntExtra(EXTRA_QUIZ_ID, -1);

            if (STATE_DOWNLOAD_START.equalsIgnoreCase(state)) {
                // The loop iterates the set in HashSet order, so the order in which listeners are
                // called is not defined.
                for( QuizMediaDownloadListener l : mQuizListeners ){ l.onQuizMediaDownloadStarted(quizId); }

            } else if (STATE_DOWNLOAD_PROGRESS.equalsIgnoreCase(state)) {
                for( QuizMediaDownloadListener l : mQuizListeners ){ l.onQuizMediaDownloadProgressed(quizId, progress); }

            } else if (STATE_DOWNLOAD_COMPLETE.equalsIgnoreCase(state)) {
                for( QuizMediaDownloadListener l : mQuizListeners ){ l.onQuizMediaDownloadCompleted(quizId); }

            } else if (STATE_DOWNLOAD_FAIL.equalsIgnoreCase(state)) {
                for( QuizMediaDownloadListener l : mQuizListeners ){ l.onQuizMediaDownloadFailed(quizId); }

            }

        }
        // ALL QUIZ MEDIA
        else if (ACTION_DOWNLOAD_ALL_QUIZ_MEDIAS_STATE.equalsIgnoreCase(action)) {

            // With no listener registered the broadcast is dropped; it is not queued for a
            // listener registered later.
            if( mAllQuizListener == null )
                return;

            if (STATE_DOWNLOAD_START.equalsIgnoreCase(state)) {
                // callback
                mAllQuizListener.onAllQuizMediaDownloadStarted();

            } else if (STATE_DOWNLOAD_PROGRESS.equalsIgnoreCase(state)) {
                // callback
                mAllQuizListener.onAllQuizMediaDownloadProgressed(progress);

            } else if (STATE_DOWNLOAD_COMPLETE.equalsIgnoreCase(state)) {
                // callback
                mAllQuizListener.onAllQuizMediaDownloadCompleted();

            } else if (STATE_DOWNLOAD_FAIL.equalsIgnoreCase(state)) {
                // callback
                mAllQuizListener.onAllQuizMediaDownloadFailed();

            }

        }
        // CATEGORIES MEDIA
        else if (ACTION_DOWNLOAD_CATEGORIES_MEDIAS_STATE.equalsIgnoreCase(action)) {

            // Same dispatch as the all-quiz branch, applied to the single categories listener.
            if( mCategoriesListener == null )
                return;

            if (STATE_DOWNLOAD_START.equalsIgnoreCase(state)) {
                // callback
                mCategoriesListener.onCategoriesMediaDownloadStarted();

            } else if (STATE_DOWNLOAD_PROGRESS.equalsIgnoreCase(state)) {
                // callback
                mCategoriesListener.onCategoriesMediaDownloadProgressed(progress);

            } else if (STATE_DOWNLOAD_COMPLETE.equalsIgnoreCase(state)) {
                // callback
                mCategoriesListener.onCategoriesMediaDownloadCompleted();

            } else if (STATE_DOWNLOAD_FAIL.equalsIgnoreCase(state)) {
                // callback
                mCategoriesListener.onCategoriesMediaDownloadFailed();

            }

        }
        // ALL MEDIA
        else if (ACTION_DOWNLOAD_ALL_MEDIAS_STATE.equalsIgnoreCase(action)) {

            // Same dispatch again for the all-media listener. Progress here is the value from
            // EXTRA_PROGRESS, or -1 if it is absent.
            if( mAllMediaListener == null )
                return;

            if (STATE_DOWNLOAD_START.equalsIgnoreCase(state)) {
                // callback
                mAllMediaListener.onAllMediaDownloadStarted();

            } else if (STATE_DOWNLOAD_PROGRESS.equalsIgnoreCase(state)) {
                // callback
                mAllMediaListener.onAllMediaDownloadProgressed(progress);

            } else if (STATE_DOWNLOAD_COMPLETE.equalsIgnoreCase(state)) {
                // callback
                mAllMediaListener.onAllMediaDownloadCompleted();

            } else if (STATE_DOWNLOAD_FAIL.equalsIgnoreCase(state)) {
                // callback
                mAllMediaListener.onAllMediaDownloadFailed();

            }

        }
    }

    /**
     * Registering the receiver with this filter is what lets onReceive see any of the four
     * actions, so an action added to onReceive must also be added here.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(ACTION_DOWNLOAD_QUIZ_MEDIAS_STATE);
        filter.addAction(ACTION_DOWNLOAD_ALL_QUIZ_MEDIAS_STATE);
        filter.addAction(ACTION_DOWNLOAD_CATEGORIES_MEDIAS_STATE);
        filter.addAction(ACTION_DOWNLOAD_ALL_MEDIAS_STATE);
        return filter;
    }
}
