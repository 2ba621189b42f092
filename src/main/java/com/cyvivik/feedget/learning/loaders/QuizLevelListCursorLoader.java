/*
 * Lists the quizzes of one level, sorted by quiz name, by passing a level URI to
 * QuizListCursorLoader's protected constructor. It declares its own PROJ_LIST of 18 columns
 * without the category columns, and inside this class that nested interface hides the parent's. As
 * a result, the default projection and the index constants here refer to the shorter list. A
 * static helper turns the current cursor row into a content-access Bundle.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class QuizLevelListCursorLoader extends QuizListCursorLoader {

    /**
     * Uses this class's PROJ_LIST.COLS, not the parent's.
     */
    public QuizLevelListCursorLoader(Context context, int idLevel) {
        this(context, idLevel, PROJ_LIST.COLS, null, null);
    }

    /**
     * The PROJ_LIST indexes match only when the caller's projection keeps the same columns in the
     * same order.
     */
    public QuizLevelListCursorLoader(Context context, int idLevel,
                                     String[] projection) {
        this(context, idLevel, projection, null, null);
    }

    public QuizLevelListCursorLoader(Context context, int idLevel,
                                     String[] projection, String selection, String[] selectionArgs) {
        // Goes through the parent's protected constructor, so the category URI built there is not
        // used.
        super(
                context,
                LearningContract.QuizTable
                        .buildQuizListUriWithLevelId(idLevel), projection,
                selection,
                selectionArgs,
                "quiz.name ASC");
    }

    protected QuizLevelListCursorLoader(Context context, Uri uri,
                                        String[] projection, String selection, String[] selectionArgs,
                                        String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Hides the parent's static method of the same signature. A null classId throws, and a null or
     * closed cursor gives null. Only "Quiz" in any letter case is accepted; it puts the row's id
     * (index 0) and type (index 3) into the Bundle, and any other name throws. The cursor must
     * already be on a row. Indexes 0 and 3 are the same in both PROJ_LIST sets, so both helpers
     * read the same values.
     */
    public static Bundle getContentAccesBundleFromCursor(String classId,
                                                         Cursor c) {
        Bundle result = null;
        if (classId == null) {
            throw new IllegalArgumentException("classId can't be null ! ");
        }
        if (c == null || c.isClosed()) {
            return result;
        }
        result = new Bundle();


        if (classId.equalsIgnoreCase(Quiz.class.getSimpleName())) {

            result.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID,
                    c.getInt(PROJ_LIST.ID));

            result.putInt(ContentRestrictionBundle.EXTRA_PARAM_TYPE,
                    c.getInt(PROJ_LIST.TYPE));
        } else {
            throw new IllegalArgumentException("classId :" + classId
                    + " is not implemented !");
        }

        return result;
    }

    public interface PROJ_LIST {
        final static String[] COLS = {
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
                "media.id",
                "media.name",
                "media.type",
                "media.url",
                "quiz.level"


        };
        int ID = 0;
        int NAME = 1;
        int PASS_MARK = 2;
        int TYPE = 3;
        int NB_QUESTION = 4;

        int START_TIME = 5;
        int END_TIME = 6;
        int LENGTH = 7;
        int CURRENT_QUESTION_INDEX = 8;
        int CURRENT_MARK = 9;
        int BEST_MARK = 10;
        int TOTAL_MARK = 11;

        int USER_QUIZ_ID = 12;
        int MEDIA_ID = 13;
        int MEDIA_NAME = 14;
        int MEDIA_TYPE = 15;
        int MEDIA_URL = 16;
        /**
         * LEVEL is 17 here but 20 in QuizListCursorLoader.PROJ_LIST.
         */
        int LEVEL = 17;
    }
}
