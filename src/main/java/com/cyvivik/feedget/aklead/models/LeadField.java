package com.cyvivik.feedget.aklead.models;

import android.os.Parcel;

import com.cyvivik.feedget.aklead.LeadEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One field of the lead form, read from its JSON entry:
 *
 * <pre>
 * { "identifier": "email", "type": "string", "placeholder": "E-mail", "mandatory": true,
 *   "list-identifier": "country", "activated": true, "parent-values": ["FR"],
 *   "facebook-property": "birthday", "facebook-transformer": "MM/dd/yyyy", "sub-fields": [ ... ] }
 * </pre>
 *
 * "type" is one of "string", "boolean", "date", "list-item". A sub-field is shown while its
 * parent list holds one of its parent values.
 */
public abstract class LeadField {

	public enum LeadFieldType {
		BOOLEAN("boolean"), DATE("date"), LIST_ITEM("list-item"), STRING("string");

		private final String mJsonValue;

		LeadFieldType(String jsonValue) {
			mJsonValue = jsonValue;
		}

		/** The type named in JSON; an unknown or missing name gives STRING */
		public static LeadFieldType fromJson(String value) {
			for (LeadFieldType type : values()) {
				if (type.mJsonValue.equalsIgnoreCase(value)) {
					return type;
				}
			}
			return STRING;
		}
	}

	/** Enable debug mode by setting the debug mode concrete implementation */
	public static boolean DEBUG_MODE = LeadEngine.getDebugMode();

	protected LeadFieldType mType;
	protected String mIdentifier = "";
	protected String mPlaceHolder;
	protected String mListIdentifier;
	protected boolean mMandatory;
	protected boolean mIsActivated = true;
	protected boolean mIsValid = true;
	protected String mFacebookProperty;
	protected String mFacebookTransformer;
	protected String[] mParentValues = new String[0];
	protected List<LeadField> mSubFields = new ArrayList<LeadField>();

	// ********************************************************************************************
	// * CONSTRUCTORS
	// ********************************************************************************************

	protected LeadField() {
	}

	protected LeadField(final JSONObject entry, final String isoCountry) {
		mIdentifier = entry.optString("identifier");
		mPlaceHolder = entry.has("placeholder") ? entry.optString("placeholder") : null;
		mListIdentifier = entry.has("list-identifier") ? entry.optString("list-identifier") : null;
		mMandatory = entry.optBoolean("mandatory");
		mIsActivated = entry.optBoolean("activated", true);
		mFacebookProperty = entry.has("facebook-property") ? entry.optString("facebook-property") : null;
		mFacebookTransformer = entry.has("facebook-transformer") ? entry.optString("facebook-transformer") : null;

		JSONArray parents = entry.optJSONArray("parent-values");
		if (parents != null) {
			mParentValues = new String[parents.length()];
			for (int i = 0; i < parents.length(); i++) {
				mParentValues[i] = parents.optString(i);
			}
		}
		JSONArray subFields = entry.optJSONArray("sub-fields");
		if (subFields != null) {
			for (int i = 0; i < subFields.length(); i++) {
				JSONObject subEntry = subFields.optJSONObject(i);
				if (subEntry != null) {
					mSubFields.add(createTypedLeadField(subEntry, isoCountry));
				}
			}
		}
	}

	public static LeadField createTypedLeadField(final JSONObject entry, final String isoCountry) {
		return createEmptyField(LeadFieldType.fromJson(entry.optString("type")), entry, isoCountry);
	}

	private static LeadField createEmptyField(LeadFieldType type, JSONObject entry, String isoCountry) {
		switch (type) {
			case BOOLEAN:
				return entry != null ? new LeadBooleanField(entry, isoCountry) : new LeadBooleanField();
			case DATE:
				return entry != null ? new LeadDateField(entry, isoCountry) : new LeadDateField();
			case LIST_ITEM:
				return entry != null ? new LeadListField(entry, isoCountry) : new LeadListField();
			default:
				return entry != null ? new LeadStringField(entry, isoCountry) : new LeadStringField();
		}
	}

	// ********************************************************************************************
	// * GETTERS / SETTERS
	// ********************************************************************************************

	public LeadFieldType getType() {
		return mType;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public String getPlaceHolder() {
		return mPlaceHolder;
	}

	public String getListIdentifier() {
		return mListIdentifier;
	}

	public boolean isActivated() {
		return mIsActivated;
	}

	public void setActiviated(boolean activated) {
		mIsActivated = activated;
	}

	public boolean isValid() {
		return mIsValid;
	}

	/** Never null */
	public List<LeadField> getSubFields() {
		return mSubFields;
	}

	/** Never null */
	public String[] getParentValues() {
		return mParentValues;
	}

	// ********************************************************************************************
	// * ABSTRACT FUNCTIONS
	// ********************************************************************************************

	/** Checks the user value against the field's rules (mandatory included) and keeps the result */
	public abstract boolean checkValidity();

	/** The user value as it is sent and cached */
	public abstract String getFieldUserValue();

	/** Puts the user value in the object under the field identifier */
	public abstract void putSpecificValue(JSONObject json);

	/** Appends the user value to the object's "data" array, if it has one */
	public abstract void putValue(JSONObject json);

	protected abstract void localFillWithFacebookGraph(JSONObject graph, HashMap<String, LeadList> lists);

	/** Fills this field and its sub-fields with the Facebook profile properties they name */
	public void fillWithFacebookGraph(JSONObject graph, HashMap<String, LeadList> lists) {
		if (mFacebookProperty != null && graph.has(mFacebookProperty)) {
			localFillWithFacebookGraph(graph, lists);
		}
		for (LeadField subField : mSubFields) {
			subField.fillWithFacebookGraph(graph, lists);
		}
	}

	// ********************************************************************************************
	// * PARCELABLE FUNCTIONS
	// ********************************************************************************************

	/** The type comes first so that readTypedLeadField can pick the class */
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(mType.name());
		dest.writeString(mIdentifier);
		dest.writeString(mPlaceHolder);
		dest.writeString(mListIdentifier);
		dest.writeInt(mMandatory ? 1 : 0);
		dest.writeInt(mIsActivated ? 1 : 0);
		dest.writeInt(mIsValid ? 1 : 0);
		dest.writeString(mFacebookProperty);
		dest.writeString(mFacebookTransformer);
		dest.writeStringArray(mParentValues);
		dest.writeInt(mSubFields.size());
		for (LeadField subField : mSubFields) {
			subField.writeToParcel(dest, flags);
		}
	}

	public void fillWithParcel(final Parcel in) {
		mType = LeadFieldType.valueOf(in.readString());
		mIdentifier = in.readString();
		mPlaceHolder = in.readString();
		mListIdentifier = in.readString();
		mMandatory = in.readInt() == 1;
		mIsActivated = in.readInt() == 1;
		mIsValid = in.readInt() == 1;
		mFacebookProperty = in.readString();
		mFacebookTransformer = in.readString();
		mParentValues = in.createStringArray();
		int count = in.readInt();
		mSubFields = new ArrayList<LeadField>(count);
		for (int i = 0; i < count; i++) {
			mSubFields.add(readTypedLeadField(in));
		}
	}

	public static LeadField readTypedLeadField(final Parcel in) {
		int position = in.dataPosition();
		LeadFieldType type = LeadFieldType.valueOf(in.readString());
		in.setDataPosition(position);
		LeadField field = createEmptyField(type, null, null);
		field.fillWithParcel(in);
		return field;
	}
}
