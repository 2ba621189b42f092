/*
 * Form field whose answer is a date held as epoch milliseconds, with -1 meaning no date has been
 * chosen. The value comes from the setter, from a Facebook graph string parsed with the pattern in
 * mFacebookTransformer, or from a Parcel restore. Both JSON writers output it as a "dd-MM-yyyy"
 * string formatted in the device's default locale and time zone. checkValidity fails until a date
 * has been set.
 */
package com.cyvivik.feedget.aklead.models;

import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadDateField extends LeadField {

	// ********************************************************************************************
	// * ATTRIBUTES
	// ********************************************************************************************

	/** Tag used to debug the class */
	private static final String TAG = LeadDateField.class.getSimpleName();

	/** The value given by the user for the field */
	protected long mUserValue = -1;

	/** The default value for the field */
	protected long mDefaultValue;

	// ********************************************************************************************
	// * CONSTRUCTOR
	// ********************************************************************************************

	protected LeadDateField() {
		mType = LeadFieldType.DATE;
	}

	protected LeadDateField(final JSONObject entry, final String isoCountry) {
		super(entry, isoCountry);
		// The entry's default value is not read here, so mDefaultValue stays 0 until
		// setDefaultValue is called.
		mType = LeadFieldType.DATE;
	}

	// ********************************************************************************************
	// * PUBLIC FUNCTIONS
	// ********************************************************************************************

	public long getUserValue() {
		return mUserValue;
	}

	public void setUserValue(final long value) {
		mUserValue = value;
	}

	public long getDefaultValue() {
		return mDefaultValue;
	}

	public void setDefaultValue(final long value) {
		mDefaultValue = value;
	}

	@Override
	public boolean checkValidity() {

		// valid only once the user has set a date
		mIsValid = (mUserValue != -1);
		return mIsValid;
	}

	// ********************************************************************************************
	// * PARCELABLE FUNCTIONS
	// ********************************************************************************************

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		// Both longs are read back in this same order by fillWithParcel, after the superclass
		// data.
		dest.writeLong(mUserValue);
		dest.writeLong(mDefaultValue);
	}

	@Override
	public void fillWithParcel(final Parcel in) {
		super.fillWithParcel(in);
		mUserValue = in.readLong();
		mDefaultValue = in.readLong();
	}

	// ********************************************************************************************
	// * JSON FUNCTIONS
	// ********************************************************************************************

	@Override
	public void putSpecificValue(final JSONObject json) {
		if (json != null) {
			try {
				@SuppressWarnings("unused")
				SimpleDateFormat simpleFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
				// The formatted string is stored under the field identifier; a value at local
				// midnight on 5 March 2020 gives "05-03-2020".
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
			JSONArray data = json.optJSONArray("data");
			// Nothing is written unless the caller already put a "data" array in the object.
			if (data != null) {

				try {
					JSONObject newValue = new JSONObject();
					newValue.put("field_id", mIdentifier);
					newValue.put("value_id", getFieldUserValue());
					// value_id holds the formatted date string, while value_label holds the raw
					// millisecond count.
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
		// With no date set, -1 ms is formatted, which gives 31-12-1969 or 01-01-1970 depending on
		// the default time zone; checkValidity is what tells an unset date apart.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		return format.format(new Date(mUserValue));
	}

	@Override
	protected void localFillWithFacebookGraph(final JSONObject graph, HashMap<String, LeadList> lists) {

		// With no transformer pattern the graph is ignored and the current user value is kept.
		if (!TextUtils.isEmpty(mFacebookTransformer)) {
			// the transformer is the date pattern used by the graph value
			String dateString = graph.optString(mFacebookProperty);
			SimpleDateFormat formatter = new SimpleDateFormat(mFacebookTransformer, Locale.getDefault());
			try {
				Date date = formatter.parse(dateString);
				// Parsing uses the default time zone, so with pattern "MM/dd/yyyy" the string
				// "03/05/2020" becomes local midnight of 5 March 2020, which getFieldUserValue
				// turns back into "05-03-2020".
				mUserValue = date.getTime();

			} catch (ParseException e) {
				if (DEBUG_MODE) {
					Log.e(TAG, "Error when trying to get Date from string=" + dateString + " and format=MM/dd/yyyy", e);
				}
			}
		}

	}
}
