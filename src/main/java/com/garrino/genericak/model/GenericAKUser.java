/*
 * Models the app's user on top of User and creates the default user row through the learning
 * content provider, taking the default id from the application's user engine. createInitialUser
 * queries the row for that id first and inserts only when the query finds nothing, so repeated
 * calls leave a single row.
 */
package com.garrino.genericak.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garrino.genericak.GenericAKApplication;
import com.cyvivik.feedget.learning.model.User;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class GenericAKUser extends User {

	@SuppressWarnings("unused")
	private static final String TAG = GenericAKUser.class.getSimpleName();

	public GenericAKUser(int id, String name) {
		super(id, name);
	}

	public static void createInitialUser(Context ctx, String name) {
		if (ctx == null) {
			throw new IllegalArgumentException("The given Context is null but is required by this method");
		}

		ContentResolver cr = ctx.getContentResolver();

		int defaultUserId = getDefaultUserId(ctx);

		// Create default user if he does not exist yet.
		Uri uriFirstUser = LearningContract.UserTable.buildUserUriWithId(defaultUserId);
		// A null cursor is handled like an empty one, so the insert is attempted in both cases and
		// every opened cursor is closed before that.
		Cursor c = cr.query(uriFirstUser, LearningContract.UserTable.PROJ_FULL.COLS, null, null, null);

		if (c != null && c.moveToFirst()) { // User already exists, don't insert it.
			c.close();
		} else {
			if (c != null) {
				c.close();
			}

			// Insert user.
			ContentValues values = new ContentValues();
			// Only the name is stored in the values; the row id comes from the URI built with the
			// default user id.
			values.put("name", name);

			// Insert with the default user's id.
			Uri uriInserted = cr.insert(LearningContract.UserTable.buildUserUriWithId(defaultUserId), values);

			// A null URI from insert means the provider created no row, and this is raised as an
			// exception.
			if (uriInserted == null) {
				throw new IllegalStateException("Impossible to create " + name);
			}

		}

	}

	public static int getDefaultUserId(Context context) {
		return GenericAKApplication.getInstance().getUserEngine().getDefaultUserId(context);
	}
}
