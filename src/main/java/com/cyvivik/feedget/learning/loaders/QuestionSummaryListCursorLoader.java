/*
 * Loads the question list of a quiz for a user quiz through the object list loader with
 * Question.FACTORY. The public constructor uses one flag to pick either the generated-quiz URI,
 * projection and sort, or the plain ones. The protected constructors let subclasses pass their own
 * URI, projection and factory. The two column sets differ only in which table supplies the
 * question position.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.net.Uri;

import com.cyvivik.feedget.learning.model.CursorCreatorList;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class QuestionSummaryListCursorLoader extends
        ObjectListCursorLoader<Question> {

    /**
     * isGeneratedQuiz drives three choices that must stay in step. When true, the URI is wrapped
     * by makeGeneratedQuiz, PROJ_FULL_GENERATED is used, and rows sort by
     * generated_quiz_question.position. When false, the plain question-list URI, PROJ_FULL and
     * quiz_question.position are used.
     */
    public QuestionSummaryListCursorLoader(Context context, int idQuiz,
                                           int idUserQuiz, boolean isGeneratedQuiz) {

        super(context, isGeneratedQuiz ? (LearningContract.QuizTable
                        .makeGeneratedQuiz(LearningContract.QuizTable
                                .buildQuestionListUri(idQuiz, idUserQuiz)))
                        : LearningContract.QuizTable.buildQuestionListUri(idQuiz,
                        idUserQuiz), isGeneratedQuiz ? PROJ_FULL_GENERATED.COLS
                        : PROJ_FULL.COLS,
                null,
                null,
                isGeneratedQuiz ? "generated_quiz_question.position ASC"
                        : "quiz_question.position ASC",
                Question.FACTORY

        );
    }

    /**
     * Keeps Question.FACTORY, for subclasses that supply their own query.
     */
    protected QuestionSummaryListCursorLoader(Context context, Uri uri,
                                              String[] projection, String selection, String[] selectionArgs,
                                              String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder,
                Question.FACTORY);

    }

    /**
     * Also takes a CursorCreatorList, so a subclass can change how rows become Question objects.
     */
    protected QuestionSummaryListCursorLoader(Context context, Uri uri,
                                              String[] projection, String selection, String[] selectionArgs,
                                              String sortOrder, CursorCreatorList<Question> factory) {
        super(context, uri, projection, selection, selectionArgs, sortOrder,
                factory);

    }

    /**
     * Holds the same 19 columns as PROJ_FULL in the same order, except that position and position
     * label come from generated_quiz_question. The index values are identical, so code that reads
     * by index works with either set.
     */
    public interface PROJ_FULL_GENERATED {
        /**
         * No answer or media columns are selected, so these rows carry only question and
         * sub-question data.
         */
        String[] COLS = {
                "question.id AS _id",
                "question.title",
                "question.level",
                "user_question.current_mark",
                "user_question.elapsed_time",
                "generated_quiz_question.position",
                "generated_quiz_question.position_label",

                "sub_question.id",
                "sub_question.title",
                "sub_question.rating",
                "sub_question.type",
                "sub_question.position",
                "sub_question.position_label",

                "user_sub_question.is_validated",
                "user_sub_question.nb_neutral_answer",
                "user_sub_question.nb_right_answer",
                "user_sub_question.nb_wrong_answer",
                "user_sub_question.user_input_answer",

                "sub_question.display"


        };
        int ID = 0;
        int TITLE = 1;
        int LEVEL = 2;
        int CURRENT_MARK = 3;
        /**
         * Elapsed time is at 4 here but at 40 in QuestionCursorLoader.PROJ_FULL; each constant is
         * valid only with its own COLS.
         */
        int ELAPSED_TIME = 4;
        int POSITION = 5;
        int POSITION_LABEL = 6;

        int SUB_QUESTION_ID = 7;
        int SUB_QUESTION_TITLE = 8;
        int SUB_QUESTION_RATING = 9;
        int SUB_QUESTION_TYPE = 10;
        int SUB_QUESTION_POSITION = 11;
        int SUB_QUESTION_POSITION_LABEL = 12;

        int SUB_QUESTION_IS_VALIDATED = 13;
        int SUB_QUESTION_NB_NEUTRAL_ANSWER = 14;
        int SUB_QUESTION_NB_RIGHT_ANSWER = 15;
        int SUB_QUESTION_NB_WRONG_ANSWER = 16;
        int SUB_QUESTION_USER_INPUT_ANSWER = 17;
        int SUB_QUESTION_DISPLAY_TYPE = 18;


    }


    /**
     * Used for ordinary quizzes, where the position comes from quiz_question.
     */
    public interface PROJ_FULL {
        String[] COLS = {
                "question.id AS _id",
                "question.title",
                "question.level",
                "user_question.current_mark",
                "user_question.elapsed_time",
                "quiz_question.position",
                "quiz_question.position_label",

                "sub_question.id",
                "sub_question.title",
                "sub_question.rating",
                "sub_question.type",
                "sub_question.position",
                "sub_question.position_label",

                "user_sub_question.is_validated",
                "user_sub_question.nb_neutral_answer",
                "user_sub_question.nb_right_answer",
                "user_sub_question.nb_wrong_answer",
                "user_sub_question.user_input_answer",

                "sub_question.display"
        };
        int ID = 0;
        int TITLE = 1;
        int LEVEL = 2;
        int CURRENT_MARK = 3;
        int ELAPSED_TIME = 4;
        /**
         * POSITION and POSITION_LABEL read quiz_question columns here.
         */
        int POSITION = 5;
        int POSITION_LABEL = 6;

        int SUB_QUESTION_ID = 7;
        int SUB_QUESTION_TITLE = 8;
        int SUB_QUESTION_RATING = 9;
        int SUB_QUESTION_TYPE = 10;
        int SUB_QUESTION_POSITION = 11;
        int SUB_QUESTION_POSITION_LABEL = 12;

        int SUB_QUESTION_IS_VALIDATED = 13;
        int SUB_QUESTION_NB_NEUTRAL_ANSWER = 14;
        int SUB_QUESTION_NB_RIGHT_ANSWER = 15;
        int SUB_QUESTION_NB_WRONG_ANSWER = 16;
        int SUB_QUESTION_USER_INPUT_ANSWER = 17;
        int SUB_QUESTION_DISPLAY_TYPE = 18;

    }

}
