/*
 * Builds the implicit ACTION_VIEW intents that open the learning screens: category lists, single
 * lessons, lesson lists, quiz lists and single quizzes, in regular and generated forms. Every
 * builder adds the same custom category and sets a content URI from LearningContract that names
 * the target, and none sets a component, so Android picks the screen by matching the action, the
 * category and the URI. Ids and mode constants from LessonListActivity and QuizListActivity go in
 * extras next to the URI, telling the receiving screen which path opened it. The methods share no
 * state and can be called in any order.
 */
package com.cyvivik.feedget.learning.utils;

import android.content.Intent;
import android.net.Uri;

import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.ui.LessonListActivity;
import com.cyvivik.feedget.learning.ui.QuizListActivity;

public class IntentUtils {

    /*
        ENTRY POINTS
     */

    public static final String CATEGORY_INTENT_LEARNING = "android.learning.intent";

    /**
     * Intent to display the category list
     */
    public static Intent getCategoryListIntent(int parentId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Android resolves an implicit intent only to a filter that lists every category on it, so
        // each target activity must declare this category. Every builder here adds it.
        intent.addCategory(CATEGORY_INTENT_LEARNING);
        // The parent id travels only inside the URI. No extra is added, so the receiving screen
        // has to read it from the intent data.
        intent.setData(LearningContract.CategoryTable.buildCategoryUriWithParentId(parentId));
        return intent;
    }

    /**
     * Intent to display a specific lesson
     */

    public static Intent getLessonIntent(int categoryId, int lessonId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(CATEGORY_INTENT_LEARNING);
        intent.setData(LearningContract.LessonTable.buildLessonUriWithId(lessonId));
        // The lesson URI carries only the lesson id, so the category id goes in an extra.
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        return intent;
    }
    /**
     * Intent to make lesson list screen intent
     */
    public static Intent getLessonListIntentWithCategoryId(int categoryId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(CATEGORY_INTENT_LEARNING);
        // Unlike the quiz variant, this sets no mode extra and no category extra. The category id
        // exists only in the URI.
        intent.setData(LearningContract.LessonTable.buildLessonListUriWithCategoryId(categoryId));
        return intent;
    }

    /**
     * Intent to make lesson list screen intent with quiz id
     */
    public static Intent getLessonListIntentWithQuizId(int categoryId, int quizId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(CATEGORY_INTENT_LEARNING);
        intent.setData(LearningContract.LessonTable.buildLessonListUriWithQuizId(quizId));
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        // The URI is keyed by quiz id, so the category id and MODE_QUIZ are sent as extras to tell
        // the lesson list how it was reached.
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_LESSON_MODE", LessonListActivity.MODE_QUIZ);
        return intent;
    }

    /**
     * Intent to make lesson list screen intent with level id
     */
    public static Intent getLessonListIntentWithLevelId(int levelId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(CATEGORY_INTENT_LEARNING);
        // EXTRA_LESSON_MODE is 2 for the level entry point and 3 for the quiz one.
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_LESSON_MODE", LessonListActivity.MODE_LEVEL);
        // The level id is sent both as an extra and in the URI built on the next line. Setting
        // extras before the data has no effect on the result.
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_LEVEL_ID", levelId);
        intent.setData(LearningContract.LessonTable.buildLessonListUriWithLevelId(levelId));
        return intent;
    }


    /**
     * Intent to display the list of all quiz linked to a category
     */
    public static Intent getQuizListIntentWithCategoryId(int categoryId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(CATEGORY_INTENT_LEARNING);
        intent.setData(LearningContract.QuizTable.buildQuizListUriWithCategoryId(categoryId));
        // Only the mode is added as an extra. The category id is carried by the URI alone.
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", QuizListActivity.MODE_CATEGORY);
        return intent;
    }

    /**
     * Intent to quiz list screen intent with lesson id
     */
    public static Intent getQuizListIntentWithLessonId(int lessonId, int categoryId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(CATEGORY_INTENT_LEARNING);

        intent.setData(LearningContract.QuizTable.buildQuizListUriWithLessonId(lessonId));
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        // The URI is keyed by lesson id, so the category id rides in an extra together with
        // MODE_LESSON.
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", QuizListActivity.MODE_LESSON);
        return intent;
    }

