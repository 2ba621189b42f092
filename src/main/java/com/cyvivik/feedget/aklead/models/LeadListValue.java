package com.cyvivik.feedget.aklead.models;

import android.text.TextUtils;

/**
 * One value of a list: the identifier sent to the server and the label shown. The placeholder
 * entry has no identifier.
 */
public class LeadListValue {

	protected final String mIdentifier;
	protected final String mValue;

	public LeadListValue(String identifier, String value) {
		mIdentifier = identifier;
		mValue = value;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public String getValue() {
		return mValue;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LeadListValue)) {
			return false;
		}
		LeadListValue other = (LeadListValue) o;
		return TextUtils.equals(mIdentifier, other.mIdentifier) && TextUtils.equals(mValue, other.mValue);
	}

	@Override
	public int hashCode() {
		return (mIdentifier == null ? 0 : mIdentifier.hashCode()) * 31 + (mValue == null ? 0 : mValue.hashCode());
	}

	/** The label, as the spinner shows it */
	@Override
	public String toString() {
		return mValue;
	}
}
