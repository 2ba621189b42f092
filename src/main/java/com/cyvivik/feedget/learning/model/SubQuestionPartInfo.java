/*
 * Holds one piece of a question's text: its position among the parts and its content. It can be
 * sent through a Parcel, and subclasses append their own fields after the two written here.
 */
package com.cyvivik.feedget.learning.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SubQuestionPartInfo implements Parcelable {
    public static final Parcelable.Creator<SubQuestionPartInfo> CREATOR = new Parcelable.Creator<SubQuestionPartInfo>() {
        @Override
        public SubQuestionPartInfo createFromParcel(Parcel in) {
            return new SubQuestionPartInfo(in);
        }

        @Override
        public SubQuestionPartInfo[] newArray(int size) {
            return new SubQuestionPartInfo[size];
        }
    };

    protected int mIndexPart;
    protected String mContent;

    public SubQuestionPartInfo(int indexPart, String content) {
        mIndexPart = indexPart;
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor below; subclasses call this first and
        // then write their own fields.
        dest.writeInt(mIndexPart);
        dest.writeString(mContent);
    }

    public SubQuestionPartInfo(Parcel in) {
        mIndexPart = in.readInt();
        mContent = in.readString();
    }
}
