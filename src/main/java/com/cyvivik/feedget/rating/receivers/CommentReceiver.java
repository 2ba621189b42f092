package com.cyvivik.feedget.rating.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.cyvivik.feedget.rating.R;
import com.cyvivik.feedget.rating.services.CommentService;

import java.lang.ref.WeakReference;

/**
 * This receiver is just there to redirect the generic API answer for comment and parse it to show the message to the user
 *
 */
public class CommentReceiver extends BroadcastReceiver {

	private final static String TAG = CommentReceiver.class.getSimpleName();

    /**
     * Static, so setDebugMode switches logging for every instance at once.
     */
    private static boolean mDebugMode = false;

    public final static String ACTION_API_CHANGED_STATE = "com.cyvivik.esg.bachelor.ACTION_API_CHANGED_STATE";

    /**
     * Interface to "talks" with the others component,
     */
    public static interface CommentReceiverListener {
        public void onCommentStarted();

        public void onCommentFailed(int pMessageFailed);

        public void onCommentFinished();
    }

    /**
     * Weak, so registering the receiver does not keep the listener alive. Once the listener is
     * collected, intents are ignored.
     */
    private WeakReference<CommentReceiverListener> mRefListener;

    /**
     * Private so that the receiver cannot be created without a listener.
     */
    private CommentReceiver() {

    }

    /**
     * Be sure that the listener will not be null.
     *
     * @param pListener
     *            instance of {@link CommentReceiverListener} to receive event about the api
     */
    public CommentReceiver(CommentReceiverListener pListener) {
        mRefListener = new WeakReference<CommentReceiverListener>(pListener);
    }

    /**
     * Enables or disables the debug logs of this receiver
     *
     * @param pState
     *            true to log
     */
    public static void setDebugMode(boolean pState) {
        mDebugMode = pState;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (mDebugMode) {
            Log.d(TAG, "onReceive()");
        }

        if (intent == null) {
            // Nothing to process, we quit !
            return;
        }

        int result;
        CommentReceiverListener listener = mRefListener.get();

        if (listener != null) {

            // The start flag is checked separately from the state, so one intent can report both a
            // start and a result.
            if (intent.getBooleanExtra("com.cyvivik.esg.bachelor.EXTRA_API_START", false)) {
                // API launched in background
                this.mRefListener.get().onCommentStarted();
            }

            // A missing state reads as -1, which matches no case, so no callback fires.
            result = intent.getIntExtra("com.cyvivik.esg.bachelor.EXTRA_API_STATE", -1);

            switch (result) {
                // API call succeeded
                case CommentService.STATUS_OK:
                    this.mRefListener.get().onCommentFinished();
                    break;

                // API call failed
                case CommentService.STATUS_ERROR:
                    // The failure message is a string resource id taken from the extra, falling
                    // back to comment_error_problem_connection when the extra is absent.
                    this.mRefListener.get().onCommentFailed(
                            intent.getIntExtra("com.cyvivik.esg.bachelor.EXTRA_ERROR_MESSAGE",
                                    R.string.comment_error_problem_connection));
                    break;

                default:
                    break;
            }

        } else if (mDebugMode) {
            Log.e(TAG, "CommentReceiver listener is null so any action will be called ! ");
        }
    }

    /**
     * Give the broadcastreceiver intentfilter based on {@link #ACTION_API_CHANGED_STATE} filter
     *
     * @return the intent filter for {@link #ACTION_API_CHANGED_STATE}
     */
    public static IntentFilter getIntentFilter() {
        // Matches only ACTION_API_CHANGED_STATE. Register with this filter so that onReceive gets
        // the API state intents.
        return new IntentFilter(ACTION_API_CHANGED_STATE);
    }
}
