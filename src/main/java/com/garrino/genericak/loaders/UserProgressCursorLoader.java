/*
 * Loads one user's id and progress value by user id, with no extra filter, ordered by user name;
 * PROGRESS = 1 indexes the progress column.
 */
package com.garrino.genericak.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.garrino.genericak.provider.learning.GenericAKLearningContract;

public class UserProgressCursorLoader extends CursorLoader {

	public static interface PROJ {
		public final static String[] COLS = {
			"user._id AS _id",
			"user.progress"
	    };

	    public static final int ID = 0;
	    public static final int PROGRESS = 1;
	}
	
	public UserProgressCursorLoader(Context context, int userId) {
		super(context, GenericAKLearningContract.UserTable.buildUserUriWithId(userId), PROJ.COLS, null, null, "user.name ASC");
	}
}
