/*
 * Serves the learning content provider for this app. onCreate sets the authority, obtains the
 * shared database and builds the URI matcher. Query selection then flows through
 * buildSelectSelection, which picks a SelectBuilder by match code. The code adds two statistics
 * endpoints on user_quiz, and a category listing and single-category lookup that join user
 * progress, media and ended quizzes. It also adds a random question draw limited to one category;
 * every other code goes to the inherited provider. The builders here only describe tables, joins,
 * filters, grouping, ordering and limits; none of the code here runs SQL itself.
 */
package com.garrino.genericak.provider.learning;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvivik.feedget.databaseutils.Join;
import com.cyvivik.feedget.databaseutils.SelectBuilder;
import com.cyvivik.feedget.databaseutils.Table;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.provider.LearningProvider;

public class GenericAKLearningProvider extends LearningProvider {
    // Debugging
    private static final String TAG = GenericAKLearningProvider.class.getSimpleName();

    // UriMatcher IDs
    protected static final int USER_QUIZ_AVERAGE_CATEGORY = 296;
    /**
     * Both codes must differ from every code the inherited matcher registers, since match returns
     * a single code and buildSelectSelection switches on it.
     */
    protected static final int USER_QUIZ_STATS = 297;

    /**
     * Order matters: the authority must be set before the matcher is built from CONTENT_AUTHORITY.
     * Returning true tells Android the provider was created.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        GenericAKLearningContract.initAuthority(context);
        mDatabase = GenericAKLearningDatabase.getInstance(context, GenericAKLearningDatabase.DATABASE_LEARNING_VERSION,GenericAKUserLearningDatabase.DATABASE_VERSION);

        sUriMatcher = buildUriMatcher(GenericAKLearningContract.CONTENT_AUTHORITY);

        return true;
    }

    /**
     * Only the stats endpoint gets an explicit type, the quiz table's content type;
     * averageCategory and all other codes use the inherited mapping.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch ( sUriMatcher.match(uri) ){
            case USER_QUIZ_STATS :
                type = LearningContract.QuizTable.CONTENT_TYPE;
                break;
            default:
                type = super.getType(uri);
                break;
        }
        return type;
    }

    /**
     * Extends the inherited matcher instead of replacing it, so the base paths keep matching.
     */
    @Override
    protected UriMatcher buildUriMatcher(String authority) {
        UriMatcher matcher = super.buildUriMatcher(authority);
        matcher.addURI(authority, "quiz/user_quiz/stats", USER_QUIZ_STATS);
        matcher.addURI(authority, "quiz/user_quiz/averageCategory", USER_QUIZ_AVERAGE_CATEGORY);
        return matcher;
    }

    /**
     * Every branch replaces the fresh builder. GENERATED_QUIZ_QUESTION_LIST is handled here only
     * when the URI carries an idCategory parameter; otherwise it goes to the inherited selection.
     */
    @Override
    protected SelectBuilder buildSelectSelection(Uri uri,int match) {
        SelectBuilder builder = new SelectBuilder();

        switch (match){
            // categories
            case CATEGORIES:
                builder = updateCategoriesSelection(uri,builder);
                break;
            case USER_QUIZ_STATS:
                builder = selectUserQuizStats(uri,builder);
                break;
            case USER_QUIZ_AVERAGE_CATEGORY:
                builder = selectUserQuizAverageCategory(uri,builder);
                break;
            // questions of a generated quiz
            case GENERATED_QUIZ_QUESTION_LIST:
                String categoryId = GenericAKLearningContract.QuestionTable.getCategoryIdQuestion(uri);
                if (categoryId != null) {
                    builder = selectQuestionGeneratedQuizNbQuestionByCategoryId(uri,builder,categoryId);
                } else {
                    builder = super.buildSelectSelection(uri,match);
                }
                break;
            default:
                builder = super.buildSelectSelection(uri,match);
                break;
        }
        return builder;
    }

