/*
 * Stores and reads two string values per lead identifier in the default shared preferences of the
 * given context. Each value sits under a key made by prepending one of two prefix constants to the
 * identifier. Reads return null when the context is null or nothing was saved, and writes do
 * nothing when the context is null. Both writers save through commitOrApply.
 */
package com.cyvivik.feedget.aklead.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class LeadPreferencesHelper {

	public static final String SUFFIX_PREF_LEAD = "com.cyvivik.feedget.aklead.PREF_LEAD_";
	public static final String SUFFIX_PREF_LEAD_ITEM_IDENTIFIER_ = "com.cyvivik.feedget.aklead.PREF_LEAD_ITEM_IDENTIFIER_";

	/**
	 * apply() exists only from API level 9, so older devices fall back to the blocking commit();
	 * apply() updates the in-memory values at once, writes to disk in the background and returns
	 * no result.
	 */
	@TargetApi(9)
	public static void commitOrApply(SharedPreferences.Editor editor) {
		if (Build.VERSION.SDK_INT < 9) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	/**
	 * A null context and a missing key both give null, so callers cannot tell the two cases apart.
	 */
	public static String getLeadKeyValue(Context ctx, String leadIdentifier) {
		String value = null;
		String prefKey = getPrefKey(leadIdentifier);
		if (ctx != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
			value = settings.getString(prefKey, null);

		}
		return value;
	}

	/**
	 * The constant is prepended, so identifier "abc" gives
	 * "com.cyvivik.feedget.aklead.PREF_LEAD_abc". Item identifiers use their own prefix, so the
	 * two values for one identifier never share a key.
	 */
	private static String getPrefKey(String leadIdentifier) {
		return SUFFIX_PREF_LEAD + leadIdentifier;
	}

	@SuppressLint("CommitPrefEdits")
	public static void saveLeadKeyValue(Context ctx, String leadIdentifier, String value) {
		String prefKey = getPrefKey(leadIdentifier);
		if (ctx != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
			SharedPreferences.Editor editor = settings.edit();

			// Passing null as value removes the key, so a later read returns null.
			editor.putString(prefKey, value);
			commitOrApply(editor);
		}
	}

	public static String getLeadKeyItemIdentifier(Context ctx, String leadIdentifier) {
		String value = null;
		String prefKey = getPrefKeyItem(leadIdentifier);
		if (ctx != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
			value = settings.getString(prefKey, null);

		}
		return value;
	}

	private static String getPrefKeyItem(String leadIdentifier) {
		return SUFFIX_PREF_LEAD_ITEM_IDENTIFIER_ + leadIdentifier;
	}

	@SuppressLint("CommitPrefEdits")
	public static void saveLeadKeyItemIdentifier(Context ctx, String leadIdentifier, String value) {
		String prefKey = getPrefKeyItem(leadIdentifier);
		if (ctx != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
			SharedPreferences.Editor editor = settings.edit();

			editor.putString(prefKey, value);
			commitOrApply(editor);
		}
	}

}
