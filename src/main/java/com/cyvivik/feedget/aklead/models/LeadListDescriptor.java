package com.cyvivik.feedget.aklead.models;

import org.json.JSONObject;

/**
 * Tells how a list file's "content" fills one list of the form:
 * <code>{ "list-identifier": "country", "field": "code", "value": "label" }</code> fills the list
 * "country", each item giving its identifier under "field" and its label under "value".
 */
public class LeadListDescriptor {

	protected final String mListIdentifier;
	protected final String mField;
	protected final String mValue;

	public LeadListDescriptor(JSONObject entry) {
		mListIdentifier = entry.optString("list-identifier");
		mField = entry.optString("field");
		mValue = entry.optString("value");
	}

	public String getListIdentifier() {
		return mListIdentifier;
	}

	/** The value an item of the content stands for; an item that is a plain string is both */
	public LeadListValue createValue(Object item) {
		if (item instanceof JSONObject) {
			JSONObject object = (JSONObject) item;
			return new LeadListValue(object.optString(mField), object.optString(mValue));
		}
		return new LeadListValue(String.valueOf(item), String.valueOf(item));
	}
}
