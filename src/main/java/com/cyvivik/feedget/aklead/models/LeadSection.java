/*
 * Builds a titled group of form fields from one JSON object and carries it through a Parcel. The
 * JSON constructor turns each object in the "fields" array into a typed field through
 * LeadField.createTypedLeadField. The Parcel constructor reads back what writeToParcel wrote, in
 * the same order: identifier, title, field count, then each field.
 */
package com.cyvivik.feedget.aklead.models;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A titled group of fields: <code>{ "identifier": "email-section", "title": "...", "fields": [ ... ] }</code>.
 */
public class LeadSection {

	protected String mIdentifier;
	protected String mTitle;
	protected ArrayList<LeadField> mFields = new ArrayList<LeadField>();

	public LeadSection(JSONObject entry, String isoCountry) {
		mIdentifier = entry.optString("identifier");
		mTitle = entry.optString("title");
		// A missing "fields" array or a non-object entry is skipped, leaving the list empty or
		// shorter instead of failing.
		JSONArray fields = entry.optJSONArray("fields");
		if (fields != null) {
			for (int i = 0; i < fields.length(); i++) {
				JSONObject fieldEntry = fields.optJSONObject(i);
				if (fieldEntry != null) {
					mFields.add(LeadField.createTypedLeadField(fieldEntry, isoCountry));
				}
			}
		}
	}

	protected LeadSection(Parcel in) {
		mIdentifier = in.readString();
		mTitle = in.readString();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			mFields.add(LeadField.readTypedLeadField(in));
		}
	}

	protected void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mIdentifier);
		dest.writeString(mTitle);
		// The count must come before the fields so the Parcel constructor knows how many fields to
		// read back.
		dest.writeInt(mFields.size());
		for (LeadField field : mFields) {
			field.writeToParcel(dest, flags);
		}
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public String getTitle() {
		return mTitle;
	}

	public ArrayList<LeadField> getFields() {
		return mFields;
	}
}
