/*
 * Loads one quiz, optionally for a given user quiz, through the object cursor loader with
 * Quiz.FACTORY, reading columns by the indexes in PROJ_DETAIL. The columns hold quiz details, the
 * user's progress and marks, and each question's position, id, title, level and elapsed time. Rows
 * are sorted by quiz question position.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.net.Uri;

import com.cyvivik.feedget.learning.model.CursorCreator;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class QuizCursorLoader extends ObjectCursorLoader<Quiz> {

    /**
     * Delegates with -1 in place of a user-quiz id.
     */
    public QuizCursorLoader(Context context, int idQuiz) {
        this(context, idQuiz, -1);
    }

    /**
     * Rows sort by quiz_question.position, so the question columns come in ascending position
     * order.
     */
    public QuizCursorLoader(Context context, int idQuiz, int idUserQuiz) {
        super(context, LearningContract.QuizTable.buildQuizUriWithId(idQuiz,
                idUserQuiz), PROJ_DETAIL.COLS, null, null,
                "quiz_question.position ASC", Quiz.FACTORY);
    }

    /**
     * For subclasses that supply their own query; rows are still built by Quiz.FACTORY.
     */
    protected QuizCursorLoader(Context context, Uri uri, String[] projection,
                               String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder,
                Quiz.FACTORY);

    }

    /**
     * Also lets a subclass replace the factory.
     */
    protected QuizCursorLoader(Context context, Uri uri, String[] projection,
                               String selection, String[] selectionArgs, String sortOrder,
                               CursorCreator<Quiz> factory) {
        super(context, uri, projection, selection, selectionArgs, sortOrder,
                factory);

    }

    public interface PROJ_DETAIL {
        /**
         * The inline markers give each column's index; the last entry, quiz.metadata, has no
         * marker and is index 20, matching METADATA.
         */
        String[] COLS = {"quiz.id AS _id", /*0*/
                "quiz.name", /*1*/
                "quiz.pass_mark", /*2*/
                "quiz.type", /*3*/
                "user_quiz.user_quiz_id", /*4*/
                "user_quiz.start_time", /*5*/
                "user_quiz.end_time", /*6*/
                "user_quiz.length", /*7*/
                "user_quiz.current_question_index", /*8*/
                "user_quiz.current_mark", /*9*/
                "user_quiz.best_mark", /*10*/
                "quiz.total_mark", /*11*/
                "quiz_question.position", /*12*/
                "quiz_question.position_label", /*13*/
                "question.id", /*14*/
                "question.title", /*15*/
                "question.level", /*16*/
                "user_question.elapsed_time", /*17*/
                "quiz.nb_question", /*18*/
                "quiz.level", /*19*/
                "quiz.metadata"


        };
        int ID = 0;
        int NAME = 1;
        int PASS_MARK = 2;
        int TYPE = 3;
        int USER_QUIZ_ID = 4;
        int START_TIME = 5;
        int END_TIME = 6;
        int LENGTH = 7;
        int CURRENT_QUESTION_INDEX = 8;
        int CURRENT_MARK = 9;
        int BEST_MARK = 10;
        int TOTAL_MARK = 11;
        /**
         * Indexes 12 to 17 describe a question of the quiz, and 18 to 20 return to quiz-level
         * columns.
         */
        int QUESTION_POSITION = 12;
        int QUESTION_POSITION_LABEL = 13;
        int QUESTION_ID = 14;
        int QUESTION_TITLE = 15;
        int QUESTION_LEVEL = 16;
        int QUESTION_ELAPSED_TIME = 17;
        int NB_QUESTION = 18;
        int LEVEL = 19;
        int METADATA = 20;

    }


}
