/*
 * Implements a rating sender that opens the Play Store listing for rating and can show a comment
 * dialog whose outcome comes back through a local broadcast receiver. openComment shows the
 * comment dialog and registers the receiver. The listener callbacks then switch the dialog to
 * loading, or close it with a result dialog, save the user's action and unregister the receiver.
 * The activity is held weakly, so callbacks skip UI work once it is gone. onStart reports whether
 * a comment dialog is still attached, for example after the activity is recreated.
 */
package com.cyvivik.feedget.rating.sender;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.cyvivik.feedget.rating.KTRating;
import com.cyvivik.feedget.rating.R;
import com.cyvivik.feedget.rating.receivers.CommentReceiver;
import com.cyvivik.feedget.rating.services.CommentService;
import com.cyvivik.feedget.rating.ui.CommentDialogFragment;
import com.cyvivik.feedget.rating.ui.CommentResultDialogFragment;

import java.lang.ref.WeakReference;

/**
 * The Comment Rating Sender
 *
 */
public class CommentRatingSender implements KTRatingSender, CommentReceiver.CommentReceiverListener {
	/** The TAG */
	private static final String TAG = CommentRatingSender.class.getSimpleName();
	
	/** If true, debug messages are displayed **/
	private static boolean mDebugMode = false;
	
	/** The receiver used to catch the result **/
	private CommentReceiver mReceiver = null;
	
	/** The reference of the application's parent activity used to display the dialogs **/
	private WeakReference<FragmentActivity> mRefActivity;
	/** The Local Broadcast Manager **/
	private LocalBroadcastManager mLocalBroadcastManager;
	
	/**
	 * When no installed app handles the market URI, a long toast is shown instead of letting
	 * ActivityNotFoundException escape.
	 */
	@Override
	public void openStoreToRate(KTRating rating, Context ctx) {
		Intent rateIntent = new Intent(Intent.ACTION_VIEW);
		rateIntent.setData(Uri.parse("market://details?id=" + ctx.getPackageName()));      
        try {
            ctx.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
        	if (mDebugMode) {
        		Log.w(TAG, "No Google Play Store application found", e);
        	}
            Toast.makeText(ctx, R.string.no_play_store_found, Toast.LENGTH_LONG).show();
        }
	}
	
	@Override
	public void openComment(KTRating rating, Context ctx) {
		if (mDebugMode) {
			Log.d(TAG, "openComment");
		}
		
		// Only a FragmentActivity can host the dialog fragments; any other context makes this call
		// do nothing, so no receiver is registered.
		if (ctx != null && ctx instanceof FragmentActivity) {
			mRefActivity = new WeakReference<FragmentActivity>((FragmentActivity) ctx);
			FragmentManager fm = mRefActivity.get().getSupportFragmentManager();

			CommentDialogFragment dialogFragment = CommentDialogFragment.newInstance(new Bundle());
			// Not cancelable, so the dialog stays until a result callback dismisses it.
			dialogFragment.setCancelable(false);
			dialogFragment.show(fm, CommentDialogFragment.TAG);

			// Registration happens on every call, and the same receiver instance is reused across
			// calls.
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(mRefActivity.get());
			// Create the receiver which will receive the result state from
			// the service
			if (mReceiver == null) {
				mReceiver = new CommentReceiver(this);
			}
			mLocalBroadcastManager.registerReceiver(mReceiver, CommentReceiver.getIntentFilter());
		}
	}
	
	@Override
	public void onCommentFailed(int idMessage) {
		// If the activity was collected, the dialogs and saved action are skipped, but the
		// receiver is still unregistered below.
		if (mRefActivity != null && mRefActivity.get() != null) {
			FragmentManager fm = mRefActivity.get().getSupportFragmentManager();
			Bundle b = new Bundle();
			// The error string resource id reaches the result dialog under this key;
			// onCommentFinished passes an empty bundle instead.
			b.putInt("com.cyvivik.feedget.rating.EXTRA_ERROR_RES_ID", idMessage);
			CommentResultDialogFragment dialogResulFragment = CommentResultDialogFragment
					.newInstance(b);

			// commitAllowingStateLoss lets the result dialog be added even after the activity
			// saved its state, at the cost of it being lost on restore.
			fm.beginTransaction()
					.add(dialogResulFragment,
							CommentResultDialogFragment.TAG)
					.show(dialogResulFragment).commitAllowingStateLoss();

			// Found by tag rather than by a stored reference, since the dialog may have been
			// recreated along with the activity.
			CommentDialogFragment dialogFragment = (CommentDialogFragment) fm
					.findFragmentByTag(CommentDialogFragment.TAG);
			if (dialogFragment != null) {
				dialogFragment.dismiss();
			}
			// A failure is saved as "not now", while success saves the comment action.
			KTRating.saveUserAction(mRefActivity.get(), KTRating.LAST_ACTION_NOT_NOW);
		}
		// mLocalBroadcastManager is only assigned in openComment, so this relies on openComment
		// having run on this instance.
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	@Override
	public void onCommentFinished() {
		if (mRefActivity != null && mRefActivity.get() != null) {
			FragmentManager fm = mRefActivity.get().getSupportFragmentManager();
			CommentResultDialogFragment dialogResulFragment = CommentResultDialogFragment
					.newInstance(new Bundle());

			fm.beginTransaction()
					.add(dialogResulFragment,
							CommentResultDialogFragment.TAG)
					.show(dialogResulFragment).commitAllowingStateLoss();

			CommentDialogFragment dialogFragment = (CommentDialogFragment) fm
					.findFragmentByTag(CommentDialogFragment.TAG);
			if (dialogFragment != null) {
				dialogFragment.dismiss();
			}
			KTRating.saveUserAction(mRefActivity.get(), KTRating.LAST_ACTION_COMMENT);
		}
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	@Override
	public void onCommentStarted() {
		if (mRefActivity != null && mRefActivity.get() != null) {
			FragmentManager fm = mRefActivity.get().getSupportFragmentManager();
			CommentDialogFragment dialogFragment = (CommentDialogFragment) fm
					.findFragmentByTag(CommentDialogFragment.TAG);
			if (dialogFragment != null) {
				// Puts the dialog in its loading state while the service performs the network
				// call.
				dialogFragment.showLoading();
			}
		}
	}

	/**
	 * Set the debug mode<br/>
	 * If true, the application outputs debug messages.<br/>
	 * 
	 * The debug messages are displayed thanks to the Log.d(TAG, message)
	 * method.
	 * 
	 * @param state
	 *            True for activate debug mode, false otherwise
	 */
	public static void setDebugMode(boolean state) {
		// Also sets the flag on the service and the receiver, so one call controls all three.
		mDebugMode = state;
		CommentService.setDebugMode(state);
		CommentReceiver.setDebugMode(state);
	}
	
	@Override
	public boolean onStart(Activity activity) {
		// Unlike openComment, a non-FragmentActivity here throws instead of being ignored.
		if (activity instanceof FragmentActivity) {
			mRefActivity = new WeakReference<FragmentActivity>(
					(FragmentActivity) activity);

			FragmentManager fm = mRefActivity.get().getSupportFragmentManager();
			CommentDialogFragment dialogFragment = (CommentDialogFragment) fm
					.findFragmentByTag(CommentDialogFragment.TAG);

			// True means a comment dialog is still shown over the activity.
			if (dialogFragment != null) {
				return true;
			}

			return false;
		} else {
			throw new IllegalStateException(
					"The Activity should be a FragmentActivity. Activity class : "
							+ activity.getLocalClassName());
		}
	}
	
}
