/*
 * Holds one user's answer state as immutable values and carries it inside intent extras through
 * Parcelable: writeToParcel writes the answer id, the typed text and the chosen flag, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so both sides
 * must change together.
 */
package com.cyvivik.feedget.learning.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's state of one answer in a user quiz: chosen or not, and the text typed for it.
 */
public class UserAnswer implements Parcelable {

	protected final int mAnswerId;
	protected final String mUserInput;
	protected final boolean mIsChosen;

	public UserAnswer(int answerId, String userInput, boolean isChosen) {
		mAnswerId = answerId;
		mUserInput = userInput;
		mIsChosen = isChosen;
	}

	protected UserAnswer(Parcel in) {
		mAnswerId = in.readInt();
		mUserInput = in.readString();
		// The flag travels as an int written as 1 or 0; any non-zero int reads back as chosen.
		mIsChosen = in.readInt() != 0;
	}

	public int getAnswerId() {
		return mAnswerId;
	}

	public String getUserInput() {
		return mUserInput;
	}

	public boolean isChosen() {
		return mIsChosen;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mAnswerId);
		dest.writeString(mUserInput);
		dest.writeInt(mIsChosen ? 1 : 0);
	}

	public static final Creator<UserAnswer> CREATOR = new Creator<UserAnswer>() {
		@Override
		public UserAnswer createFromParcel(Parcel in) {
			return new UserAnswer(in);
		}

		@Override
		public UserAnswer[] newArray(int size) {
			return new UserAnswer[size];
		}
	};
}
