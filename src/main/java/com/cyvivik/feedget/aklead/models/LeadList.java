package com.cyvivik.feedget.aklead.models;

import android.content.Context;

import java.util.ArrayList;

/**
 * A list of values some list fields pick from, under its identifier.
 */
public class LeadList {

	/** Identifier of the country list built from the resources */
	public static final String COUNTRY_LIST_IDENTIFIER = "country";

	protected final String mListIdentifier;
	protected final ArrayList<LeadListValue> mValues = new ArrayList<LeadListValue>();

	public LeadList(String listIdentifier) {
		mListIdentifier = listIdentifier;
	}

	/**
	 * The country list from entries "identifier|label" (an entry without "|" is both); the
	 * identifier names the form to open (aklead_form-identifier.json).
	 */
	public static LeadList getSpecificLeadList(Context ctx, String[] entries) {
		LeadList list = new LeadList(COUNTRY_LIST_IDENTIFIER);
		for (String entry : entries) {
			int separator = entry.indexOf('|');
			if (separator >= 0) {
				list.mValues.add(new LeadListValue(entry.substring(0, separator), entry.substring(separator + 1)));
			} else {
				list.mValues.add(new LeadListValue(entry, entry));
			}
		}
		return list;
	}

	public String getListIdentifier() {
		return mListIdentifier;
	}

	public ArrayList<LeadListValue> getValues() {
		return mValues;
	}

	public int getPositionForValue(LeadListValue value) {
		return mValues.indexOf(value);
	}
}
