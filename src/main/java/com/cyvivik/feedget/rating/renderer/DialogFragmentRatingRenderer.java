/*
 * Presents the basic rating prompt as a RatingDialogFragment and maps its never, not-now and rate
 * buttons to user actions on a KTRating. show creates the fragment, shows it under
 * RatingDialogFragment.TAG and then attaches listeners; isShowing later finds it by that same tag
 * and adopts it so the inherited onStart can rebind them. dismiss closes the fragment held in the
 * field and clears it.
 */
package com.cyvivik.feedget.rating.renderer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.cyvivik.feedget.rating.KTRating;
import com.cyvivik.feedget.rating.ui.RatingDialogFragment;

import java.lang.ref.WeakReference;

public class DialogFragmentRatingRenderer extends KTRatingRenderer {

	private static final String TAG = DialogFragmentRatingRenderer.class.getSimpleName();
	
	/**
	 * Set by show or isShowing; setListeners requires it to be non-null.
	 */
	private RatingDialogFragment mRatingDialogFragment;
	private final WeakReference<FragmentActivity> mParentFragmentActivity;

	public DialogFragmentRatingRenderer(FragmentActivity activity) {
		super(activity);
		this.mParentFragmentActivity = new WeakReference<FragmentActivity>(activity);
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
		FragmentActivity activity = this.mParentFragmentActivity.get();
		if (activity == null) {
			if (mDebugMode)
				Log.d(TAG, "show()- activity is null");
			return;
		}

		// The fragment gets an empty arguments bundle, and the tag used below is the one isShowing
		// searches for, so the two must stay in step.
		this.mRatingDialogFragment = RatingDialogFragment.newInstance(new Bundle());
		FragmentManager fm = activity.getSupportFragmentManager();
		this.mRatingDialogFragment.show(fm, RatingDialogFragment.TAG);
		// Listeners are set on the fragment object right after show() commits its transaction.
		setListeners(rating);

	}

	@Override
	protected void setListeners(final KTRating rating) {
		this.mRatingDialogFragment.setOnNeverClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null rating the click is ignored; otherwise never, not now and rate map
				// to LAST_ACTION_NEVER, LAST_ACTION_NOT_NOW and LAST_ACTION_RATE.
				if (rating != null) {
					if (mDebugMode)
						Log.d(TAG, "OnClose()");
					rating.setUserAction(KTRating.LAST_ACTION_NEVER, DialogFragmentRatingRenderer.this);
				}
			}
		});
		this.mRatingDialogFragment.setOnNotNowClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rating != null) {
					if (mDebugMode)
						Log.d(TAG, "OnNotNowClick()");
					rating.setUserAction(KTRating.LAST_ACTION_NOT_NOW, DialogFragmentRatingRenderer.this);
				}
			}
		});

		this.mRatingDialogFragment.setOnRateClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rating != null) {
					if (mDebugMode)
						Log.d(TAG, "OnRateClick()");
					rating.setUserAction(KTRating.LAST_ACTION_RATE, DialogFragmentRatingRenderer.this);
				}
			}
		});

	}

	@Override
	public void dismiss(KTRating rating) {
		if (mDebugMode)
			Log.d(TAG, "dismiss()");
		if (this.mParentFragmentActivity == null) {
			if (mDebugMode)
				Log.d(TAG, "dismiss()- mParentFragmentActivity is null");
			return;
		}
		FragmentActivity activity = this.mParentFragmentActivity.get();
		if (activity == null) {
			if (mDebugMode)
				Log.d(TAG, "dismiss()- activity is null");
			return;
		}
		if (this.mRatingDialogFragment != null) {
			this.mRatingDialogFragment.dismiss();
			this.mRatingDialogFragment = null;
		}
	}

	@Override
	public boolean isShowing() {
		if (this.mParentFragmentActivity == null) {
			if (mDebugMode)
				Log.d(TAG, "isShowing()- mParentFragmentActivity is null");
			return false;
		}

		FragmentActivity activity = this.mParentFragmentActivity.get();
		if (activity == null) {
			return false;
		}
		FragmentManager mFragMng = activity.getSupportFragmentManager();
		RatingDialogFragment dialogFrag = (RatingDialogFragment) mFragMng.findFragmentByTag(RatingDialogFragment.TAG);
		// A detached fragment under the tag is treated as not showing and is not adopted.
		if (dialogFrag != null && !dialogFrag.isDetached()) {
			this.mRatingDialogFragment = dialogFrag;
			return true;
		}
		return false;
	}

}
