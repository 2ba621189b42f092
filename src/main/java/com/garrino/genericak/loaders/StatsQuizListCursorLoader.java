/*
 * Loads one user's quiz attempts from a URI the caller supplies, oldest end time first. An average
 * column and a maximum column come alongside each attempt. buildUriForLoader produces the URI to
 * pass into the public constructor.
 */
package com.garrino.genericak.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.garrino.genericak.provider.learning.GenericAKLearningContract;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class StatsQuizListCursorLoader extends CursorLoader {

	public static interface PROJ_LIST {
		public final static String []COLS = 
				new String[] {
				"user_quiz.user_quiz_id AS _id",
				"user_quiz.end_time",
				"user_quiz.current_question_index",
				"user_quiz.current_mark",
				"AVG(user_quiz.current_mark) AS average",
				"MAX(user_quiz.current_question_index) AS max"
		};

		/**
		 * Indexes follow COLS order: TOTAL_MARK = 2 reads current_question_index, CURRENT_MARK = 3
		 * reads current_mark, and MAX_MARK = 5 reads the maximum of current_question_index.
		 */
		public static final int ID = 0;
		public static final int END_TIME = 1;
		public static final int TOTAL_MARK = 2;
		public static final int CURRENT_MARK = 3;
		public static final int AVERAGE_MARK = 4;
		public static final int MAX_MARK = 5;
	}

	public StatsQuizListCursorLoader(Context context, int userId, Uri uri) {
		super(context, 
				uri, 
				PROJ_LIST.COLS, 
				"user_quiz.user_fk_id = " + userId, 
				null, 
				"end_time ASC");
	}
	
	protected StatsQuizListCursorLoader(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}
	
	/**
	 * Starts from the user quiz stats URI; for generated quizzes it passes that URI through
	 * makeGeneratedQuiz, and otherwise returns it unchanged.
	 */
	public static Uri buildUriForLoader(boolean isGeneratedQuiz) {
		Uri statQuizUri = GenericAKLearningContract.QuizTable.buildUserQuizStatsUri();
		if(isGeneratedQuiz)
			statQuizUri = LearningContract.QuizTable.makeGeneratedQuiz(statQuizUri);
		return statQuizUri;
	}

}
