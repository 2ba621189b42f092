/*
 * Turns each content access result broadcast into one callback on a weakly held listener. A
 * receiver registered with getIntentFilter gets every result intent; onReceive reads the
 * service-action extra and chooses the callback by comparing it, ignoring case, with the action
 * names ContentAccessService answers. It passes on the content object and either the access status
 * or the success flag. Results that arrive before setListener, or after the listener is gone, are
 * dropped and never replayed.
 */
package com.cyvivik.feedget.learning.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessStatus;

import java.lang.ref.WeakReference;

/**
 * Forwards the local broadcasts of the content access service to at most one listener. The
 * broadcast action only routes the intent here; the service action answered comes in
 * EXTRA_CONTENT_ACCESS_SERVICE_ACTION.
 */
public class ContentAccessReceiver extends BroadcastReceiver {

    // ACTIONS
    public static final String ACTION_CONTENT_ACCESS_RESULT = "com.cyvivik.feedget.learning.ACTION_CONTENT_ACCESS_RESULT";

    // EXTRAS
    public static final String EXTRA_CONTENT_ACCESS_SERVICE_ACTION = "com.cyvivik.feedget.learning.EXTRA_CONTENT_ACCESS_SERVICE_ACTION";
    public static final String EXTRA_CONTENT_OBJECT = "com.cyvivik.feedget.learning.EXTRA_CONTENT_OBJECT";
    public static final String EXTRA_CONTENT_ACCESS_STATUS = "com.cyvivik.feedget.learning.EXTRA_CONTENT_ACCESS_STATUS";
    public static final String EXTRA_SUCCESS = "com.cyvivik.feedget.learning.EXTRA_SUCCESS";

    // listener
    protected WeakReference<ContentAccessReceiverListener> mRefListener;

    public interface ContentAccessReceiverListener {
        void onTaskContentAccessInit();
        void onTaskContentAccessStateAndInterractionsEnd(ContentAccessObject contentObject, ContentAccessStatus accessStatus);
        void onTaskContentAccessConsumeAndGrantedEnd(ContentAccessObject contentObject, boolean success);
        void onTaskContentAccessRevokeEnd(ContentAccessObject contentObject, boolean success);
    }

    /**
     * Passing null detaches the listener. The listener is held weakly.
     */
    public void setListener(ContentAccessReceiverListener l) {
        if (l == null) {
            mRefListener = null;
        } else {
            mRefListener = new WeakReference<ContentAccessReceiverListener>(l);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Results are dropped, not queued, while no listener is set, so a listener attached late
        // never sees earlier answers.
        if (intent == null || mRefListener == null) {
            return;
        }
        // The weak reference is cleared once the listener has been garbage collected; a cleared
        // reference drops the result just like a missing listener.
        ContentAccessReceiverListener listener = mRefListener.get();
        if (listener == null) {
            return;
        }
        String serviceAction = intent.getStringExtra(EXTRA_CONTENT_ACCESS_SERVICE_ACTION);
        ContentAccessObject contentObject = intent.getParcelableExtra(EXTRA_CONTENT_OBJECT);
        // Read for every action but passed only to the consume and revoke callbacks; an absent
        // extra reads as false.
        boolean success = intent.getBooleanExtra(EXTRA_SUCCESS, false);

        // These literals must stay equal to ContentAccessService's action constants. A missing or
        // unknown service action matches no branch, so no callback runs. The init callback gets no
        // data because the init answer carries none.
        if ("com.cyvivik.feedget.learning.ACTION_INIT_CONTENT_ACCESS".equalsIgnoreCase(serviceAction)) {
            listener.onTaskContentAccessInit();
        } else if ("com.cyvivik.feedget.learning.ACTION_GET_ACCES_STATUS_AND_USER_INTERRACTIONS".equalsIgnoreCase(serviceAction)) {
            // Only the status answer sets this extra, so it is read inside this branch and nowhere
            // else.
            ContentAccessStatus status = intent.getParcelableExtra(EXTRA_CONTENT_ACCESS_STATUS);
            listener.onTaskContentAccessStateAndInterractionsEnd(contentObject, status);
        } else if ("com.cyvivik.feedget.learning.ACTION_CONSUME_AND_GRANT_ACCES".equalsIgnoreCase(serviceAction)) {
            listener.onTaskContentAccessConsumeAndGrantedEnd(contentObject, success);
        } else if ("com.cyvivik.feedget.learning.ACTION_REVOKE_ACCES".equalsIgnoreCase(serviceAction)) {
            listener.onTaskContentAccessRevokeEnd(contentObject, success);
        }
    }

    /**
     * The filter matches only the shared routing action; which of the four answers arrived is
     * decided by the extra, not by the filter.
     */
    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_CONTENT_ACCESS_RESULT);
    }
}
