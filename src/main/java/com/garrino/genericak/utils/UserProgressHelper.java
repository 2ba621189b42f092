/*
 * Reads and writes the current learner's progress through a ContentResolver, using a user URI
 * built from the current user's id in KTLearningApplication. It also turns a progress value into a
 * level index, which selects the points awarded from an int array resource.
 */
package com.garrino.genericak.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;

import com.garrino.genericak.loaders.UserProgressCursorLoader;
import com.garrino.genericak.provider.learning.GenericAKLearningContract;
import com.cyvivik.feedget.learning.KTLearningApplication;

public class UserProgressHelper {

	//--------------------- DEBUG UTILS -------------------------------------------------------------------------------
	protected final static boolean DEBUG_MODE = false;
	private static final String TAG = UserProgressHelper.class.getSimpleName();
	//--------------------- END DEBUG UTILS ---------------------------------------------------------------------------

	public static final int MAX_LEVEL = 0;
	public static final int MAX_PROGRESS = 100;

	public static float getUserProgress(ContentResolver contentResolver){
		// Stays -1 when the query returns a null cursor or no rows.
		float userProgress = -1;
		// First Retrieving the user progress from DataBase of KTLearning!
		final Cursor userInformation = contentResolver.query(GenericAKLearningContract.UserTable.buildUserUriWithId(KTLearningApplication.getInstance().getUserEngine().getCurrentUser().getId()),
				UserProgressCursorLoader.PROJ.COLS, null, null, "user.name ASC");

		//Then read the user progress from the second column
		if (userInformation != null)
		{
			if (userInformation.moveToFirst())
			{
				// Progress is read from column index 1 of the UserProgressCursorLoader projection.
				userProgress = userInformation.getFloat(1);
			}
			userInformation.close();
		}
		return userProgress;
	}

	public static int getUserLevel(int trueProgress, int stepProgress){
		// Progress is capped at MAX_PROGRESS before dividing. For example, 130 with a step of 25
		// gives 100/25 = 4. A stepProgress of 0 throws ArithmeticException.
		int progress= Math.min(trueProgress, MAX_PROGRESS);
		return progress/stepProgress;
	}

	public static float getPointsWon(int userLevel, int userActionId, Resources res){
		// userLevel indexes the resource array, so a level past its end throws
		// ArrayIndexOutOfBoundsException.
		return res.getIntArray(userActionId)[userLevel];
	}

	public static void saveUserProgress(float newUserProgress, ContentResolver contentResolver)
	{
		ContentValues newProg = new ContentValues();
		// Only the "progress" column is written, on the current user's row.
		newProg.put("progress", newUserProgress);
		contentResolver.update(GenericAKLearningContract.UserTable.buildUserUriWithId(KTLearningApplication.getInstance().getUserEngine().getCurrentUser().getId()),
				newProg, null, null);
	}
}
