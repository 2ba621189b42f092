package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Lists the lessons linked to one quiz, with the columns of {@link LessonListCursorLoader.PROJ_LIST}.
 */
public class LessonListFromQuizCursorLoader extends CursorLoader {

    public LessonListFromQuizCursorLoader(Context context, int quizId) {
        super(context, LearningContract.LessonTable.buildLessonListUriWithQuizId(quizId),
                LessonListCursorLoader.PROJ_LIST.COLS, null, null, "lesson.position ASC");
    }
}
