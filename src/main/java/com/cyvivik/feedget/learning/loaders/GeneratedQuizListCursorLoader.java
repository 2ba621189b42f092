package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Loads generated quizzes, joined with the user's attempt state and media. The list URI is wrapped
 * by makeGeneratedQuiz.
 */
public class GeneratedQuizListCursorLoader extends QuizListCursorLoader {



    public GeneratedQuizListCursorLoader(Context context) {
        this(context,null,null);
    }

    public GeneratedQuizListCursorLoader(Context context,String selection, String[] selectionArgs) {
        // The default order is by generated_quiz.name ascending.
        this(context,selection,selectionArgs,"generated_quiz.name ASC");
    }

    public GeneratedQuizListCursorLoader(Context context,String selection, String[] selectionArgs, String sort) {
        super(context, LearningContract.QuizTable.makeGeneratedQuiz(LearningContract.QuizTable.buildQuizListUri()),
                PROJ_LIST.COLS, selection, selectionArgs, sort);
    }

    public GeneratedQuizListCursorLoader(Context context,int quizId) {
        // The id is passed as a selection argument and bound at query time, rather than
        // concatenated into the SQL.
        this(context,"generated_quiz.id =?",new String[]{String.valueOf(quizId)});
    }


    /**
     * Column projection and column indexes of the cursors loaded by this class.
     */
    public interface PROJ_LIST {
        /**
         * This order must match the index constants below. The user_quiz columns carry the user's
         * progress.
         */
        String[] COLS = {
                "generated_quiz.id AS _id",
                "generated_quiz.name",
                "generated_quiz.pass_mark",
                "generated_quiz.type",
                "generated_quiz.nb_question",

                "user_quiz.start_time",
                "user_quiz.end_time",
                "user_quiz.length",

                "user_quiz.current_question_index",
                "user_quiz.current_mark",
                "user_quiz.best_mark",

                "generated_quiz.total_mark",
                "user_quiz.user_quiz_id",

                "media.id",
                "media.name",
                "media.type",
                "media.url"};

        /**
         * These indices are valid only for cursors loaded with PROJ_LIST.COLS.
         */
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

        int TOTAL_MARK=11;
        int USER_QUIZ_ID=12;



        int MEDIA_ID=13;
        int MEDIA_NAME=14;
        int MEDIA_TYPE=15;
        int MEDIA_URL=16;


    }

    /**
     * Get the correct Content Restriction Bundle over a cursor. Be sure to set your cursor on the correct row before
     * calling this function. The cursor passed in parameter must use the {@link PROJ_LIST} projection.
     *
     * @param classId class id of the quiz, only {@link Quiz#CLASS_ID_GENERATED} is supported
     * @param c {@link Quiz} cursor, queried with the PROJ_LIST projection
     * @return the Bundle corresponding to the fields needed by content restriction, or null if the cursor is null or closed
     */
    public static Bundle getContentAccesBundleFromCursor(String classId, Cursor c) {
        // A null classId is rejected even when the cursor is null or closed.
        if (classId == null) {
            throw new IllegalArgumentException("classId can't be null ! ");
        }
        Bundle params = null;

        // A null or closed cursor returns null before classId is checked, so an unsupported
        // classId throws only when the cursor is usable.
        if (c != null && !c.isClosed()) {
            params = new Bundle();
            // The classId match ignores case.
            if (classId.equalsIgnoreCase(Quiz.CLASS_ID_GENERATED)) {
                // This reads the current row without moving the cursor, so the caller must
                // position it first.
                params.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, c.getInt(PROJ_LIST.ID));
                params.putInt(ContentRestrictionBundle.EXTRA_PARAM_TYPE, c.getInt(PROJ_LIST.TYPE));
            } else {
                throw new IllegalArgumentException("classId :" + classId + " is not implemented !");
            }
        }

        return params;
    }
}
