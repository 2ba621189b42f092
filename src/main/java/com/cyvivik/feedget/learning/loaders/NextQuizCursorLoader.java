package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Loads the quiz that follows the given one in its category (one row at most). Columns read by
 * the end page: quiz id 0, type 3, start time 4, end time 5, user quiz id 10.
 */
public class NextQuizCursorLoader extends CursorLoader {

    public NextQuizCursorLoader(Context context, int categoryId, int quizId) {
        // The provider limits the result to one row and gives no order of its own.
        super(context, LearningContract.QuizTable.buildQuizUriWithCategoryIdAndPreviousQuizId(categoryId, quizId),
                PROJ.COLS, null, null, "category_quiz.position ASC");
    }

    public interface PROJ {
        String[] COLS = {"quiz.id AS _id", /*0*/
                "quiz.name", /*1*/
                "quiz.pass_mark", /*2*/
                "quiz.type", /*3*/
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
