/*
 * Builds a loader for the quizzes of one lesson, optionally narrowed by level, that requests the
 * PROJ_LIST columns sorted by lesson_quiz.position ascending. Callers then read each row by the
 * PROJ_LIST index constants. A static helper copies the current row's quiz id and type into a
 * Bundle.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class QuizListFromLessonCursorLoader extends QuizListCursorLoader {
	
	/**
	 * Each constant is the position of its column in COLS. Cursor reads go by index, so adding or
	 * reordering a column in COLS means shifting every later constant too.
	 */
	public interface PROJ_LIST{
		int ID=0;
		int NAME=1;
		int PASS_MARK=2;
		int TYPE=3;
		int NB_QUESTION=4;
		int START_TIME=5;
		int END_TIME=6;
		int LENGTH=7;
		int CURRENT_QUESTION_INDEX=8;
		int CURRENT_MARK=9;
		int BEST_MARK=10;
		int TOTAL_MARK = 11;
		int USER_QUIZ_ID=12;
		int LESSON_ID=13;
		int POSITION=14;
		int POSITION_LABEL=15;
		int MEDIA_ID=16;
		int MEDIA_NAME=17;
		int MEDIA_TYPE=18;
		int MEDIA_URL=19;
		int LEVEL=20;
		
		/**
		 * The quiz id is exposed under the alias _id and is read through the ID index.
		 */
		static String[] COLS={
			"quiz.id AS _id",
			"quiz.name",
			"quiz.pass_mark",
			"quiz.type",
			"quiz.nb_question",
			"user_quiz.start_time",
			"user_quiz.end_time",
			"user_quiz.length",
			"user_quiz.current_question_index",
			"user_quiz.current_mark",
			"user_quiz.best_mark",
			"quiz.total_mark", 
			"user_quiz.user_quiz_id",
			"lesson_quiz.lesson_fk_id",
			"lesson_quiz.position",
			"lesson_quiz.position_label",
			"media.id",
			"media.name",
			"media.type",
			"media.url",
			"quiz.level"
		
		};
	}

	
	public QuizListFromLessonCursorLoader(Context context, int lessonId) {
		this(context, lessonId, -1, null, null);
	}
	public QuizListFromLessonCursorLoader(Context context, int lessonId, int levelId) {
		this(context, lessonId, levelId, null, null);
	}
	public QuizListFromLessonCursorLoader(Context context, int lessonId, int levelId, String selection, String[] selectionArgs) {
		// The level and the lesson both go into the content URI. Extra selection and selectionArgs
		// may be null. Rows come back ordered by their position within the lesson.
		super(context, LearningContract.QuizTable.buildQuizListUriWithLessonId(lessonId,levelId), PROJ_LIST.COLS, selection, selectionArgs, "lesson_quiz.position ASC");
	}
	
	/**
	 * Reads only the cursor's current row, so the caller must move the cursor first. It returns
	 * null for a null or closed cursor. Any classId other than the Quiz simple name throws.
	 */
	public static Bundle getContentAccesBundleFromCursor(String classId, Cursor cursor){
		if(classId == null){
			throw new IllegalArgumentException("classId can't be null ! ");
		}
		Bundle bundle = null;
		if(cursor!=null && !cursor.isClosed()){
			bundle = new Bundle();
			// The match ignores case, so "quiz" and "QUIZ" are both accepted.
			String quizId = Quiz.class.getSimpleName();
			if(quizId.equalsIgnoreCase(classId)){
				bundle.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, cursor.getInt(PROJ_LIST.ID));
				bundle.putInt(ContentRestrictionBundle.EXTRA_PARAM_TYPE, cursor.getInt(PROJ_LIST.TYPE));
			}else{
				throw new IllegalArgumentException("classId :"+classId+" is not implemented !");
			}
		}
		return bundle;
	};

}
