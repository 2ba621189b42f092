/*
 * Base for the ways of presenting the rating prompt: subclasses show, dismiss and detect their own
 * UI, and onStart reuses isShowing to rebind listeners to a prompt that is already on screen.
 */
package com.cyvivik.feedget.rating.renderer;

import android.app.Activity;

import com.cyvivik.feedget.rating.KTRating;

import java.lang.ref.WeakReference;

public abstract class KTRatingRenderer {

	protected final WeakReference<Activity> mRefActivity;
	/**
	 * Static, so setDebugMode switches logging for every renderer at once.
	 */
	protected static boolean mDebugMode = false;

	public KTRatingRenderer(Activity activity) {
		this.mRefActivity = new WeakReference<>(activity);
	}

	abstract void setListeners(KTRating rating);

	public abstract void show(KTRating rating);

	public abstract void dismiss(KTRating rating);

	public abstract boolean isShowing();

	public boolean onStart(KTRating rating) {
		if (this.isShowing()) {
			this.setListeners(rating);
			return true;
		}
		return false;
	}

	public WeakReference<Activity> getRefActivity() {
		return this.mRefActivity;
	}

	public static void setDebugMode(boolean state) {
		KTRatingRenderer.mDebugMode = state;
	}

}
