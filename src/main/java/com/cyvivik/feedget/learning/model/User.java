/*
 * Holds a user's id and name. The static createUser makes sure the content provider has a row for
 * an id, querying it first and inserting a row with the given name only when none is found.
 */
package com.cyvivik.feedget.learning.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.feedget.learning.provider.LearningContract;

public class User {
    protected static final boolean DEBUG_MODE = false;
    private static final String TAG = User.class.getSimpleName();

    protected String mName;
    protected int mId;

    public User(int id, String name){
        mId = id;
        mName = name;
    }

    /* Accessors */

    public int getId(){
        return mId;
    }

    public String getName(){
        return mName;
    }


    /**
     * Creates and inserts the user in the db if it does not exist
     *
     * @param ctx Current Context
     * @throws IllegalArgumentException If ctx is null.
     */
    public static void createUser(Context ctx, int id, String name) {
        if (ctx == null) {
            throw new IllegalArgumentException("The given Context is null but is required by this method");
        }

        ContentResolver cr = ctx.getContentResolver();
        final Uri uriFirstUser = LearningContract.UserTable.buildUserUriWithId(id);
        // The URI already names the id, so any row returned means the user exists.
        Cursor c = cr.query(uriFirstUser, LearningContract.UserTable.PROJ_FULL.COLS, null, null, null);

        if (c != null && c.moveToFirst()) {
            c.close();
        } else {
            // The cursor is closed on both branches before any insert is made.
            if (c != null) {
                c.close();
            }

            ContentValues values = new ContentValues();
            // Only the name is put in the values; the id travels in the insert URI.
            values.put("name", name);

            Uri uriInserted = cr.insert(LearningContract.UserTable.buildUserUriWithId(id), values);

            // A null result from insert is treated as a failed creation and raised as an
            // IllegalStateException.
            if (uriInserted == null) {
                throw new IllegalStateException("Impossible to create " + name);
            }
        }
    }
}
