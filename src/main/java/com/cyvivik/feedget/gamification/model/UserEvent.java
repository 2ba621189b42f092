package com.cyvivik.feedget.gamification.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One thing a user did: who (user id), where (site), when (timestamp), what (verb) on which
 * entity (entity name and id), with optional extras. Subclasses give the CREATOR.
 */
public abstract class UserEvent implements Parcelable {

    protected int mUserId;
    protected String mSite;
    protected long mTimestamp;
    protected String mVerb;
    protected String mEntity;
    protected int mEntityId;
    /**
     * May be null.
     */
    protected Bundle mExtras;

    protected UserEvent(int userId, String site, long timestamp, String verb, String entity, int entityId, Bundle extras) {
        mUserId = userId;
        mSite = site;
        mTimestamp = timestamp;
        mVerb = verb;
        mEntity = entity;
        mEntityId = entityId;
        mExtras = extras;
    }

    protected UserEvent(Parcel in) {
        mUserId = in.readInt();
        mSite = in.readString();
        mTimestamp = in.readLong();
        mVerb = in.readString();
        mEntity = in.readString();
        mEntityId = in.readInt();
        mExtras = in.readBundle(getClass().getClassLoader());
    }

    public int getEntityId() {
        return mEntityId;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mUserId);
        out.writeString(mSite);
        out.writeLong(mTimestamp);
        out.writeString(mVerb);
        out.writeString(mEntity);
        out.writeInt(mEntityId);
        // Writes a null bundle as such
        out.writeBundle(mExtras);
    }
}
