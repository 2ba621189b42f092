/*
 * Names a content by a class id and a Bundle of parameters: restrictions match on the class id and
 * the data, and the engine keeps grants under the access key built from the id parameter. equals
 * and hashCode compare the bundle entry by entry, so two objects built apart for the same content
 * are equal. writeToParcel writes the class id and then the bundle, and the Parcel constructor
 * reads them back in that order.
 */
package com.cyvivik.feedget.contentaccess;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A content named by a class id and a bundle of parameters
 * ({@link ContentRestrictionBundle#EXTRA_PARAM_ID}, {@link ContentRestrictionBundle#EXTRA_PARAM_TYPE}).
 */
public class ContentAccessBundleObject extends ContentAccessObject {

	protected String mClassId;
	protected Bundle mData;

	public ContentAccessBundleObject(String classId, Bundle data) {
		mClassId = classId;
		mData = data;
	}

	protected ContentAccessBundleObject(Parcel in) {
		// The reads must keep the order of writeToParcel: class id first, then the bundle.
		mClassId = in.readString();
		mData = in.readBundle(ContentAccessBundleObject.class.getClassLoader());
	}

	@Override
	public String getClassId() {
		return mClassId;
	}

	public Bundle getData() {
		return mData;
	}

	/**
	 * The content id ({@link ContentRestrictionBundle#EXTRA_PARAM_ID}) names the content within its
	 * class; the type is left out, as some callers don't set it.
	 */
	@Override
	public String getAccessKey() {
		// A missing bundle or a missing id gives -1: class "article" with id 12 gives
		// "article_12", and with no id it gives "article_-1".
		int id = mData == null ? -1 : mData.getInt(ContentRestrictionBundle.EXTRA_PARAM_ID, -1);
		return mClassId + "_" + id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ContentAccessBundleObject)) {
			return false;
		}
		ContentAccessBundleObject other = (ContentAccessBundleObject) o;
		if (mClassId == null ? other.mClassId != null : !mClassId.equals(other.mClassId)) {
			return false;
		}
		// When either bundle is null, the two objects are equal only if both bundles are null.
		if (mData == null || other.mData == null) {
			return mData == other.mData;
		}
		// Bundle has no value equality: compare the entries
		if (!mData.keySet().equals(other.mData.keySet())) {
			return false;
		}
		for (String key : mData.keySet()) {
			Object value = mData.get(key);
			if (value == null ? other.mData.get(key) != null : !value.equals(other.mData.get(key))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = mClassId == null ? 0 : mClassId.hashCode();
		if (mData != null) {
			for (String key : mData.keySet()) {
				Object value = mData.get(key);
				// Adding the entry hashes makes the result independent of key order, so equal
				// bundles always give equal hashes.
				result += key.hashCode() ^ (value == null ? 0 : value.hashCode());
			}
		}
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mClassId);
		dest.writeBundle(mData);
	}

	public static final Parcelable.Creator<ContentAccessBundleObject> CREATOR = new Parcelable.Creator<ContentAccessBundleObject>() {
		public ContentAccessBundleObject createFromParcel(Parcel in) {
			return new ContentAccessBundleObject(in);
		}

		public ContentAccessBundleObject[] newArray(int size) {
			return new ContentAccessBundleObject[size];
		}
	};
}
