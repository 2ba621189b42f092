package com.cyvivik.feedget.aklead.io;

import org.json.JSONObject;

/**
 * One entry of the "code" array the lead server gives with a user's state, kept as sent.
 */
public class LeadUserCode {

	protected final JSONObject mCode;

	public LeadUserCode(JSONObject code) {
		mCode = code;
	}

	public JSONObject getStorageObject() {
		return mCode;
	}
}