    /**
     * Lists the child categories of parentId, one row per category after the final GROUP BY. The
     * user's category row, one media and ended-quiz markers are joined on. An optional level
     * filter keeps categories that have a quiz at that level, or whose parent has one.
     */
    protected SelectBuilder updateCategoriesSelection(Uri uri, SelectBuilder builder) {
        String parentId = GenericAKLearningContract.CategoryTable.getParentId(uri);
        String levelId = GenericAKLearningContract.CategoryTable.getLevelId(uri);

        // Categories JOIN the current user's categories JOIN one media per category JOIN Media JOIN CategoryQuiz JOIN ended UserQuiz
        SelectBuilder userCategoryBuilder = new SelectBuilder().table(new Table("user_category")).mapTo("user_category");
        // Filters the user_category subquery on user_fk_id before the LEFT JOIN, so the filter
        // cannot drop categories. Categories without a matching row keep NULL user columns.
        addUserClause(userCategoryBuilder, "user_category.user_fk_id");
        Join categoryJoinUserCategory = new Join(
                new Table("category"),
                Join.JoinType.LEFT_JOIN,
                userCategoryBuilder,
                "category.id=user_category.category_fk_id");

        // JOIN
        SelectBuilder temporaryCategoryMediaSelectBuilder = new SelectBuilder().table(new Table("category_media")).mapTo("temp_category_media")
                .orderBy("category_media.position DESC");
        // Grouping by category_fk_id leaves at most one category_media row per category, so the
        // media join cannot multiply category rows.
        SelectBuilder categoryMediaSelectBuilder = new SelectBuilder().table(temporaryCategoryMediaSelectBuilder).mapTo("category_media")
                .groupBy("temp_category_media.category_fk_id");
        Join joinCategoryMedia = new Join(
                categoryJoinUserCategory,
                Join.JoinType.LEFT_JOIN,
                categoryMediaSelectBuilder,
                "category.id=category_media.category_fk_id");


        // JOIN
        Join joinMedia = new Join(
                joinCategoryMedia,
                Join.JoinType.LEFT_JOIN,
                new Table("media"),
                "category_media.media_fk_id=media.id");

        // JOIN
        Join quizJoinCategoryQuiz = new Join(
                joinMedia,
                Join.JoinType.LEFT_JOIN,
                new Table("category_quiz"),
                "category_quiz.category_fk_id= category.id");

        // JOIN
        SelectBuilder temporaryUserQuizSelectBuilder = new SelectBuilder().table(new Table("user_quiz","temp_user_quiz"))
                .addColumn("temp_user_quiz.quiz_fk_id")
                .mapTo("user_quiz")
                .where("temp_user_quiz.end_time NOT NULL")
                .groupBy("temp_user_quiz.quiz_fk_id");
        // The subquery holds each quiz id that has at least one attempt with an end time, once. A
        // non-NULL user_quiz.quiz_fk_id therefore marks an ended quiz, and repeated attempts do
        // not multiply rows.
        Join joinUserQuiz = new Join(
                quizJoinCategoryQuiz,
                Join.JoinType.LEFT_JOIN,
                temporaryUserQuizSelectBuilder,
                "user_quiz.quiz_fk_id=category_quiz.quiz_fk_id");

        // category_quiz rows still multiply each category, so GROUP BY category.id brings the
        // result back to one row per category.
        builder.table(joinUserQuiz)
                .where("category.parent_id=?", parentId)
                .groupBy("category.id");

        // isEmpty treats null and the empty string alike, so either skips the level filter.
        // levelId is passed twice, once per ? placeholder: the first subquery checks the
        // category's own quizzes, the second checks its parent's.
        if (!TextUtils.isEmpty(levelId)) {
            builder.where(" ( category.id" +
                    " IN (SELECT category_quiz.category_fk_id FROM quiz" +
                    " LEFT JOIN category_quiz ON category_quiz.quiz_fk_id = quiz.id" +
                    " WHERE level = ?)" +
                    " OR category.parent_id" +
                    " IN (SELECT category_quiz.category_fk_id FROM quiz" +
                    " LEFT JOIN category_quiz ON category_quiz.quiz_fk_id = quiz.id" +
                    " WHERE level = ?))", levelId, levelId);

        }
        return builder;
    }

    /**
     * Selects ended attempts of one kind: rows with an end time and, for a generated-quiz URI, a
     * generated quiz id, otherwise a regular quiz id. They are grouped by user_quiz_id. The column
     * name is one of two literals and never comes from the URI.
     */
    private SelectBuilder selectUserQuizStats(Uri uri, SelectBuilder builder) {
        String column;

        if(GenericAKLearningContract.QuizTable.isGeneratedQuizUri(uri)) {
            column = "generated_quiz_fk_id";
        } else {
            column = "quiz_fk_id";
        }

        builder.table(new Table("user_quiz"))
                .where("end_time NOT NULL AND " + column + " NOT NULL")
                .groupBy("user_quiz_id");

        return builder;
    }

