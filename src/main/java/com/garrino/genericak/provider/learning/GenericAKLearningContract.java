/*
 * Adds this app's content authority, extra URI builders and column names on top of the shared
 * learning contract. initAuthority fills the inherited static authority, base URI and vendor name,
 * so it has to run before anything builds URIs; the provider calls it first in onCreate.
 */
package com.garrino.genericak.provider.learning;

import android.content.Context;
import android.net.Uri;

import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class GenericAKLearningContract extends LearningContract{
    // Debugging
    private static final String TAG = GenericAKLearningContract.class.getSimpleName();
    public static final String PATH_STATS = "stats";
    public static final String PATH_AVERAGE_CATEGORY = "averageCategory";

    public static void initAuthority(Context context) {
        String authority = context.getResources().getString(R.string.authority);

        if (authority.isEmpty()) {
            throw new RuntimeException("You must define authority in strings/authority");
        }
        CONTENT_AUTHORITY = authority;

        BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
        VENDOR_NAME = "/vnd." + context.getPackageName() + ".learning";
    }

    public static class GAKGeneratedQuizTable  extends LearningContract.GeneratedQuizTable{
        /**
         * Fewest questions first, with ties broken by ascending id.
         */
        public static final String DEFAULT_NB_QUESTION_SORT = "generated_quiz.nb_question, generated_quiz.id ASC";
    }

    public static class QuizTable extends LearningContract.QuizTable {
        /**
         * Yields the quiz URI plus user_quiz/stats; the provider's matcher registers
         * quiz/user_quiz/stats and quiz/user_quiz/averageCategory for these two shapes.
         */
        public static Uri buildUserQuizStatsUri() {
            return CONTENT_URI.buildUpon().appendPath("user_quiz").appendPath(PATH_STATS).build();
        }
        public static Uri buildUserQuizByCategoryStatsUri() {
            return CONTENT_URI.buildUpon().appendPath("user_quiz").appendPath(PATH_AVERAGE_CATEGORY).build();
        }
    }

    public static class QuestionTable extends LearningContract.QuestionTable {
        public static final String PARAMS_ID_CATEGORY = "idCategory";
        /**
         * For 5, 10 and 3 this gives .../5/question?nbQuestion=10&idCategory=3. Because idCategory
         * is always set, the provider takes its random per-category question path for these URIs.
         */
        public static Uri buildQuestionUriWithGeneratedQuizIdAndCategoryId(int generatedQuizId,int nbQuestionToSelect,int categoryId) {
            Uri.Builder uriBuilder = GeneratedQuizTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(generatedQuizId)).appendPath("question");
            uriBuilder.appendQueryParameter("nbQuestion",String.valueOf(nbQuestionToSelect));
            uriBuilder.appendQueryParameter(PARAMS_ID_CATEGORY,String.valueOf(categoryId));
            return uriBuilder.build();
        }

        /**
         * Null when idCategory is absent, which makes the provider fall back to the inherited
         * question query.
         */
        public static String getCategoryIdQuestion(Uri uri) {
            return uri.getQueryParameter(PARAMS_ID_CATEGORY);
        }
    }

    protected interface UserColumns {
        String PROGRESS = "progress";
    }
    public static class UserTable extends LearningContract.UserTable implements UserColumns {
    }
    public interface Alias {
        String NB_QUIZ_ENDED = "nb_quiz_ended";
        String NB_QUIZ_TOTAL = "nb_quiz_total";
    }

}
