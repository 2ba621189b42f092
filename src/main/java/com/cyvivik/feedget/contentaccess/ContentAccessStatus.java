package com.cyvivik.feedget.contentaccess;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to an access request: the state of the content and the rule whose interaction is to
 * be shown (null when the content is open or no rule has one).
 */
public class ContentAccessStatus implements Parcelable {

	protected ContentAccessState mAccessState;
	protected ContentAccessRule mRule;

	public ContentAccessStatus(ContentAccessState accessState, ContentAccessRule rule) {
		mAccessState = accessState;
		mRule = rule;
	}

	protected ContentAccessStatus(Parcel in) {
		mAccessState = ContentAccessState.valueOf(in.readString());
		mRule = in.readParcelable(ContentAccessRule.class.getClassLoader());
	}

	public ContentAccessState getAccesState() {
		return mAccessState;
	}

	public ContentAccessRule getRule() {
		return mRule;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mAccessState.name());
		dest.writeParcelable(mRule, flags);
	}

	public static final Parcelable.Creator<ContentAccessStatus> CREATOR = new Parcelable.Creator<ContentAccessStatus>() {
		public ContentAccessStatus createFromParcel(Parcel in) {
			return new ContentAccessStatus(in);
		}

		public ContentAccessStatus[] newArray(int size) {
			return new ContentAccessStatus[size];
		}
	};
}
