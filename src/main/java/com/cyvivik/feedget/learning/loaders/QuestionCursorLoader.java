/*
 * Defines a cursor loader for one question of a user quiz, built on the object cursor loader with
 * Question.FACTORY, plus the column list and matching index constants used to read its rows. The
 * columns span the question, its media, its sub-questions with the user's results, their answers
 * with the user's choices, and the answers' media. Rows are read by the fixed indexes in
 * PROJ_FULL.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;

import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class QuestionCursorLoader extends ObjectCursorLoader<Question> {

    /**
     * Both ids go into the question URI, and rows sort by ascending sub-question position.
     */
    public QuestionCursorLoader(Context context, int idQuestion,
                                int idUserQuiz) {
        super(context, LearningContract.QuestionTable.buildQuestionUriWithId(idQuestion,
                idUserQuiz), PROJ_FULL.COLS, null, null, "sub_question.position ASC", Question.FACTORY);
    }

    /**
     * Each index constant equals the position of its column in COLS, so inserting or removing a
     * column shifts every later index; for example, elapsed_time is the 41st entry, hence
     * ELAPSED_TIME = 40.
     */
    public interface PROJ_FULL {
        /**
         * The question id is aliased to _id, the column name Android cursor adapters require.
         */
        final static String[] COLS = {
                "question.id AS _id",
                "question.title",
                "question.level",
                "user_question.user_quiz_fk_id",
                "user_question.current_mark",
                "question_media.position",
                "question_media.position_label",

                "question_medias.id",
                "question_medias.name",
                "question_medias.url",
                "question_medias.type",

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

                "sub_question_media.id",
                "sub_question_media.name",
                "sub_question_media.url",
                "sub_question_media.type",

                "answer.id",
                "answer.content",
                "answer.valid_answer",
                "answer.position",
                "answer.position_label",
                "answer.hole_index",

                "user_answer.user_input",
                "user_answer.is_choosen",

                "answer_media.position",
                "answer_media.position_label",
                "answer_medias.id",
                "answer_medias.name",
                "answer_medias.url",
                "answer_medias.type",


                "user_question.elapsed_time",
                "sub_question.display"};
        int ID = 0;
        int TITLE = 1;
        int LEVEL = 2;
        int USER_QUIZ_FK_ID = 3;
        int CURRENT_MARK = 4;
        int QUESTION_MEDIA_POSITION = 5;
        int QUESTION_MEDIA_POSITION_LABEL = 6;

        /**
         * Indexes 7 to 10 read the question_medias table, while 5 and 6 read position data from
         * question_media.
         */
        int QUESTION_MEDIA_ID = 7;
        int QUESTION_MEDIA_NAME = 8;
        int QUESTION_MEDIA_URL = 9;
        int QUESTION_MEDIA_TYPE = 10;

        int SUB_QUESTION_ID = 11;
        int SUB_QUESTION_TITLE = 12;
        int SUB_QUESTION_RATING = 13;
        int SUB_QUESTION_TYPE = 14;
        int SUB_QUESTION_POSITION = 15;
        int SUB_QUESTION_POSITION_LABEL = 16;

        int SUB_QUESTION_IS_VALIDATED = 17;
        int SUB_QUESTION_NB_NEUTRAL_ANSWER = 18;
        int SUB_QUESTION_NB_RIGHT_ANSWER = 19;
        int SUB_QUESTION_NB_WRONG_ANSWER = 20;
        int SUB_QUESTION_USER_INPUT_ANSWER = 21;

        int SUB_QUESTION_MEDIA_ID = 22;
        int SUB_QUESTION_MEDIA_NAME = 23;
        int SUB_QUESTION_MEDIA_URL = 24;
        int SUB_QUESTION_MEDIA_TYPE = 25;

        /**
         * Answer columns run from 26 to 31, followed by the user's input and choice for that
         * answer at 32 and 33.
         */
        int ANSWER_ID = 26;
        int ANSWER_CONTENT = 27;
        int ANSWER_VALID_ANSWER = 28;
        int ANSWER_POSITION = 29;
        int ANSWER_POSITION_LABEL = 30;
        int ANSWER_HOLE_INDEX = 31;

        int ANSWER_USER_INPUT = 32;
        int ANSWER_IS_CHOOSEN = 33;

        int ANSWER_MEDIA_POSITION = 34;
        int ANSWER_MEDIA_POSITION_LABEL = 35;

        int ANSWER_MEDIA_ID = 36;
        int ANSWER_MEDIA_NAME = 37;
        int ANSWER_MEDIA_URL = 38;
        int ANSWER_MEDIA_TYPE = 39;

        /**
         * Elapsed time and display type sit at the end of COLS, after the answer-media group, not
         * beside the other user_question column at 4.
         */
        int ELAPSED_TIME = 40;
        int SUB_QUESTION_DISPLAY_TYPE = 41;
    }


}
