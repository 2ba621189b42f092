package com.cyvivik.feedget.contentaccess;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

/**
 * Decides the access to contents from the registered restrictions, for the current user:
 * a content no restriction matches is open; otherwise the first rule that opens it wins, else the
 * state of the first rule that has an interaction to show. Access granted by consuming is kept,
 * per user and content, until it is revoked.
 */
public class ContentAccessEngine {

	private static boolean DEBUG_MODE = false;
	private static final String TAG = ContentAccessEngine.class.getSimpleName();

	private static final String PREFS_GRANTS = "com.cyvivik.feedget.contentaccess.GRANTS";

	protected Context mContext;
	protected int mUserId;
	protected boolean mIsInitialized = false;
	protected final ArrayList<ContentRestriction> mRestrictions = new ArrayList<ContentRestriction>();

	public ContentAccessEngine(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void setDebugMode(boolean debugMode) {
		DEBUG_MODE = debugMode;
	}

	public static boolean getDebugMode() {
		return DEBUG_MODE;
	}

	public synchronized void setUserId(int userId) {
		mUserId = userId;
	}

	public synchronized boolean isInitialized() {
		return mIsInitialized;
	}

	public synchronized void initDone() {
		mIsInitialized = true;
	}

	/**
	 * A restriction replaces the registered one of the same name.
	 */
	public synchronized void registerRestrictions(ArrayList<ContentRestriction> restrictions) {
		if (restrictions == null) {
			return;
		}
		for (ContentRestriction restriction : restrictions) {
			for (int i = mRestrictions.size() - 1; i >= 0; i--) {
				String name = mRestrictions.get(i).getName();
				if (name == null ? restriction.getName() == null : name.equals(restriction.getName())) {
					mRestrictions.remove(i);
				}
			}
			mRestrictions.add(restriction);
		}
	}

	public synchronized ContentAccessStatus getAccessStatus(ContentAccessObject contentObject) {
		ContentRestriction restriction = restrictionFor(contentObject);
		if (restriction == null || isGranted(contentObject)) {
			return new ContentAccessStatus(ContentAccessState.AccessStateOpen, null);
		}
		ContentAccessState firstState = null;
		ContentAccessRule ruleToShow = null;
		ContentAccessState stateToShow = null;
		for (ContentAccessRule rule : restriction.getRules()) {
			ContentAccessState state = rule.getAccessState(mContext, contentObject, mUserId);
			if (state == ContentAccessState.AccessStateOpen) {
				return new ContentAccessStatus(state, null);
			}
			if (firstState == null) {
				firstState = state;
			}
			if (ruleToShow == null && rule.requiredUserInteractionForAccessToContent(state) != null) {
				ruleToShow = rule;
				stateToShow = state;
			}
		}
		if (DEBUG_MODE)
			Log.d(TAG, "getAccessStatus() " + contentObject.getAccessKey() + " state=" + stateToShow + " / " + firstState);
		if (ruleToShow != null) {
			return new ContentAccessStatus(stateToShow, ruleToShow);
		}
		return new ContentAccessStatus(firstState == null ? ContentAccessState.AccessStateClosed : firstState, null);
	}

	/**
	 * Opens the content for the user: through the first rule that already opens it, or by
	 * consuming through the first rule that makes it consumable; the access is then kept.
	 *
	 * @return true if the content is open afterwards
	 */
	public synchronized boolean consumeAndGrantAccess(ContentAccessObject contentObject) {
		ContentRestriction restriction = restrictionFor(contentObject);
		if (restriction == null || isGranted(contentObject)) {
			return true;
		}
		for (ContentAccessRule rule : restriction.getRules()) {
			if (rule.getAccessState(mContext, contentObject, mUserId) == ContentAccessState.AccessStateOpen) {
				return true;
			}
		}
		for (ContentAccessRule rule : restriction.getRules()) {
			if (rule.getAccessState(mContext, contentObject, mUserId) == ContentAccessState.AccessStateConsumable) {
				if (rule.consumeAndGrantAccess(mContext, contentObject, mUserId)) {
					return getGrants().edit().putBoolean(grantKey(contentObject), true).commit();
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Removes the access granted to the user for the content.
	 *
	 * @return true if nothing is granted any more
	 */
	public synchronized boolean revokeAccess(ContentAccessObject contentObject) {
		if (contentObject == null) {
			return false;
		}
		return getGrants().edit().remove(grantKey(contentObject)).commit();
	}

	protected ContentRestriction restrictionFor(ContentAccessObject contentObject) {
		if (contentObject == null) {
			return null;
		}
		for (ContentRestriction restriction : mRestrictions) {
			if (restriction.matches(contentObject)) {
				return restriction;
			}
		}
		return null;
	}

	protected boolean isGranted(ContentAccessObject contentObject) {
		return getGrants().getBoolean(grantKey(contentObject), false);
	}

	private String grantKey(ContentAccessObject contentObject) {
		return mUserId + "_" + contentObject.getAccessKey();
	}

	private SharedPreferences getGrants() {
		return mContext.getSharedPreferences(PREFS_GRANTS, Context.MODE_PRIVATE);
	}
}
