package com.cyvivik.feedget.contentaccess;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Restricts the {@link ContentAccessBundleObject}s of the given class ids. An optional filter
 * narrows it to the objects whose data hold the same values for every key of the filter; a null
 * filter applies it to every object of these classes.
 */
public class ContentRestrictionBundle extends ContentRestriction {

	public static final String EXTRA_PARAM_ID = "com.cyvivik.feedget.contentaccess.EXTRA_PARAM_ID";
	public static final String EXTRA_PARAM_TYPE = "com.cyvivik.feedget.contentaccess.EXTRA_PARAM_TYPE";

	protected ArrayList<String> mClassIds;
	protected Bundle mFilter;

	public ContentRestrictionBundle(String name, ArrayList<ContentAccessRule> rules, ArrayList<String> classIds, Bundle filter) {
		super(name, rules);
		mClassIds = classIds == null ? new ArrayList<String>() : classIds;
		mFilter = filter;
	}

	@Override
	public boolean matches(ContentAccessObject contentObject) {
		if (!(contentObject instanceof ContentAccessBundleObject)) {
			return false;
		}
		ContentAccessBundleObject bundleObject = (ContentAccessBundleObject) contentObject;
		boolean classMatches = false;
		for (String classId : mClassIds) {
			if (classId.equalsIgnoreCase(bundleObject.getClassId())) {
				classMatches = true;
				break;
			}
		}
		if (!classMatches) {
			return false;
		}
		if (mFilter != null) {
			Bundle data = bundleObject.getData();
			for (String key : mFilter.keySet()) {
				Object value = mFilter.get(key);
				if (data == null || value == null || !value.equals(data.get(key))) {
					return false;
				}
			}
		}
		return true;
	}
}
