/*
 * Form field holding a yes/no answer. The JSON constructor seeds both the default and the user
 * value from "default-value"; the user value can then change through the setter, a Facebook graph
 * fill, or a Parcel restore. The value is written to JSON either under the field identifier or as
 * a record appended to a "data" array. checkValidity accepts every state.
 */
package com.cyvivik.feedget.aklead.models;

import android.os.Parcel;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadBooleanField extends LeadField {

	// ********************************************************************************************
	// * ATTRIBUTES
	// ********************************************************************************************

	/** Tag used to debug the class */
	private static final String TAG = LeadBooleanField.class.getSimpleName();

	/** The value given by the user for the field */
	protected boolean mUserValue;

	/** The default value for the field */
	protected boolean mDefaultValue;

	// ********************************************************************************************
	// * CONSTRUCTOR
	// ********************************************************************************************

	protected LeadBooleanField() {
		mType = LeadFieldType.BOOLEAN;
	}

	protected LeadBooleanField(final JSONObject entry, final String isoCountry) {
		super(entry, isoCountry);
		mType = LeadFieldType.BOOLEAN;

		// optString gives "" when the key is absent, so only "1" makes the default true; "0",
		// "true" or a missing key all give false.
		String value = entry.optString("default-value");
		mDefaultValue = "1".equalsIgnoreCase(value);
		// An untouched field therefore reports its default as the user's answer.
		mUserValue = mDefaultValue;
	}

	// ********************************************************************************************
	// * PUBLIC FUNCTIONS
	// ********************************************************************************************

	public boolean getUserValue() {
		return mUserValue;
	}

	public void setUserValue(final boolean value) {
		mUserValue = value;
	}

	public boolean getDefaultValue() {
		return mDefaultValue;
	}

	public void setDefaultValue(final boolean value) {
		mDefaultValue = value;
	}

	@Override
	public boolean checkValidity() {

		// a boolean is always valid
		mIsValid = true;
		return mIsValid;
	}

	// ********************************************************************************************
	// * PARCELABLE FUNCTIONS
	// ********************************************************************************************

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);

		// The booleans travel as ints 1 and 0, and fillWithParcel must read the same two ints in
		// this order after the superclass data.
		dest.writeInt(mUserValue ? 1 : 0);
		dest.writeInt(mDefaultValue ? 1 : 0);
	}

	@Override
	public void fillWithParcel(final Parcel in) {
		super.fillWithParcel(in);

		// Any int other than 1 reads back as false.
		mUserValue = in.readInt() == 1;
		mDefaultValue = in.readInt() == 1;
	}

	// ********************************************************************************************
	// * JSON FUNCTIONS
	// ********************************************************************************************

	@Override
	public void putSpecificValue(final JSONObject json) {
		if (json != null) {
			try {
				// The value goes in as the string "true" or "false", not as a JSON boolean.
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
		if (json != null) {
			// Nothing is written unless the caller already put a "data" array in the object.
			JSONArray data = json.optJSONArray("data");
			if (data != null) {

				try {
					JSONObject newValue = new JSONObject();
					newValue.put("field_id", mIdentifier);
					newValue.put("value_id", getFieldUserValue());
					// value_id holds the string form and value_label the JSON boolean, for example
					// "true" and true.
					newValue.put("value_label", mUserValue);
					data.put(newValue);

				} catch (JSONException e) {
					if (DEBUG_MODE) {
						Log.e(TAG, "putValue() Impossible, user value can't be put on JSON format", e);
					}
				}
			}
		}
	}

	@Override
	public String getFieldUserValue() {
		return Boolean.toString(mUserValue);
	}

	@Override
	protected void localFillWithFacebookGraph(final JSONObject graph, HashMap<String, LeadList> lists) {
		// optBoolean gives false when the property is missing or unreadable as a boolean, which
		// overwrites any default that was true.
		mUserValue = graph.optBoolean(mFacebookProperty);

	}
}
