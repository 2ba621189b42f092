package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Loads the generated quiz that follows the given one (one row at most), with the column indices
 * of {@link NextQuizCursorLoader.PROJ}.
 */
public class NextGeneratedQuizCursorLoader extends CursorLoader {

    public NextGeneratedQuizCursorLoader(Context context, int generatedQuizId) {
        // The uri matcher needs a category segment; generated quizzes ignore it.
        super(context, LearningContract.QuizTable.makeGeneratedQuiz(LearningContract.QuizTable.buildQuizUriWithCategoryIdAndPreviousQuizId(0, generatedQuizId)),
                PROJ.COLS, null, null, "generated_quiz.id ASC");
    }

    public interface PROJ {
        String[] COLS = {"generated_quiz.id AS _id", /*0*/
                "generated_quiz.name", /*1*/
                "generated_quiz.pass_mark", /*2*/
                "generated_quiz.type", /*3*/
                "user_quiz.start_time", /*4*/
                "user_quiz.end_time", /*5*/
                "user_quiz.length", /*6*/
                "user_quiz.current_question_index", /*7*/
                "user_quiz.current_mark", /*8*/
                "user_quiz.best_mark", /*9*/
                "user_quiz.user_quiz_id" /*10*/
        };
    }
}
