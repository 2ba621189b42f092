package com.cyvivik.feedget.contentaccess;

import android.os.Parcelable;

/**
 * A content whose access is asked for. Two objects describing the same content are equal, so a
 * result that comes back from the service matches the request that started it.
 */
public abstract class ContentAccessObject implements Parcelable {

	/**
	 * @return the class of content (restrictions are matched on it)
	 */
	public abstract String getClassId();

	/**
	 * @return a key naming this content for its class, under which granted access is kept
	 */
	public abstract String getAccessKey();

	@Override
	public int describeContents() {
		return 0;
	}
}
