/*
 * Builds a quiz loader whose uri is a generated quiz read for one user quiz. It keeps
 * Quiz.FACTORY, so the projection must keep the indices the factory reads.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;

import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Loads one generated quiz with the questions drawn for one user quiz. The columns keep the
 * indices of {@link QuizCursorLoader.PROJ_DETAIL} read by Quiz.FACTORY.
 */
public class GeneratedQuizCursorLoader extends QuizCursorLoader {

    public GeneratedQuizCursorLoader(Context context, int generatedQuizId, int userQuizId) {
        // The uri is built from both ids and then marked as generated. Sorting by position returns
        // the question rows in quiz order.
        super(context, LearningContract.QuizTable.makeGeneratedQuiz(LearningContract.QuizTable.buildQuizUriWithId(generatedQuizId, userQuizId)),
                PROJ_DETAIL.COLS, null, null, "generated_quiz_question.position ASC", Quiz.FACTORY);
    }

    public interface PROJ_DETAIL {
        /**
         * Inserting a column shifts every later index that Quiz.FACTORY reads by number.
         */
        String[] COLS = {"generated_quiz.id AS _id", /*0*/
                "generated_quiz.name", /*1*/
                "generated_quiz.pass_mark", /*2*/
                "generated_quiz.type", /*3*/
                "user_quiz.user_quiz_id", /*4*/
                "user_quiz.start_time", /*5*/
                "user_quiz.end_time", /*6*/
                "user_quiz.length", /*7*/
                "user_quiz.current_question_index", /*8*/
                "user_quiz.current_mark", /*9*/
                "user_quiz.best_mark", /*10*/
                "generated_quiz.total_mark", /*11*/
                "generated_quiz_question.position", /*12*/
                "generated_quiz_question.position_label", /*13*/
                "question.id", /*14*/
                "question.title", /*15*/
                "question.level", /*16*/
                "user_question.elapsed_time", /*17*/
                "generated_quiz.nb_question" /*18*/
        };
    }
}
