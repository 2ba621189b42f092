package com.cyvivik.feedget.contentaccess;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One way to reach a restricted content (e.g. spend tokens, own a product). The rule decides the
 * state of the content for a user, and holds the user interaction to show for each state, keyed
 * by {@link ContentAccessState#literalValue()}.
 */
public abstract class ContentAccessRule implements Parcelable {

	protected Bundle mUserInteractions;

	public ContentAccessRule(Bundle userInteractions) {
		mUserInteractions = userInteractions == null ? new Bundle() : userInteractions;
	}

	protected ContentAccessRule(Parcel in) {
		mUserInteractions = in.readBundle(ContentAccessRule.class.getClassLoader());
	}

	/**
	 * @return the interaction to show to the user for the state, or null if there is none
	 */
	public ContentAccessUserInteraction requiredUserInteractionForAccessToContent(ContentAccessState state) {
		if (state == null || mUserInteractions == null) {
			return null;
		}
		return mUserInteractions.getParcelable(state.literalValue());
	}

	/**
	 * @return the state of the content for the user by this rule alone
	 */
	public abstract ContentAccessState getAccessState(Context context, ContentAccessObject contentObject, int userId);

	/**
	 * Takes from the user what access costs by this rule.
	 *
	 * @return true if it was taken (the access may then be granted)
	 */
	public abstract boolean consumeAndGrantAccess(Context context, ContentAccessObject contentObject, int userId);

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the interactions are written: a rule read back from a parcel serves to show them, the
	 * decisions stay with the engine's own rules.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(mUserInteractions);
	}

	public static final Parcelable.Creator<ContentAccessRule> CREATOR = new Parcelable.Creator<ContentAccessRule>() {
		public ContentAccessRule createFromParcel(Parcel in) {
			return new ParcelledRule(in);
		}

		public ContentAccessRule[] newArray(int size) {
			return new ContentAccessRule[size];
		}
	};

	private static class ParcelledRule extends ContentAccessRule {

		ParcelledRule(Parcel in) {
			super(in);
		}

		@Override
		public ContentAccessState getAccessState(Context context, ContentAccessObject contentObject, int userId) {
			return ContentAccessState.AccessStateClosed;
		}

		@Override
		public boolean consumeAndGrantAccess(Context context, ContentAccessObject contentObject, int userId) {
			return false;
		}
	}
}
