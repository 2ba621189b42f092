/*
 * Holds one blank in a question's text. It carries the hole's own index, the accepted answers, the
 * answers the user entered and a status flag that the owning question sets when an answer matches.
 * It travels through a Parcel by writing the base part fields first and then its own fields in a
 * fixed order, which the Parcel constructor reads back in that same order.
 */
package com.cyvivik.feedget.learning.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SubQuestionPartHoleInfo extends SubQuestionPartInfo {

    public static final Parcelable.Creator<SubQuestionPartHoleInfo> CREATOR = new Parcelable.Creator<SubQuestionPartHoleInfo>() {
        @Override
        public SubQuestionPartHoleInfo createFromParcel(Parcel in) {
            return new SubQuestionPartHoleInfo(in);
        }

        @Override
        public SubQuestionPartHoleInfo[] newArray(int size) {
            return new SubQuestionPartHoleInfo[size];
        }
    };

    /**
     * Position of this hole among holes only, as opposed to the part index kept by the base class,
     * which counts text parts too.
     */
    protected int mIndexHole;
    /**
     * Starts false and is only changed by the owning question when it compares user answers with
     * valid ones.
     */
    protected boolean mStatus = false;
    protected ArrayList<String> mValidAnswers;
    protected ArrayList<String> mUserAnswers;

    public SubQuestionPartHoleInfo(int indexPart, int indexHole) {
        // A hole has no text of its own, so the base content is null.
        super(indexPart, null);
        this.mIndexHole = indexHole;
        this.mValidAnswers = new ArrayList<String>();
        this.mUserAnswers = new ArrayList<>();
    }

    public SubQuestionPartHoleInfo(Parcel in) {
        // Base fields come first, then this class's fields in exactly the order writeToParcel
        // writes them; changing the order on one side only would misread every later field.
        super(in);
        mIndexHole = in.readInt();
        // The boolean is stored as a byte, where any non-zero value reads back as true.
        mStatus = in.readByte() != 0;
        mValidAnswers = new ArrayList<>();
        in.readStringList(mValidAnswers);

        mUserAnswers = new ArrayList<>();
        in.readStringList(mUserAnswers);
    }

    public int getIndexHole() {
        return mIndexHole;
    }

    public boolean getStatus() {
        return mStatus;
    }

    public ArrayList<String> getValidAnswers() {
        return mValidAnswers;
    }

    public ArrayList<String> getUserAnswers() {
        return mUserAnswers;
    }

    /**
     * Replaces the answer at index 0 if one exists, otherwise appends it, so later answers in the
     * list are left as they are.
     */
    public void setFirstAnswer(String value) {
        if (mUserAnswers.size() > 0) {
            mUserAnswers.set(0, value);
        } else {
            mUserAnswers.add(value);
        }
    }

    /**
     * Gives null rather than throwing when no answer has been stored yet.
     */
    public String getFirstUserAnswer() {
        if (mUserAnswers.size() > 0) {
            return mUserAnswers.get(0);
        } else {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mIndexHole);
        dest.writeByte((byte) (mStatus ? 1 : 0));
        dest.writeStringList(mValidAnswers);
        dest.writeStringList(mUserAnswers);
    }
}
