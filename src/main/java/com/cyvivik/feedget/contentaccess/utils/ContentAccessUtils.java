package com.cyvivik.feedget.contentaccess.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvivik.feedget.contentaccess.ContentAccessUserInteraction;

public class ContentAccessUtils {

	/**
	 * @return an intent for the activity an action names, with the action's extras; null if the
	 *         class can't be loaded
	 */
	public static Intent getIntentFromUserInteractionAction(Context ctx, Bundle action) {
		if (ctx == null || action == null) {
			return null;
		}
		String className = action.getString(ContentAccessUserInteraction.EXTRA_ACTION_CLASS_NAME);
		if (className == null) {
			return null;
		}
		Class<?> activityClass;
		try {
			activityClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
		Intent intent = new Intent(ctx, activityClass);
		Bundle extras = action.getBundle(ContentAccessUserInteraction.EXTRA_ACTION_EXTRAS);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}
}