    /**
     * Intent to quiz list screen intent with level id
     */
    public static Intent getQuizListIntentWithLevelId(int levelId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(CATEGORY_INTENT_LEARNING);

        intent.setData(LearningContract.QuizTable.buildQuizListUriWithLevelId(levelId));

        // As in the lesson-list level builder, the level id appears in both the URI and an extra.
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_LEVEL_ID", levelId);
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", QuizListActivity.MODE_LEVEL);
        return intent;
    }

    /**
     * Takes the plain quiz list URI and passes it through makeGeneratedQuiz to get the data URI.
     * No extras are set, so the receiving screen gets no list mode.
     */
    public static Intent getGeneratedQuizListIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(CATEGORY_INTENT_LEARNING);
        Uri quizListUri = LearningContract.QuizTable.buildQuizListUri();
        Uri quizListGeneratedUri = LearningContract.QuizTable.makeGeneratedQuiz(quizListUri);
        intent.setData(quizListGeneratedUri);
        return intent;
    }


    /*
        ENTRY POINTS END
     */

    /*
        QUIZ LIST TO DETAILS
     */

    /**
     * Intent to display a specific quiz
     */
    public static Intent getQuizDetailIntent(int categoryId, int idQuiz, int quizMode, boolean isCategoryWithExplanation) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(CATEGORY_INTENT_LEARNING);
        intent.setData(LearningContract.QuizTable.buildQuizUriWithId(idQuiz));
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        // quizMode is passed through unchanged under the same key that the quiz list builders use
        // for their list mode.
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", quizMode);
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_CATEGORY_WITH_EXPLANATION", isCategoryWithExplanation);
        return intent;
    }

    /**
     * Intent to display a specific quiz of a user quiz
     */
    public static Intent getQuizDetailIntent(int categoryId, int idQuiz,int userQuizId, int quizMode, boolean isCategoryWithExplanation) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(CATEGORY_INTENT_LEARNING);
        // Same extras as the single-id overload. The user quiz id goes only into the URI, through
        // the two-argument buildQuizUriWithId.
        intent.setData(LearningContract.QuizTable.buildQuizUriWithId(idQuiz,userQuizId));
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", quizMode);
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_CATEGORY_WITH_EXPLANATION", isCategoryWithExplanation);
        return intent;
    }

    /**
     * Intent to display a specific generated quiz
     */
    public static Intent getGeneratedQuizDetailIntent(int categoryId, int idQuiz, boolean isCategoryWithExplanation) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(CATEGORY_INTENT_LEARNING);
        Uri quizUri = LearningContract.QuizTable.buildQuizUriWithId(idQuiz);
        // The plain quiz URI is built first and then turned into its generated form. Unlike the
        // regular detail builders, no quiz list mode extra is added.
        Uri quizGeneratedUri = LearningContract.QuizTable.makeGeneratedQuiz(quizUri);
        intent.setData(quizGeneratedUri);
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_CATEGORY_WITH_EXPLANATION", isCategoryWithExplanation);
        return intent;
    }

    /**
     * Intent to display a specific generated quiz of a user quiz
     */
    public static Intent getGeneratedQuizDetailIntent(int categoryId, int idQuiz, int userQuizId, boolean isCategoryWithExplanation) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(CATEGORY_INTENT_LEARNING);
        Uri quizUri = LearningContract.QuizTable.buildQuizUriWithId(idQuiz, userQuizId);
        // Same path as the single-id generated builder, but it starts from the URI that also
        // carries the user quiz id.
        Uri quizGeneratedUri = LearningContract.QuizTable.makeGeneratedQuiz(quizUri);
        intent.setData(quizGeneratedUri);
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_CATEGORY_WITH_EXPLANATION", isCategoryWithExplanation);
        return intent;
    }

    /*
        QUIZ LIST TO DETAILS END
     */


}
