/*
 * Loads a lesson's id and title by lesson id, with no extra filter, ordered by lesson position;
 * TITLE = 1 indexes the title column.
 */
package com.garrino.genericak.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

public class LessonTitleCursorLoader extends CursorLoader {

	public interface PROJ_FULL {
		public final static String [] COLS = new String[] {
				"lesson.id AS _id",
				"lesson.title",
		};
		public final static int ID = 0;
		public final static int TITLE = 1;
	}

	public LessonTitleCursorLoader(Context context, int idLesson) {
		super(context, 
				LearningContract.LessonTable.buildLessonUriWithId(idLesson),
				PROJ_FULL.COLS,
				null,
				null,
				"lesson.position ASC");
	}
}
