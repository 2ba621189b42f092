/*
 * Forwards category broadcasts to a single listener that is held through a weak reference. A
 * caller registers the receiver with getIntentFilter and sets a listener with setListener.
 * onReceive then reads the EXTRA_CATEGORY_SERVICE_ACTION extra to choose between a state-change
 * callback and a progress-update callback.
 */
package com.cyvivik.feedget.learning.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyvivik.feedget.learning.model.Category;

import java.lang.ref.WeakReference;

public class CategoryReceiver extends BroadcastReceiver {

    // ACTIONS
    public static final String ACTION_CATEGORY_CHANGED_STATE = "com.cyvivik.feedget.learning.ACTION_CATEGORY_CHANGED_STATE";

    // EXTRAS
    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    public static final String EXTRA_STATE = "com.cyvivik.feedget.learning.EXTRA_STATE";
    public static final String EXTRA_CATEGORY_PROGRESS = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_PROGRESS";
    public static final String EXTRA_CATEGORY_SERVICE_ACTION = "com.cyvivik.feedget.learning.EXTRA_QUIZ_SERVICE_ACTION";

    // listener
    protected WeakReference<CategoryReceiverListener> mRefListener;

    public interface CategoryReceiverListener {
        void onTaskCategoryChangeState(int id, Category.State state);
        void onTaskCategoryUpdateProgress(int id, float progress);
    }

    /**
     * Passing null drops the listener, so later broadcasts are ignored. Otherwise only a weak
     * reference is kept, so the receiver does not keep the listener alive.
     */
    public void setListener(CategoryReceiverListener l) {
        if (l == null)
        {
            mRefListener = null;
        }else {
            mRefListener = new WeakReference<CategoryReceiverListener>(l);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || mRefListener == null) {
            return;
        }

        // The listener may already have been garbage collected; in that case the broadcast is
        // dropped.
        CategoryReceiverListener listener = mRefListener.get();

        if (listener == null) {
            return;
        }

        String action_category_service = intent.getStringExtra(EXTRA_CATEGORY_SERVICE_ACTION);
        // A missing category id reaches the listener as -1.
        int category_id = intent.getIntExtra(EXTRA_CATEGORY_ID, -1);

        // The intent action is not checked here. The sub-action string extra chooses the branch
        // and is compared case-insensitively; any other value, or a missing extra, does nothing.
        if ("com.cyvivik.feedget.learning.ACTION_CHANGE_STATE_CATEGORY".equalsIgnoreCase(action_category_service)) {
            int state_category_int = intent.getIntExtra(EXTRA_STATE, -1);
            Category.State state = Category.State.fromInt(state_category_int);
            // callback
            listener.onTaskCategoryChangeState(category_id, state);

        } else  if ("com.cyvivik.feedget.learning.ACTION_UPDATE_PROGRESS_CATEGORY".equalsIgnoreCase(action_category_service)) {
            // A missing progress extra is reported as 0.
            float progress = intent.getFloatExtra(EXTRA_CATEGORY_PROGRESS, 0);
            // callback
            listener.onTaskCategoryUpdateProgress(category_id, progress);

        }
    }
    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_CATEGORY_CHANGED_STATE);
    }
}
