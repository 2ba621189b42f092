package com.cyvivik.feedget.aklead.io;

import android.text.TextUtils;
import android.util.Log;

import com.cyvivik.feedget.aklead.LeadEngine;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents the user information.
 * 
 * 
 */
public class LeadUser {

	// ********************************************************************************************
	// * ATTRIBUTES
	// ********************************************************************************************

	protected static final String TAG_JSON_ACTIVATED = "activated";
	/**
	 * These keys are shared by getStorageObject and fillFromJSON, so stored users read back under
	 * the same names.
	 */
	protected static final String TAG_JSON_CODE = "code";
	protected static final String TAG_JSON_EMAIL = "email";

	private static final String TAG = LeadUser.class.getSimpleName(); // identifier used for logs

	/** Enable debug mode by setting the debug mode concrete implementation */
	public static boolean DEBUG_MODE = LeadEngine.getDebugMode();

	/** Should be valid only if the user already exists in our DB */
	protected int mUniqueId = -1;

	protected String mEmail;

	/** True if user is activated (1), false otherwise */
	protected int mActivated;

	/** True if the user needs to be revoked */
	protected boolean mNeedRevoke = false;

	/** List of the codes of the user */
	protected ArrayList<LeadUserCode> mCodes;

	// ********************************************************************************************
	// * CONSTRUCTORS
	// ********************************************************************************************
	/**
	 * Constructor used for parsing datas recovered from the server
	 * 
	 * @param activated
	 *            Activation status of the user
	 * @param codes
	 *            List of the codes belonging to the user
	 * @param revoke
	 *            True if the user needs to be revoked
	 */
	public LeadUser(final int activated, final ArrayList<LeadUserCode> codes, boolean revoke) {

		// A server-built user keeps mUniqueId at -1 and a null email until setEmail is called.
		mActivated = activated;
		mCodes = codes;
		mNeedRevoke = revoke;
	}

	/**
	 * Creates the user from {@link JSONObject} stored in local
	 * 
	 * @param id
	 *            the unique identifier of the user
	 * @param json
	 *            the stored JSON values of the user
	 */
	public LeadUser(final int id, final JSONObject json) {

		// Only email and activated are restored here. The codes stay null and mNeedRevoke stays
		// false.
		mUniqueId = id;
		fillFromJSON(json);
	}

	public LeadUser(final int id, final String email, final JSONObject json) {
		mUniqueId = id;
		mEmail = email;
		fillFromJSON(json);
	}

	public LeadUser(final String email) {
		mEmail = email;
		mActivated = 0;
		mCodes = new ArrayList<LeadUserCode>();
	}

	// ********************************************************************************************
	// * GETTERS / SETTERS
	// ********************************************************************************************

	protected void fillFromJSON(JSONObject resultJson) {

		// A missing or empty stored email keeps the email already set, such as the one passed to
		// the three-argument constructor.
		String email = resultJson.optString(TAG_JSON_EMAIL);
		if (!TextUtils.isEmpty(email)) {
			mEmail = email;
		}

		// A missing activated value gives 0, which means not activated.
		mActivated = resultJson.optInt(TAG_JSON_ACTIVATED);
	}

	public int getUniqueId() {
		return mUniqueId;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(final String email) {
		mEmail = email;
	}

	public boolean isActivated() {
		// Only exactly 1 counts as activated. For example, 2 reads as false.
		return mActivated == 1;
	}

	public void setActivated(final boolean activated) {
		mActivated = activated ? 1 : 0;
	}

	public boolean needRevoke() {
		return mNeedRevoke;
	}

	// ********************************************************************************************
	// * PUBLIC FUNCTIONS
	// ********************************************************************************************
	/**
	 * Returns the different fields corresponding to storage
	 * 
	 * @return The JSONObject representing the LeadUser
	 */
	public JSONObject getStorageObject() {

		// Codes are written under "code". Null codes give an empty array. Any failure returns
		// null, so callers must check.
		JSONObject result = new JSONObject();
		try {
			result.put(TAG_JSON_EMAIL, mEmail);
			result.put(TAG_JSON_ACTIVATED, mActivated);
			JSONArray codes = new JSONArray();
			if (mCodes != null) {
				Iterator<LeadUserCode> iterator = mCodes.iterator();
				while (iterator.hasNext()) {
					LeadUserCode code = iterator.next();
					codes.put(code.getStorageObject());
				}
			}
			result.put(TAG_JSON_CODE, codes);

		} catch (Exception e) {
			if (DEBUG_MODE) {
				Log.e(TAG, "getStorageObject() LeadUser can't be put on JSON Object", e);
			}
			result = null;
		}

		return result;
	}
}
