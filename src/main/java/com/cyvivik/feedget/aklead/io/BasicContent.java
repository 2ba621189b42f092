package com.cyvivik.feedget.aklead.io;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content of the lead web service answers that carry no user: a value ("alreadyExist" for a
 * duplicate user) and the fields the server found missing, invalid or unknown.
 */
public class BasicContent {

	protected static final String TAG_VALUE = "value";
	protected static final String TAG_MISSING = "missing";
	protected static final String TAG_INVALID = "invalid";
	protected static final String TAG_UNKNOWN = "unknown";

	protected String mValue;
	protected String[] mMissing;
	protected String[] mInvalid;
	protected String[] mUnknow;

	public BasicContent(JSONObject o) {
		mValue = o.optString(TAG_VALUE);
		mMissing = toArray(o.optJSONArray(TAG_MISSING));
		mInvalid = toArray(o.optJSONArray(TAG_INVALID));
		mUnknow = toArray(o.optJSONArray(TAG_UNKNOWN));
	}

	private static String[] toArray(JSONArray array) {
		if (array == null) {
			return null;
		}
		String[] result = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			result[i] = array.optString(i);
		}
		return result;
	}

	/** Never null: empty when the server sent no value */
	public String getValue() {
		return mValue;
	}

	public String[] getMissing() {
		return mMissing;
	}

	public String[] getInvalid() {
		return mInvalid;
	}

	public String[] getUnknow() {
		return mUnknow;
	}

	@Override
	public String toString() {
		return "BasicContent value=" + mValue;
	}

	/** Parses the content of the save answers */
	public static class BasicContentHandler extends JsonHandler {

		@Override
		public List<Object> parseDatas(JSONArray o) throws JSONException, JsonHandlerException {
			return null;
		}

		@Override
		public Object parseData(JSONObject o) throws JSONException, JsonHandlerException {
			return new BasicContent(o);
		}
	}
}
