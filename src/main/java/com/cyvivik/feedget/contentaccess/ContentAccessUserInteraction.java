package com.cyvivik.feedget.contentaccess;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * What to ask the user before access: a title and a message (string resource names) and up to
 * three actions, each a bundle keyed by the EXTRA_* constants below.
 */
public class ContentAccessUserInteraction implements Parcelable {

	/** String resource name of the action's button */
	public static final String EXTRA_INTERACTION_TITLE = "com.cyvivik.feedget.contentaccess.EXTRA_INTERACTION_TITLE";
	/** int value of a {@link ContentAccessUserInterractionAction} */
	public static final String EXTRA_INTERACTION_ACTION = "com.cyvivik.feedget.contentaccess.EXTRA_INTERACTION_ACTION";
	/** Canonical class name of the activity a UserActionStartActivity starts */
	public static final String EXTRA_ACTION_CLASS_NAME = "com.cyvivik.feedget.contentaccess.EXTRA_ACTION_CLASS_NAME";
	/** Bundle of extras for that activity */
	public static final String EXTRA_ACTION_EXTRAS = "com.cyvivik.feedget.contentaccess.EXTRA_ACTION_EXTRAS";

	public enum ContentAccessUserInterractionAction {

		UserActionCancel(0),
		UserActionConsume(1),
		UserActionStartActivity(2);

		private final int mValue;
		private static final SparseArray<ContentAccessUserInterractionAction> intToTypeMap = new SparseArray<ContentAccessUserInterractionAction>();

		static {
			for (ContentAccessUserInterractionAction action : ContentAccessUserInterractionAction.values()) {
				intToTypeMap.put(action.mValue, action);
			}
		}

		ContentAccessUserInterractionAction(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}

		/**
		 * Unknown values read as UserActionCancel, never null.
		 */
		public static ContentAccessUserInterractionAction fromInt(int i) {
			ContentAccessUserInterractionAction action = intToTypeMap.get(i);
			return action == null ? UserActionCancel : action;
		}
	}

	protected String mTitle;
	protected String mMessage;
	protected ArrayList<Bundle> mActions;

	public ContentAccessUserInteraction(String title, String message, ArrayList<Bundle> actions) {
		mTitle = title;
		mMessage = message;
		mActions = actions == null ? new ArrayList<Bundle>() : actions;
	}

	protected ContentAccessUserInteraction(Parcel in) {
		mTitle = in.readString();
		mMessage = in.readString();
		mActions = in.createTypedArrayList(Bundle.CREATOR);
	}

	public String getTitle() {
		return mTitle;
	}

	public String getMessage() {
		return mMessage;
	}

	public ArrayList<Bundle> getActions() {
		return mActions;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTitle);
		dest.writeString(mMessage);
		dest.writeTypedList(mActions);
	}

	public static final Parcelable.Creator<ContentAccessUserInteraction> CREATOR = new Parcelable.Creator<ContentAccessUserInteraction>() {
		public ContentAccessUserInteraction createFromParcel(Parcel in) {
			return new ContentAccessUserInteraction(in);
		}

		public ContentAccessUserInteraction[] newArray(int size) {
			return new ContentAccessUserInteraction[size];
		}
	};
}
