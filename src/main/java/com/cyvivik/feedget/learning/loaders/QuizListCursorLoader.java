/*
 * Extends the support CursorLoader to query the quizzes of a category, optionally narrowed by
 * level and by a single quiz id, sorted by category position. Every public constructor ends in the
 * five-argument one, which fixes the URI, the projection PROJ_LIST.COLS and the sort order. The
 * protected constructor lets subclasses pass all of these themselves. A static helper reads the
 * quiz id and type of the current row into a content-access Bundle.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class QuizListCursorLoader extends CursorLoader {

    public QuizListCursorLoader(Context context, int idCategory) {
        this(context, idCategory, -1, null, null);
    }

    public QuizListCursorLoader(Context context, int idCategory, int idLevel) {
        this(context, idCategory, idLevel, null, null);
    }

    /**
     * The caller's selection and arguments go to the query unchanged, alongside the category and
     * level carried in the URI.
     */
    public QuizListCursorLoader(Context context, int idCategory, int idLevel,
                                String selection, String[] selectionArgs) {
        super(
                context,
                LearningContract.QuizTable
                        .buildQuizListUriWithCategoryId(idCategory, idLevel),
                PROJ_LIST.COLS,
                selection,
                selectionArgs,
                "category_quiz.position ASC");
    }

    /**
     * Restricts the list to one quiz through a bound argument: idQuiz 42 becomes the selection
     * "quiz.id =?" with arguments {"42"}.
     */
    public QuizListCursorLoader(Context context, int idCategory, int idLevel,
                                int idQuiz) {
        this(context, idCategory, idLevel, "quiz.id =?",
                new String[]{String.valueOf(idQuiz)});
    }

    /**
     * Used by QuizLevelListCursorLoader to query by level with its own projection and name sort.
     */
    protected QuizListCursorLoader(Context context, Uri uri,
                                   String[] projection, String selection, String[] selectionArgs,
                                   String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * A null classId throws IllegalArgumentException, and a null or closed cursor returns null. A
     * classId equal to "Quiz" ignoring case (for example "quiz") yields a Bundle with the id from
     * index 0 and the type from index 3 of the current row; any other classId throws. The cursor
     * must already be positioned on a row.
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

    /**
     * Indexes follow the order of the 22 columns; the category columns sit at 17 to 19, before
     * level and metadata at 20 and 21.
     */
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

                "category_quiz.category_fk_id",
                "category_quiz.position",
                "category_quiz.position_label",
                "quiz.level",
                "quiz.metadata"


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

        int CATEGORY_ID = 17;
        int POSITION = 18;
        int POSITION_LABEL = 19;

        int LEVEL = 20;
        int METADATA = 21;
    }
}
