/*
 * Holds the value picked from the list named by the field's list identifier. The form's other
 * methods use that value to check the field, to put it in save requests and to fill it from the
 * Facebook profile. The field is parcelled after the base fields, in one fixed order.
 */
package com.cyvivik.feedget.aklead.models;

import android.os.Parcel;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A field whose value is picked in the list named by its "list-identifier". "default-value" is
 * the index of the value chosen at first (-1: none).
 */
public class LeadListField extends LeadField {

	private static final String TAG = LeadListField.class.getSimpleName();

	protected LeadListValue mUserValue;
	protected int mDefaultValue = -1;

	protected LeadListField() {
		mType = LeadFieldType.LIST_ITEM;
	}

	protected LeadListField(final JSONObject entry, final String isoCountry) {
		super(entry, isoCountry);
		mType = LeadFieldType.LIST_ITEM;
		// A missing "default-value" gives -1, no value picked at first.
		mDefaultValue = entry.optInt("default-value", -1);
	}

	public LeadListValue getUserValue() {
		return mUserValue;
	}

	public void setUserValue(final LeadListValue value) {
		mUserValue = value;
	}

	public int getDefaultValue() {
		return mDefaultValue;
	}

	/** A chosen value is one of the list, never the placeholder (which has no identifier) */
	@Override
	public boolean checkValidity() {
		// A field that is not mandatory is always valid. A mandatory one needs a picked value that
		// has an identifier, so a placeholder value with a null identifier fails.
		mIsValid = !mMandatory || (mUserValue != null && mUserValue.getIdentifier() != null);
		return mIsValid;
	}

	/** The identifier of the chosen value, empty when none */
	@Override
	public String getFieldUserValue() {
		// Returns an empty string rather than null, so the JSON output always holds a string.
		return mUserValue == null || mUserValue.getIdentifier() == null ? "" : mUserValue.getIdentifier();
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
		// Nothing is added when the object has no "data" array.
		JSONArray data = json != null ? json.optJSONArray("data") : null;
		if (data != null) {
			try {
				JSONObject newValue = new JSONObject();
				newValue.put("field_id", mIdentifier);
				newValue.put("value_id", getFieldUserValue());
				newValue.put("value_label", mUserValue == null ? "" : mUserValue.getValue());
				data.put(newValue);
			} catch (JSONException e) {
				if (DEBUG_MODE) {
					Log.e(TAG, "putValue() Impossible, user value can't be put on JSON format", e);
				}
			}
		}
	}

	/** Picks the value of the list whose identifier or label equals the profile property */
	@Override
	protected void localFillWithFacebookGraph(final JSONObject graph, HashMap<String, LeadList> lists) {
		String property = graph.optString(mFacebookProperty);
		LeadList list = lists != null ? lists.get(mListIdentifier) : null;
		if (list != null) {
			for (LeadListValue value : list.getValues()) {
				// The loop does not stop at a match, so the last matching value wins. The match
				// ignores case: "france" picks a value labelled "France".
				if (property.equalsIgnoreCase(value.getIdentifier()) || property.equalsIgnoreCase(value.getValue())) {
					mUserValue = value;
				}
			}
		}
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mDefaultValue);
		// A presence flag is written first so a null user value reads back as null.
		dest.writeInt(mUserValue != null ? 1 : 0);
		if (mUserValue != null) {
			dest.writeString(mUserValue.getIdentifier());
			dest.writeString(mUserValue.getValue());
		}
	}

	@Override
	public void fillWithParcel(final Parcel in) {
		// The base fields come first in the parcel, so super must read before this class's fields.
		super.fillWithParcel(in);
		mDefaultValue = in.readInt();
		if (in.readInt() == 1) {
			mUserValue = new LeadListValue(in.readString(), in.readString());
		}
	}
}
