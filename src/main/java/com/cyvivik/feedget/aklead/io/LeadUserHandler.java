/*
 * Turns the content object of a server response into a LeadUser whose email is the one given at
 * construction, never one read from the JSON. parseData sets the revoke flag from two string
 * arrays, reads the activation number and builds the code list, then keeps the result in mUser
 * before returning it. JsonHandler.parse calls it when the response content is a single object;
 * array content goes to parseDatas, which builds nothing here.
 */
package com.cyvivik.feedget.aklead.io;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadUserHandler extends JsonHandler {

	// ********************************************************************************************
	// * ATTRIBUTES
	// ********************************************************************************************
	protected static final String TAG_UNKNOWN = "unknown";
	protected static final String TAG_INVALID = "invalid";
	protected static final String TAG_CODE = "code";
	protected static final String TAG_ACTIVATED = "activated";
	protected String mEmail;

	protected LeadUser mUser;

	// ********************************************************************************************
	// * CONSTRUCTOR
	// ********************************************************************************************

	public LeadUserHandler(final String email) {
		mEmail = email;
	}

	// ********************************************************************************************
	// * PUBLIC FUNCTIONS
	// ********************************************************************************************

	@Override
	public List<Object> parseDatas(final JSONArray o) throws JSONException, JsonHandlerException {

		// we will not have any array
		return null;
	}

	@Override
	public Object parseData(final JSONObject o) throws JSONException, JsonHandlerException {

		// optJSONArray returns null for a missing or non-array key, so each scan below is skipped
		// instead of failing.
		JSONArray unknown = o.optJSONArray(TAG_UNKNOWN);
		JSONArray invalid = o.optJSONArray(TAG_INVALID);
		boolean needRevoke = false;
		if (unknown != null) {
			for (int i = 0; i < unknown.length(); i++) {
				String value = unknown.getString(i);
				// A "user" entry matches in any case (for example "USER"); the scan continues
				// after a match, and a match in either array sets the flag.
				if (value != null & value.equalsIgnoreCase("user")) {
					needRevoke = true;
				}
			}
		}
		if (invalid != null) {
			for (int i = 0; i < invalid.length(); i++) {
				String value = invalid.getString(i);
				if (value != null & value.equalsIgnoreCase("email")) {
					needRevoke = true;
				}
			}
		}
		// optInt gives 0 when "activated" is absent or not numeric, which LeadUser.isActivated
		// reports as not activated.
		int activiated = o.optInt(TAG_ACTIVATED);
		JSONArray codes = o.optJSONArray(TAG_CODE);
		ArrayList<LeadUserCode> userCodes = new ArrayList<LeadUserCode>();

		if (codes != null) {
			for (int i = 0; i < codes.length(); i++) {
				// Entries that are not JSON objects are skipped, so the list can be shorter than
				// the array; a missing "code" key leaves the list empty rather than null.
				JSONObject code = codes.optJSONObject(i);
				if (code != null) {
					LeadUserCode userCode = new LeadUserCode(code);
					userCodes.add(userCode);
				}
			}
		}
		// mUser keeps the last user parsed by this handler.
		mUser = new LeadUser(activiated, userCodes, needRevoke);
		mUser.setEmail(mEmail);
		return mUser;
	}
}
