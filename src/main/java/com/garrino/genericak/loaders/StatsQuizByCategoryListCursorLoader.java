/*
 * Loads per-category mark totals for one user from the stats URI. Each row pairs a category name
 * with the sum of the user's marks and the sum of the quizzes' total marks.
 */
package com.garrino.genericak.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.garrino.genericak.provider.learning.GenericAKLearningContract;

public class StatsQuizByCategoryListCursorLoader extends CursorLoader {

	public static interface PROJ_LIST {
		final static String []COLS =
				new String[] {"category.id AS _id",
				"category.name",
				"SUM(user_quiz.current_mark) AS sum_user_mark",
				"SUM(quiz.total_mark) AS sum_total_mark"
		};

		public static final int ID = 0;
		public static final int CATEGORY_NAME = 1;
		public static final int SUM_CURRENT_MARK = 2;
		public static final int SUM_TOTAL_MARK = 3;
	}

	/**
	 * userId is an int concatenated into the clause, which reads for example "user_quiz.user_fk_id
	 * = 7"; no sort order is requested.
	 */
	public StatsQuizByCategoryListCursorLoader(Context context, int userId) {
		super(context, 
				buildUriForLoader(), 
				PROJ_LIST.COLS, 
				"user_quiz.user_fk_id = " + userId, 
				null, 
				null);
	}

	/**
	 * Lets subclasses supply their own URI, projection, filter and sort order instead of the fixed
	 * ones.
	 */
	protected StatsQuizByCategoryListCursorLoader(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * Public, so other code can build the same URI this loader queries.
	 */
	public static Uri buildUriForLoader() {
		return GenericAKLearningContract.QuizTable.buildUserQuizByCategoryStatsUri();
	}

}
