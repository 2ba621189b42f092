/*
 * Shows a comment-capable rating dialog fragment and turns its four buttons into user actions on a
 * KTRating. show asks CommentRatingDialogFragment.showDialog for the fragment and then wires its
 * listeners; dismiss closes it and forgets it. isShowing finds a live fragment in the activity's
 * support FragmentManager by CommentRatingDialogFragment.TAG and adopts it, so the inherited
 * onStart can reattach listeners to it. An optional event listener hears rate, never and not-now
 * clicks before the rating records them, while comment clicks go to the rating alone.
 */
package com.cyvivik.feedget.rating.renderer;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.cyvivik.feedget.rating.KTRating;
import com.cyvivik.feedget.rating.ui.CommentRatingDialogFragment;

import java.lang.ref.WeakReference;

public class DialogFragmentCommentRatingRenderer extends KTRatingRenderer {

    private static final String TAG = DialogFragmentCommentRatingRenderer.class.getSimpleName();

    /**
     * Weak reference to the same activity the base class holds, kept typed as FragmentActivity for
     * access to the support fragment manager.
     */
    private final WeakReference<FragmentActivity> mParentFragmentActivity;

    /**
     * The dialog last shown or found by isShowing; setListeners dereferences it without a check,
     * so it must be set first.
     */
    private CommentRatingDialogFragment mRatingDialogFragment;

    /**
     * Callbacks for hosts that want to react to the user's choice; each fires before the matching
     * setUserAction call.
     */
    public interface DialogFragmentCommentRatingEventListener {
        void onRateClicked();

        void onNeverClicked();

        void onNotNowClicked();

    }


    /**
     * Stays null when built with the single-argument constructor, in which case only KTRating is
     * notified.
     */
    private DialogFragmentCommentRatingEventListener eventListener;

    public DialogFragmentCommentRatingRenderer(FragmentActivity activity, DialogFragmentCommentRatingEventListener listener) {
        this(activity);
        this.eventListener = listener;
    }

    public DialogFragmentCommentRatingRenderer(FragmentActivity activity) {
        super(activity);
        mParentFragmentActivity = new WeakReference<>(activity);
    }

    @Override
    public void show(final KTRating rating) {
        if (mDebugMode)
            Log.d(TAG, "show()");
        if (this.mParentFragmentActivity == null) {
            if (mDebugMode)
                Log.d(TAG, "show()- mParentFragmentActivity is null");
            return;
        }
        FragmentActivity activity = mParentFragmentActivity.get();
        if (activity == null) {
            if (mDebugMode)
                Log.d(TAG, "show()- activity is null");
            return;
        }

        // showDialog must hand back a fragment here, since setListeners dereferences
        // mRatingDialogFragment at once.
        mRatingDialogFragment = CommentRatingDialogFragment.showDialog(activity);
        setListeners(rating);
    }

    @Override
    public void dismiss(final KTRating rating) {
        if (mDebugMode)
            Log.d(TAG, "dismiss()");
        if (this.mParentFragmentActivity == null) {
            if (mDebugMode)
                Log.d(TAG, "dismiss()- mParentFragmentActivity is null");
            return;
        }
        FragmentActivity activity = mParentFragmentActivity.get();
        if (activity == null) {
            if (mDebugMode)
                Log.d(TAG, "dismiss()- activity is null");
            return;
        }
        // Clearing the field after dismissing makes repeated calls no-ops; if the activity is
        // already gone, nothing is dismissed.
        if (mRatingDialogFragment != null) {
            mRatingDialogFragment.dismiss();
            mRatingDialogFragment = null;
        }
    }

    @Override
    public boolean isShowing() {
        if (this.mParentFragmentActivity == null) {
            if (mDebugMode)
                Log.d(TAG, "isShowing()- mParentFragmentActivity is null");
            return false;
        }

        FragmentActivity activity = mParentFragmentActivity.get();
        if (activity == null) {
            return false;
        }
        FragmentManager mFragMng = activity.getSupportFragmentManager();
        CommentRatingDialogFragment dialogFrag = (CommentRatingDialogFragment) mFragMng.findFragmentByTag(CommentRatingDialogFragment.TAG);
        // A fragment found under the tag but detached does not count as showing and is not
        // adopted.
        if (dialogFrag != null && !dialogFrag.isDetached()) {
            mRatingDialogFragment = dialogFrag;
            return true;
        }
        return false;
    }

    @Override
    void setListeners(final KTRating rating) {
        // Never: the host's hook runs first, then the rating records LAST_ACTION_NEVER against
        // this renderer.
        mRatingDialogFragment.setOnNeverClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null rating makes the button a no-op, including the eventListener call.
                if (rating != null) {
                    if (mDebugMode)
                        Log.d(TAG, "OnClose()");
                    if (eventListener != null) {
                        eventListener.onNeverClicked();
                    }
                    rating.setUserAction(KTRating.LAST_ACTION_NEVER, DialogFragmentCommentRatingRenderer.this);
                }
            }
        });
        mRatingDialogFragment.setOnNotNowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rating != null) {
                    if (mDebugMode)
                        Log.d(TAG, "OnNotNowClick()");
                    if (eventListener != null) {
                        eventListener.onNotNowClicked();
                    }

                    rating.setUserAction(KTRating.LAST_ACTION_NOT_NOW, DialogFragmentCommentRatingRenderer.this);
                }
            }
        });


        mRatingDialogFragment.setOnRateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rating != null) {
                    if (mDebugMode)
                        Log.d(TAG, "OnRateClick()");

                    if (eventListener != null) {
                        eventListener.onRateClicked();

                    }


                    rating.setUserAction(KTRating.LAST_ACTION_RATE, DialogFragmentCommentRatingRenderer.this);
                }
            }
        });


        // Comment clicks bypass eventListener, which has no matching callback, and only record
        // LAST_ACTION_COMMENT.
        mRatingDialogFragment.setOnCommentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rating != null) {
                    if (mDebugMode)
                        Log.d(TAG, "OnRateClick()");
                    rating.setUserAction(KTRating.LAST_ACTION_COMMENT, DialogFragmentCommentRatingRenderer.this);
                }
            }
        });

    }


}