    /**
     * Builds per-category rows over quizzes linked to categories and their attempts. end_time > 0
     * is NULL where the LEFT JOIN found no attempt. Unattempted quizzes therefore drop out, and a
     * category with no attempted quiz gets no row.
     */
    private SelectBuilder selectUserQuizAverageCategory(Uri uri, SelectBuilder builder) {
        Table categoryQuizSelection = new Table("category_quiz");

        Join joinWithUserQuiz = new Join(
                categoryQuizSelection,
                Join.JoinType.LEFT_JOIN,
                new Table("user_quiz"),
                "user_quiz.quiz_fk_id=category_quiz.quiz_fk_id");

        Join joinWithQuiz = new Join(
                joinWithUserQuiz,
                Join.JoinType.LEFT_JOIN,
                new Table("quiz"),
                "quiz.id=category_quiz.quiz_fk_id");

        Join joinWithCategory = new Join(
                joinWithQuiz,
                Join.JoinType.LEFT_JOIN,
                new Table("category"),
                "category_quiz.category_fk_id=category.id");

        builder.table(joinWithCategory);
        builder.where("end_time > 0 ")
                .groupBy("category.id");

        return builder;
    }

    /**
     * Draws up to nbQuestion random quiz_question rows from the quizzes linked to the category.
     * For example, category 3 with nbQuestion 10 yields at most 10 questions in random order. The
     * inner JOIN drops questions of quizzes outside the category.
     */
    private SelectBuilder selectQuestionGeneratedQuizNbQuestionByCategoryId(Uri uri, SelectBuilder builder,String categoryId) {
        String nbQuestionToSelect = GenericAKLearningContract.QuestionTable.getNbQuestionToSelect(uri);
        //Join category_quiz with quiz_question
        SelectBuilder quizIdByCategoryIdSelectBuilder = new SelectBuilder().table(new Table("category_quiz"))
                .addColumn("quiz_fk_id").mapTo("category_quiz")
                .where("category_fk_id=?", categoryId);
        Join joinAllQuizQuestionByCategoryId = new Join(
                new Table("quiz_question"),
                Join.JoinType.JOIN,
                quizIdByCategoryIdSelectBuilder,
                "category_quiz.quiz_fk_id=quiz_question.quiz_fk_id");

        return builder.table(joinAllQuizQuestionByCategoryId).limit(nbQuestionToSelect).orderBy("random()");
    }

    /**
     * Uses the same join chain as the category listing but is filtered to one category.id.
     * Grouping by category_quiz.category_fk_id gives a single row. A category with no linked quiz
     * still yields one row, since all its rows share a NULL key.
     */
    @Override
    protected SelectBuilder buildSelectCategoryId(Uri uri, SelectBuilder builder) {
        String categoryId = GenericAKLearningContract.CategoryTable.getCategoryId(uri);

        // Categories JOIN the current user's categories JOIN one media per category JOIN Media JOIN CategoryQuiz JOIN ended UserQuiz
        SelectBuilder userCategoryBuilder = new SelectBuilder().table(new Table("user_category")).mapTo("user_category");
        addUserClause(userCategoryBuilder, "user_category.user_fk_id");
        Join categoryJoinUserCategory = new Join(
                new Table("category"),
                Join.JoinType.LEFT_JOIN,
                userCategoryBuilder,
                "category.id=user_category.category_fk_id");

        // JOIN
        SelectBuilder temporaryCategoryMediaSelectBuilder = new SelectBuilder().table(new Table("category_media")).mapTo("temp_category_media")
                .orderBy("category_media.position DESC");
        SelectBuilder categoryMediaSelectBuilder = new SelectBuilder().table(temporaryCategoryMediaSelectBuilder).mapTo("category_media")
                .groupBy("temp_category_media.category_fk_id");
        Join joinCategoryMedia = new Join(
                categoryJoinUserCategory,
                Join.JoinType.LEFT_JOIN,
                categoryMediaSelectBuilder,
                "category.id=category_media.category_fk_id");


        // JOIN
        Join joinMedia = new Join(
                joinCategoryMedia,
                Join.JoinType.LEFT_JOIN,
                new Table("media"),
                "category_media.media_fk_id=media.id");

        // JOIN
        Join quizJoinCategoryQuiz = new Join(
                joinMedia,
                Join.JoinType.LEFT_JOIN,
                new Table("category_quiz"),
                "category_quiz.category_fk_id= category.id");

        // JOIN
        SelectBuilder temporaryUserQuizSelectBuilder = new SelectBuilder().table(new Table("user_quiz","temp_user_quiz"))
                .addColumn("temp_user_quiz.quiz_fk_id")
                .mapTo("user_quiz")
                .where("temp_user_quiz.end_time NOT NULL")
                .groupBy("temp_user_quiz.quiz_fk_id");
        Join joinUserQuiz = new Join(
                quizJoinCategoryQuiz,
                Join.JoinType.LEFT_JOIN,
                temporaryUserQuizSelectBuilder,
                "user_quiz.quiz_fk_id=category_quiz.quiz_fk_id");

        builder.table(joinUserQuiz)
                .where("category.id=?", categoryId)
                .groupBy("category_quiz.category_fk_id");
        return builder;
    }


}
