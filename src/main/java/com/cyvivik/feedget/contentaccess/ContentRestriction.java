package com.cyvivik.feedget.contentaccess;

import java.util.ArrayList;

/**
 * A named set of rules that applies to the contents it matches.
 */
public abstract class ContentRestriction {

	protected String mName;
	protected ArrayList<ContentAccessRule> mRules;

	public ContentRestriction(String name, ArrayList<ContentAccessRule> rules) {
		mName = name;
		mRules = rules == null ? new ArrayList<ContentAccessRule>() : rules;
	}

	public String getName() {
		return mName;
	}

	/**
	 * @return the rules, in the order they are tried
	 */
	public ArrayList<ContentAccessRule> getRules() {
		return mRules;
	}

	/**
	 * @return true if this restriction applies to the content
	 */
	public abstract boolean matches(ContentAccessObject contentObject);
}
