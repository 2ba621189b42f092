/*
 * Adds to the generated quiz list loader a helper that turns the current cursor row into a
 * content-restriction bundle.
 */
package com.garrino.genericak.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.garrino.genericak.model.GAKQuiz;
import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizListCursorLoader;
import com.cyvivik.feedget.learning.model.Quiz;

public class GAKGeneratedQuizListCursorLoader extends GeneratedQuizListCursorLoader {

	public GAKGeneratedQuizListCursorLoader(Context context) {
		super(context);
	}

	/**
	 * Reads the cursor's current row, so the cursor must already sit on a row; column 0 becomes
	 * the id and column 3 the type. A null or closed cursor returns null, and an unsupported class
	 * id throws only when the cursor is readable.
	 */
	public static Bundle getContentAccesBundleFromCursor(String classId, Cursor c) {
		// Return a bundle only if cursor is not null and can be read.
		Bundle params = null;

		if (classId == null) {
			throw new IllegalArgumentException("classId can't be null ! ");
		}

		if (c != null && !c.isClosed()) {
			params = new Bundle();

			if (classId.equalsIgnoreCase(Quiz.CLASS_ID_GENERATED) || classId.equalsIgnoreCase(GAKQuiz.CLASS_ID_MINI)) {
				params.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, c.getInt(0));
				params.putInt(ContentRestrictionBundle.EXTRA_PARAM_TYPE, c.getInt(3));
			}
			else {
				throw new IllegalArgumentException("classId :" + classId + " is not implemented !");
			}
		}

		return params;
	}

}
