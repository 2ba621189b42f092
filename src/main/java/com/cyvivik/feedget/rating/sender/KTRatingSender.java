package com.cyvivik.feedget.rating.sender;

import android.app.Activity;
import android.content.Context;

import com.cyvivik.feedget.rating.KTRating;

/**
 * The rating sender interface.
 *
 */
public interface KTRatingSender {
	
	/**
	 * Open the store to rate the application.
	 * @param rating The KTRating object
	 * @param ctx The application's context
	 */
	public void openStoreToRate(KTRating rating, Context ctx);
	
	/**
	 * Open the comment form.
	 * @param rating The KTRating object
	 * @param ctx The application's context
	 */
	public void openComment(KTRating rating, Context ctx);
	
	/**
	 * Prepare the sender to be used by the KTRating object.
	 * @param activity The application's parent activity
	 * @return True if the KTRatingSender is displaying something on top of the parent Activity
	 */
	public boolean onStart(Activity activity);
	
}
