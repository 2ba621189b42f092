/*
 * Holds three display flags for a lesson: whether the user may change text size, whether access to
 * the linked quiz list is shown, and whether that access is hidden when the list is empty.
 * Instances are created through the nested Builder or rebuilt from a Parcel when passed between
 * Android components. The flags travel as one three-element boolean array, so writeToParcel and
 * the Parcel constructor must use the same order and length.
 */
package com.cyvivik.feedget.learning.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonConfiguration implements Parcelable{

	protected final boolean mCanUserChangeTextSize; 
	protected final boolean mIsLinkedQuizListAccessDisplayed;
	protected final boolean mHideQuizListAccessWhenEmpty;


	/**
	 * Private, so outside this class instances come only from Builder.build() or from the Parcel
	 * constructor.
	 */
	private LessonConfiguration(boolean canUserChangeTextSize, boolean isLinkedQuizListAccessDisplayed,
			boolean hideQuizListAccessWhenEmpty) {
		this.mCanUserChangeTextSize = canUserChangeTextSize;
		this.mIsLinkedQuizListAccessDisplayed = isLinkedQuizListAccessDisplayed;
		this.mHideQuizListAccessWhenEmpty = hideQuizListAccessWhenEmpty;
	}

	public boolean canUserChangeTextSize(){
		return mCanUserChangeTextSize;
	}

	public boolean isLinkedQuizAccessDisplayed(){
		return mIsLinkedQuizListAccessDisplayed;
	}

	public boolean isHideQuizListAccessWhenEmpty() {
		return mHideQuizListAccessWhenEmpty;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Index order 0, 1, 2 is the wire format; the Parcel constructor reads the flags back in
		// this same order.
		final boolean[] booleans = new boolean[]{mCanUserChangeTextSize, mIsLinkedQuizListAccessDisplayed, mHideQuizListAccessWhenEmpty};
		dest.writeBooleanArray(booleans);	
	}

	public static final Parcelable.Creator<LessonConfiguration> CREATOR
	= new Parcelable.Creator<LessonConfiguration>() {
		@Override
		public LessonConfiguration createFromParcel(Parcel in) {
			return new LessonConfiguration(in);
		}

		@Override
		public LessonConfiguration[] newArray(int size) {
			return new LessonConfiguration[size];
		}
	};


	public LessonConfiguration(Parcel in) {
		// The length must equal the three values written by writeToParcel, because
		// readBooleanArray fills an array of the length it is given.
		final boolean[] booleans = new boolean[3];
		in.readBooleanArray(booleans);
		mCanUserChangeTextSize = booleans[0];
		mIsLinkedQuizListAccessDisplayed = booleans[1];
		mHideQuizListAccessWhenEmpty = booleans[2];
	}

	public static class Builder{

		protected boolean mCanUserChangeTextSize = false;
		protected boolean mIsLinkedQuizListAccessDisplayed = false;
		/**
		 * Defaults to true, so a Builder with no setters called yields false, false, true.
		 */
		protected boolean mHideQuizListAccessWhenEmpty = true;

		public Builder setCanUserChangeTextSize(boolean canUserChangeTextSize){
			mCanUserChangeTextSize= canUserChangeTextSize;
			return this;
		}

		public Builder setIsLinkedQuizAccessDisplayed(boolean isLinkedQuizListAccessDisplayed){
			mIsLinkedQuizListAccessDisplayed = isLinkedQuizListAccessDisplayed;
			return this;
		}

		public Builder setIsHideQuizAccessWhenEmpty(boolean hideQuizListAccessWhenEmpty){
			mHideQuizListAccessWhenEmpty = hideQuizListAccessWhenEmpty;
			return this;
		}

		public LessonConfiguration build(){
			return new LessonConfiguration(mCanUserChangeTextSize, mIsLinkedQuizListAccessDisplayed, mHideQuizListAccessWhenEmpty);
		}

	}

}
