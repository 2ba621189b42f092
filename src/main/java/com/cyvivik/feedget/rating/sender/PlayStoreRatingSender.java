package com.cyvivik.feedget.rating.sender;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.cyvivik.feedget.rating.KTRating;
import com.cyvivik.feedget.rating.R;

/**
 * Google Play Store Rating Sender
 *
 */
public final class PlayStoreRatingSender implements KTRatingSender {
	/** The TAG */
	private static final String TAG = PlayStoreRatingSender.class.getSimpleName();
	
	/** If true, debug messages are displayed **/
	private static boolean mDebugMode = false;
	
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
		// Not available for this sender
	}

	@Override
	public boolean onStart(Activity activity) {
		// Not available for this sender
		return false;
	}
	
	/**
	 * Set the debug mode<br/>
	 * If true, the application outputs debug messages.<br/>
	 * 
	 * The debug messages are displayed thanks to the Log.d(TAG, message) method.
	 * 
	 * @param state
	 *            True for activate debug mode, false otherwise
	 */
	public static void setDebugMode(boolean state) {
		mDebugMode = state;
	}
	
}
