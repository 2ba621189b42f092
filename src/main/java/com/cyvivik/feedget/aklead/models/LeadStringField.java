/*
 * A free-text form field that keeps the user's text and checks it against the mandatory flag. It
 * writes the text into the request JSON in two shapes, can take it from a Facebook profile, and
 * carries it through a Parcel after the LeadField base state.
 */
package com.cyvivik.feedget.aklead.models;

import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text field; valid when it is not mandatory or holds some text.
 */
public class LeadStringField extends LeadField {

	private static final String TAG = LeadStringField.class.getSimpleName();

	protected String mUserValue;

	protected LeadStringField() {
		mType = LeadFieldType.STRING;
	}

	protected LeadStringField(final JSONObject entry, final String isoCountry) {
		super(entry, isoCountry);
		mType = LeadFieldType.STRING;
	}

	public String getUserValue() {
		return mUserValue;
	}

	public void setUserValue(final String value) {
		mUserValue = value;
	}

	@Override
	public boolean checkValidity() {
		// The text is trimmed first, so a mandatory field holding only spaces is invalid; the
		// result is also kept in mIsValid.
		mIsValid = !mMandatory || !TextUtils.isEmpty(mUserValue == null ? null : mUserValue.trim());
		return mIsValid;
	}

	@Override
	public String getFieldUserValue() {
		// Null becomes "", so callers can trim or send the value without a null check.
		return mUserValue == null ? "" : mUserValue;
	}

	@Override
	public void putSpecificValue(final JSONObject json) {
		if (json != null) {
			try {
				json.put(mIdentifier, getFieldUserValue());
			} catch (JSONException e) {
				if (DEBUG_MODE) {
					Log.e(TAG, "putSpecificValue() Impossible, user value can't be put on JSON format", e);
				}
			}
		}
	}

	@Override
	public void putValue(final JSONObject json) {
		// Appends {field_id, value_id, value_label} to the existing "data" array, with the text
		// used as both id and label; without that array nothing is added.
		JSONArray data = json != null ? json.optJSONArray("data") : null;
		if (data != null) {
			try {
				JSONObject newValue = new JSONObject();
				newValue.put("field_id", mIdentifier);
				newValue.put("value_id", getFieldUserValue());
				newValue.put("value_label", getFieldUserValue());
				data.put(newValue);
			} catch (JSONException e) {
				if (DEBUG_MODE) {
					Log.e(TAG, "putValue() Impossible, user value can't be put on JSON format", e);
				}
			}
		}
	}

	@Override
	protected void localFillWithFacebookGraph(final JSONObject graph, HashMap<String, LeadList> lists) {
		// When the profile lacks the property, optString gives an empty string, which replaces any
		// earlier text.
		mUserValue = graph.optString(mFacebookProperty);
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		// Written after the base state; fillWithParcel reads it back in that same position.
		dest.writeString(mUserValue);
	}

	@Override
	public void fillWithParcel(final Parcel in) {
		super.fillWithParcel(in);
		mUserValue = in.readString();
	}
}
