/*
 * Serves the learning content and each user's progress through content URIs, turning every URI
 * into SQL run on one combined database. onCreate fetches the database and fills the static
 * sUriMatcher, so it must run before any other call; each request then matches its uri to a code
 * that picks a route. Reads pass through buildSelectSelection, whose builders join content tables
 * such as category, quiz, lesson and question with the current user's user_* progress rows. Writes
 * touch only per-user progress tables and the user table. Cursors are registered for change
 * notification, and writes notify their uri except on quiz-progress routes.
 */
package com.cyvivik.feedget.learning.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvivik.feedget.databaseutils.DeleteBuilder;
import com.cyvivik.feedget.databaseutils.EditRequestBuilder;
import com.cyvivik.feedget.databaseutils.ITable;
import com.cyvivik.feedget.databaseutils.Join;
import com.cyvivik.feedget.databaseutils.RequestBuilder;
import com.cyvivik.feedget.databaseutils.SelectBuilder;
import com.cyvivik.feedget.databaseutils.Table;
import com.cyvivik.feedget.databaseutils.UpdateBuilder;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.databases.LearningDatabase;
import com.cyvivik.feedget.learning.databases.UserLearningDatabase;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.provider.LearningContract.AnswerTable;
import com.cyvivik.feedget.learning.provider.LearningContract.CategoryTable;
import com.cyvivik.feedget.learning.provider.LearningContract.ExplanationTable;
import com.cyvivik.feedget.learning.provider.LearningContract.GeneratedQuizQuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.GeneratedQuizTable;
import com.cyvivik.feedget.learning.provider.LearningContract.LessonTable;
import com.cyvivik.feedget.learning.provider.LearningContract.MediaTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuizTable;
import com.cyvivik.feedget.learning.provider.LearningContract.SubQuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.UserTable;

import java.util.ArrayList;

public class LearningProvider extends ContentProvider {

    private static final String TAG = LearningProvider.class.getSimpleName();

    /**
     * Set once in onCreate; every read and write, whatever its uri, goes through the combined
     * readable or writable handle this object returns.
     */
    protected LearningDatabase mDatabase;

    protected static final boolean DEBUG_MODE = false;

    /**
     * Codes that sUriMatcher returns for each registered path. They are used as switch case
     * labels, so two equal values would stop the class from compiling; the numbers carry no other
     * meaning, e.g. LESSON is 1000 while LESSON_ID is 302.
     */
    protected static final int CATEGORIES = 100;
    protected static final int CATEGORIES_ID = 101;
    protected static final int CATEGORIES_ID_EXPLANTATION = 102;

    /**
     * QUIZ_ID_NEXT_QUIZ is registered under the category path (category/#/quiz/#), not under quiz,
     * because the next regular quiz is looked up by its position inside a category.
     */
    protected static final int QUIZ = 202;
    protected static final int QUIZ_ID = 203;
    protected static final int QUIZ_ID_NEXT_QUIZ = 206;

    /**
     * Attempt routes: quiz/#/user_quiz covers all of the user's attempts at one quiz,
     * quiz/#/user_quiz/# a single attempt by its user_quiz_id.
     */
    protected static final int USER_QUIZ = 204;
    protected static final int USER_QUIZ_ID = 205;

    /**
     * Quiz lists scoped to a category or a lesson; both throw when read with a generated quiz uri.
     */
    protected static final int CATEGORIES_ID_QUIZ = 200;
    protected static final int LESSON_ID_QUIZ = 201;

    protected static final int LESSON = 1000;
    protected static final int LESSON_ID = 302;

    protected static final int CATEGORIES_ID_LESSON = 300;
    protected static final int QUIZ_ID_LESSON = 301;

    protected static final int USER = 400;
    protected static final int USER_ID = 401;

    /**
     * Both generated_quiz routes carry the generated quiz id; GENERATED_QUIZ_QUESTION adds a
     * second numeric segment, read back as the user quiz id, and addresses the questions drawn for
     * one attempt.
     */
    protected static final int GENERATED_QUIZ_QUESTION = 500;
    protected static final int GENERATED_QUIZ_QUESTION_LIST = 501;

    protected static final int QUESTION_ID = 600;
    protected static final int QUIZ_QUESTION = 602;
    protected static final int QUESTION_ID_EXPLANATION = 601;

    protected static final int SUB_QUESTION_ID = 701;
    protected static final int SUB_QUESTION_ID_EXPLANATION = 702;

    protected static final int ANSWER = 800;
    protected static final int ANSWER_ID = 801;

    /**
     * Media routes: CATEGORY_MEDIA and QUIZ_MEDIA list media reachable from any category or any
     * regular quiz, QUIZ_ID_MEDIA those of one quiz, MEDIA_ID one row and MEDIAS all media except
     * the VideoURL type.
     */
    protected static final int QUIZ_MEDIA = 901;
    protected static final int QUIZ_ID_MEDIA = 902;
    protected static final int CATEGORY_MEDIA = 900;
    protected static final int MEDIA_ID = 903;
    protected static final int MEDIAS = 904;

    /**
     * Static, so all instances share it; each onCreate replaces it with a matcher built for
     * LearningContract.CONTENT_AUTHORITY, and every request method calls match on it, so none may
     * run before onCreate.
     */
    protected static UriMatcher sUriMatcher;

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        // getContext() is available here because the framework calls onCreate after attaching the
        // provider; the user database version is passed along to the shared database instance.
        mDatabase = LearningDatabase.getInstance(context, 6, UserLearningDatabase.DATABASE_VERSION);
        sUriMatcher = buildUriMatcher(LearningContract.CONTENT_AUTHORITY);
        // Returning true tells the framework the provider loaded successfully.
        return true;
    }

    /**
     * Build a simple {@link UriMatcher} that matches on the table path
     * definitions found in {@link LearningContract}.
     */
    protected UriMatcher buildUriMatcher(String authority) {
        // Paths that match nothing yield UriMatcher.NO_MATCH (-1); getType, insert and both
        // builder dispatchers send that to a default branch that throws
        // UnsupportedOperationException.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String _category = "category";
        // '#' matches exactly one all-digit segment, so category/12/quiz gives CATEGORIES_ID_QUIZ,
        // category/12/quiz/34 gives QUIZ_ID_NEXT_QUIZ, and category/abc matches nothing.
        matcher.addURI(authority, _category, CATEGORIES);
        matcher.addURI(authority, _category + "/#", CATEGORIES_ID);
        matcher.addURI(authority, _category + "/#/explanation", CATEGORIES_ID_EXPLANTATION);
        matcher.addURI(authority, _category + "/#/quiz", CATEGORIES_ID_QUIZ);
        matcher.addURI(authority, _category + "/#/quiz/#", QUIZ_ID_NEXT_QUIZ);
        matcher.addURI(authority, _category + "/#/lesson", CATEGORIES_ID_LESSON);

        final String _lesson = "lesson";
        matcher.addURI(authority, _lesson, LESSON);
        matcher.addURI(authority, _lesson + "/#", LESSON_ID);
        matcher.addURI(authority, _lesson + "/#/quiz", LESSON_ID_QUIZ);

        final String _quiz = "quiz";
        matcher.addURI(authority, _quiz, QUIZ);
        matcher.addURI(authority, _quiz + "/#", QUIZ_ID);
        // The generated variant of each quiz route uses the same path; the matcher cannot tell
        // them apart, and later code checks QuizTable.isGeneratedQuizUri on the uri instead.
        matcher.addURI(authority, _quiz + "/#/user_quiz", USER_QUIZ);
        matcher.addURI(authority, _quiz + "/#/user_quiz/#", USER_QUIZ_ID);
        matcher.addURI(authority, _quiz + "/#/lesson", QUIZ_ID_LESSON);

        final String _user = "user";
        matcher.addURI(authority, _user, USER);
        matcher.addURI(authority, _user + "/#", USER_ID);

        // Two numeric segments here against one below, so the segment count alone picks between
        // the single-attempt route and the question-list route.
        matcher.addURI(authority, "generated_quiz/#/#/question",
                       GENERATED_QUIZ_QUESTION);
        matcher.addURI(authority, "generated_quiz/#/question",
                       GENERATED_QUIZ_QUESTION_LIST);

        matcher.addURI(authority, "question/#", QUESTION_ID);
        matcher.addURI(authority, "question/#/explanation", QUESTION_ID_EXPLANATION);
        // quiz/#/question lists a quiz's questions; when read, they are joined with the attempt id
        // that QuizTable.getUserQuizIdFromParam takes from the uri.
        matcher.addURI(authority, _quiz + "/#/question", QUIZ_QUESTION);

        matcher.addURI(authority, "sub_question/#", SUB_QUESTION_ID);
        matcher.addURI(authority, "sub_question/#/explanation",
                       SUB_QUESTION_ID_EXPLANATION);

        matcher.addURI(authority, "answer", ANSWER);
        // A bare answer path has no numeric segment, yet its readers still take a sub-question and
        // an attempt from the uri through AnswerTable's getters.
        matcher.addURI(authority, "answer/#", ANSWER_ID);
        // Media
        matcher.addURI(authority, _category + "/media", CATEGORY_MEDIA);
        matcher.addURI(authority, _quiz + "/media", QUIZ_MEDIA);
        matcher.addURI(authority, _quiz + "/#/media", QUIZ_ID_MEDIA);
        matcher.addURI(authority, "media/#", MEDIA_ID);
        matcher.addURI(authority, "media", MEDIAS);
        return matcher;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        String type = null;
        switch (match) {
            case CATEGORIES:
                type = CategoryTable.CONTENT_TYPE;
                break;
            case GENERATED_QUIZ_QUESTION:
                type = GeneratedQuizQuestionTable.CONTENT_TYPE;
                break;
            case CATEGORIES_ID:
                type = CategoryTable.CONTENT_TYPE_ITEM;
                break;
            case CATEGORIES_ID_QUIZ:
            case LESSON_ID_QUIZ:
            case QUIZ:
            case USER_QUIZ:
                // The same codes serve regular and generated quizzes; the marker that
                // isGeneratedQuizUri checks on the uri switches the type to the generated quiz
                // table's.
                if (QuizTable.isGeneratedQuizUri(uri)) {
                    type = GeneratedQuizTable.CONTENT_TYPE;
                } else {
                    type = QuizTable.CONTENT_TYPE;
                }
                break;
            case CATEGORIES_ID_EXPLANTATION:
            case QUESTION_ID_EXPLANATION:
            case SUB_QUESTION_ID_EXPLANATION:
                type = ExplanationTable.CONTENT_TYPE;
                break;
            // QUIZ_ID_NEXT_QUIZ is read with a one-row limit, which is why it shares the item type
            // with the single quiz and single attempt routes.
            case QUIZ_ID:
            case QUIZ_ID_NEXT_QUIZ:
            case USER_QUIZ_ID:
                if (QuizTable.isGeneratedQuizUri(uri)) {
                    type = GeneratedQuizTable.CONTENT_TYPE_ITEM;
                } else {
                    type = QuizTable.CONTENT_TYPE_ITEM;
                }

                break;
            case CATEGORIES_ID_LESSON:
            case QUIZ_ID_LESSON:
            case LESSON:
                type = LessonTable.CONTENT_TYPE;
                break;
            case LESSON_ID:
                type = LessonTable.CONTENT_TYPE_ITEM;
                break;
            case USER:
                type = UserTable.CONTENT_TYPE;
                break;
            case USER_ID:
                type = UserTable.CONTENT_TYPE_ITEM;
                break;
            case QUESTION_ID:
                type = QuestionTable.CONTENT_TYPE_ITEM;
                break;
            // A regular quiz's question list and a generated quiz's drawn question list share
            // QuestionTable's list type.
            case QUIZ_QUESTION:
            case GENERATED_QUIZ_QUESTION_LIST:
                type = QuestionTable.CONTENT_TYPE;
                break;
            case SUB_QUESTION_ID:
                type = SubQuestionTable.CONTENT_TYPE_ITEM;
                break;
            case ANSWER_ID:
                type = AnswerTable.CONTENT_TYPE_ITEM;
                break;
            case ANSWER:
                type = AnswerTable.CONTENT_TYPE;
                break;
            case MEDIAS:
            case CATEGORY_MEDIA:
            case QUIZ_MEDIA:
            case QUIZ_ID_MEDIA:
                type = MediaTable.CONTENT_TYPE;
                break;
            case MEDIA_ID:
                type = MediaTable.CONTENT_TYPE_ITEM;
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return type;
    }

    /**
     * The uri is not consulted: every route reads the one database from getAllReadableDb.
     * applyBatch passes null into getWritableDatabase, so an override of these methods has to
     * accept a null uri.
     */
    public SQLiteDatabase getReadableDatabase(Uri uri) {
        return mDatabase.getAllReadableDb(getContext());
    }

    public SQLiteDatabase getWritableDatabase(Uri uri) {
        return mDatabase.getAllWritableDb(getContext());
    }

    /**
     * Builds the route's select first, then adds the caller's selection and arguments, projection
     * and sort order to that builder before running it on the readable database. Unmatched uris,
     * and the bare user route, throw from buildSelectSelection before any SQL runs.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final int match = sUriMatcher.match(uri);
        SQLiteDatabase db = getReadableDatabase(uri);
        SelectBuilder builder = buildSelectSelection(uri, match);
        Cursor retVal = builder.where(selection, selectionArgs).addColumns(projection)
                               .orderBy(sortOrder).select(db);
        retVal = manageNotificationUri(retVal, uri, match);
        return retVal;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = sUriMatcher.match(uri);
        SQLiteDatabase db = getWritableDatabase(uri);
        // The attempt, question, sub-question and answer cases set this to false, so recording
        // quiz progress does not notify observers of the insert uri; category, lesson, user and
        // generated-question inserts do notify it.
        boolean editContent = true;
        Uri uriResult;
        switch (match) {
            // Both QUIZ_ID and USER_QUIZ start a new attempt: a row in user_quiz for the quiz id
            // in the path.
            case QUIZ_ID:
            case USER_QUIZ: {
                String quizId = QuizTable.getQuizId(uri);
                String stringUserQuizId = QuizTable.getUserQuizIdFromParam(uri);
                if (!TextUtils.isEmpty(stringUserQuizId) && !"-1"
                        .equalsIgnoreCase(stringUserQuizId)) {
                }
                // Only one foreign key is filled here: generated_quiz_fk_id for generated quizzes,
                // quiz_fk_id otherwise.
                if (QuizTable.isGeneratedQuizUri(uri)) {
                    values.put("generated_quiz_fk_id", quizId);
                } else {
                    values.put("quiz_fk_id", quizId);
                }
                values.put("user_fk_id", getCurrentUserId());
                // insertOrThrow throws SQLException on a constraint failure instead of returning
                // -1, so the row id used for the result uri is a real one; it is narrowed to int,
                // and Integer.valueOf throws NumberFormatException if the quiz id is not an int.
                long userQuizId = db.insertOrThrow("user_quiz", null, values);
                uriResult = QuizTable
                        .buildUserQuizUriWithId(Integer.valueOf(quizId), (int) userQuizId);
                if (QuizTable.isGeneratedQuizUri(uri)) {
                    // The generated marker is put back on the built uri so later requests made
                    // with it take the generated-quiz branches again.
                    uriResult = QuizTable.makeGeneratedQuiz(uriResult);
                }
                editContent = false;
                break;
            }
            case CATEGORIES_ID: {
                String categoryId = CategoryTable.getCategoryId(uri);
                values.put("category_fk_id", categoryId);
                values.put("user_fk_id", getCurrentUserId());
                // CONFLICT_REPLACE deletes the existing row that breaks a unique constraint and
                // inserts this one, so saving category progress again replaces it rather than
                // failing.
                db.insertWithOnConflict("user_category", null, values,
                                        SQLiteDatabase.CONFLICT_REPLACE);
                uriResult = CategoryTable.buildCategoryUriWithId(Integer.valueOf(categoryId));
                break;
            }
            // Records one question drawn for one attempt of a generated quiz, keyed by both ids in
            // the path and by the current user.
            case GENERATED_QUIZ_QUESTION: {
                String generatedQuizId = GeneratedQuizQuestionTable
                        .getGeneratedQuizId(uri);
                String userQuizId = GeneratedQuizQuestionTable.getUserQuizId(uri);
                values.put("generated_quiz_fk_id", generatedQuizId);
                values.put("user_quiz_fk_id", userQuizId);
                values.put("user_fk_id", getCurrentUserId());
                db.insertOrThrow("generated_quiz_question", null, values);
                // The returned uri is built from the same two ids that were stored, not from the
                // new row id.
                uriResult = GeneratedQuizQuestionTable
                        .buildGeneratedQuizQuestionListUriWithGeneratedQuizId(Integer.valueOf(generatedQuizId), Integer.valueOf(userQuizId));
                break;
            }
            case LESSON_ID: {
                String lessonId = LessonTable.getLessonId(uri);
                values.put("lesson_fk_id", lessonId);
                values.put("user_fk_id", getCurrentUserId());
                db.insertWithOnConflict("user_lesson", null, values,
                                        SQLiteDatabase.CONFLICT_REPLACE);
                uriResult = LessonTable.buildLessonUriWithId(Integer.valueOf(lessonId));
                break;
            }
            // The path id is written as the row's _id; no user_fk_id is added because this row is
            // the user itself.
            case USER_ID: {
                String userId = UserTable.getUserId(uri);
                values.put("_id", userId);
                db.insertOrThrow("user", null, values);
                uriResult = UserTable.buildUserUriWithId(Integer.valueOf(userId));
                break;
            }
            // The attempt id comes from the uri as text and is stored as given, while the returned
            // uri uses convertUserQuizId; e.g. a null attempt id is stored as NULL and the
            // returned uri carries -1.
            case QUESTION_ID: {
                String questionId = QuestionTable.getQuestionId(uri);
                String userQuizIdStr = QuestionTable.getUserQuizId(uri);
                values.put("question_fk_id", questionId);
                values.put("user_fk_id", getCurrentUserId());
                values.put("user_quiz_fk_id", userQuizIdStr);
                db.insertOrThrow("user_question", null, values);

                int userQuizId = convertUserQuizId(userQuizIdStr);
                uriResult = QuestionTable.buildQuestionUriWithId(Integer.valueOf(questionId), userQuizId);
                editContent = false;
                break;
            }
            // Same flow as the question case, against user_sub_question; a changed choice for an
            // existing row goes through update(), whose SUB_QUESTION_ID branch targets the same
            // sub-question and attempt.
            case SUB_QUESTION_ID: {
                String subQuestionId = SubQuestionTable.getSubQuestionId(uri);
                String userQuizIdStr = SubQuestionTable.getUserQuizId(uri);
                values.put("sub_question_fk_id", subQuestionId);
                values.put("user_fk_id", getCurrentUserId());
                values.put("user_quiz_fk_id", userQuizIdStr);
                db.insertOrThrow("user_sub_question", null, values);
                int userQuizId = convertUserQuizId(userQuizIdStr);
                uriResult = SubQuestionTable.buildSubQuestionUriWithId(Integer.valueOf(subQuestionId), userQuizId);
                editContent = false;
                break;
            }
            // Each chosen answer becomes its own user_answer row for the attempt; clearing all
            // answers of an attempt goes through delete() on the ANSWER route.
            case ANSWER_ID: {
                String answerId = AnswerTable.getAnswerId(uri);
                String userQuizIdStr = AnswerTable.getUserQuizId(uri);
                values.put("answer_fk_id", answerId);
                values.put("user_fk_id", getCurrentUserId());
                values.put("user_quiz_fk_id", userQuizIdStr);
                db.insertOrThrow("user_answer", null, values);
                int userQuizId = convertUserQuizId(userQuizIdStr);
                uriResult = AnswerTable.buildAnswerUriWithId(Integer.valueOf(answerId), userQuizId);
                editContent = false;
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Notification follows the write, so observers that re-query see the new row.
        if (editContent) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return uriResult;
    }

    /**
     * Parses an attempt id for building result uris and returns -1 when it cannot: '42' gives 42,
     * while null, '', 'abc' or '3000000000' (beyond int range) all throw NumberFormatException
     * inside and give -1.
     */
    protected int convertUserQuizId(String userQuizIdStr) {
        int userQuizId = -1;
        try {
            userQuizId = Integer.valueOf(userQuizIdStr);
        } catch (NumberFormatException nfe) {
        }
        return userQuizId;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        SQLiteDatabase db = getWritableDatabase(uri);
        UpdateBuilder builder = new UpdateBuilder();
        buildSimpleEditSelection(uri, match, builder);
        builder.setValues(values).where(selection, selectionArgs);
        int retVal = builder.update(db);
        // Runs even when zero rows changed; notifyUriWhenEdit stays silent for quiz-progress
        // routes.
        notifyUriWhenEdit(uri, match);

        return retVal;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        SQLiteDatabase db = getWritableDatabase(uri);
        DeleteBuilder builder = new DeleteBuilder();
        buildSimpleEditSelection(uri, match, builder);
        builder.where(selection, selectionArgs);
        int retVal = builder.delete(db);
        notifyUriWhenEdit(uri, match);
        return retVal;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Passing null works because getWritableDatabase ignores its uri.
        final SQLiteDatabase db = getWritableDatabase(null);
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Marked successful only after the last operation; the finally block ends the
            // transaction on both the success and the failure path.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Chooses the target table and the id conditions for update and delete, and returns the same
     * builder it was given. Each progress route also restricts rows to the current user through
     * addUserClause; USER_ID has no such clause and matches the user row by _id alone. Codes
     * without a case, including QUIZ_ID, throw.
     */
    protected EditRequestBuilder buildSimpleEditSelection(Uri uri, final int match,
                                                          EditRequestBuilder builder) {
        switch (match) {
            case CATEGORIES_ID: {
                String categoryId = CategoryTable.getCategoryId(uri);
                builder.table("user_category").where("user_category.category_fk_id=?", categoryId);
                addUserClause(builder, "user_category.user_fk_id");
                break;
            }
            // Matches every attempt of the quiz by this user; USER_QUIZ_ID below narrows to one
            // user_quiz_id and does not compare the quiz id in the path.
            case USER_QUIZ: {
                String quizId = QuizTable.getQuizId(uri);
                String quizIdColumnName;
                if (QuizTable.isGeneratedQuizUri(uri)) {
                    quizIdColumnName = "generated_quiz_fk_id";
                } else {
                    quizIdColumnName = "quiz_fk_id";
                }
                builder.table("user_quiz").where("user_quiz." + quizIdColumnName + "=?", quizId);
                addUserClause(builder, "user_quiz.user_fk_id");
                break;
            }
            case USER_QUIZ_ID: {
                String userQuizId = QuizTable.getUserQuizId(uri);
                builder.table("user_quiz").where("user_quiz.user_quiz_id=?", userQuizId);
                addUserClause(builder, "user_quiz.user_fk_id");
                break;
            }
            case LESSON_ID: {
                String lessonId = LessonTable.getLessonId(uri);
                builder.table("user_lesson").where("user_lesson.lesson_fk_id=?", lessonId);
                addUserClause(builder, "user_lesson.user_fk_id");
                break;
            }
            case USER_ID: {
                String userId = UserTable.getUserId(uri);
                builder.table("user").where("user._id=?", userId);
                break;
            }
            // Both the generated quiz id and the attempt id must match, so an edit touches only
            // the questions drawn for that one attempt.
            case GENERATED_QUIZ_QUESTION: {
                String generatedQuizId = GeneratedQuizQuestionTable.getGeneratedQuizId(uri);
                String userQuizId = GeneratedQuizQuestionTable.getUserQuizId(uri);
                builder.table("generated_quiz_question")
                       .where("generated_quiz_question.generated_quiz_fk_id=?", generatedQuizId)
                       .where("generated_quiz_question.user_quiz_fk_id=?", userQuizId);
                addUserClause(builder, "generated_quiz_question.user_fk_id");
                break;
            }
            case QUESTION_ID: {
                String questionId = QuestionTable.getQuestionId(uri);
                String userQuizId = QuestionTable.getUserQuizId(uri);
                builder.table("user_question").where("user_question.question_fk_id=?", questionId)
                       .where("user_question.user_quiz_fk_id=?", userQuizId);
                addUserClause(builder, "user_question.user_fk_id");
                break;
            }
            case SUB_QUESTION_ID: {
                String subQuestionId = SubQuestionTable.getSubQuestionId(uri);
                String userQuizId = SubQuestionTable.getUserQuizId(uri);
                builder.table("user_sub_question")
                       .where("user_sub_question.sub_question_fk_id=?", subQuestionId)
                       .where("user_sub_question.user_quiz_fk_id=?", userQuizId);
                addUserClause(builder, "user_sub_question.user_fk_id");
                break;
            }
            // Matches every answer the user gave in one attempt, e.g. a delete on this route with
            // no selection clears all of that attempt's answers.
            case ANSWER: {
                String userQuizId = AnswerTable.getUserQuizId(uri);

                builder.table("user_answer").where("user_answer.user_quiz_fk_id=?", userQuizId);
                addUserClause(builder, "user_answer.user_fk_id");
                break;
            }
            case ANSWER_ID: {
                String answerId = AnswerTable.getAnswerId(uri);
                String userQuizId = AnswerTable.getUserQuizId(uri);
                builder.table("user_answer").where("user_answer.answer_fk_id=?", answerId)
                       .where("user_answer.user_quiz_fk_id=?", userQuizId);
                addUserClause(builder, "user_answer.user_fk_id");
                break;
            }
            default:
                throw new UnsupportedOperationException(
                        "Unknown uri: " + uri + " (matcher = " + match + " )");
        }
        return builder;
    }

    /**
     * Attempt, question, sub-question and answer edits stay silent; the rest notify the exact uri,
     * which also reaches cursors registered on its ancestors, e.g. an update on category/12
     * refreshes a cursor read from category. Keep this set in line with the cases insert leaves
     * unnotified.
     */
    protected void notifyUriWhenEdit(Uri uri, final int match) {
        switch (match) {
            case USER_QUIZ:
            case USER_QUIZ_ID:
            case ANSWER:
            case ANSWER_ID:
            case QUESTION_ID:
            case SUB_QUESTION_ID:
                break;
            default:
                getContext().getContentResolver().notifyChange(uri, null);

        }
    }

    /**
     * Picks the select builder for a read route and hands it the fresh SelectBuilder created here.
     * Every matched code except USER has a case; USER, like an unmatched uri, reaches the default
     * and throws. The category, quiz and all-media builders need no uri.
     */
    protected SelectBuilder buildSelectSelection(Uri uri, final int match) {
        final SelectBuilder selectionBuilder = new SelectBuilder();
        switch (match) {
            // Access categories
            case CATEGORIES:
                return buildSelectCategories(uri, selectionBuilder);
            case CATEGORIES_ID_EXPLANTATION:
                return buildSelectCategoryIdExplanation(uri, selectionBuilder);
            case QUIZ:
                return buildSelectQuiz(uri, selectionBuilder);
            case USER_QUIZ:
                return buildSelectUserQuiz(uri, selectionBuilder);
            case QUIZ_ID:
                return buildSelectQuizId(uri, selectionBuilder);
            case QUIZ_ID_LESSON:
                return buildSelectQuizIdLesson(uri, selectionBuilder);
            case CATEGORIES_ID_QUIZ:
                return buildSelectCategoryIdQuiz(uri, selectionBuilder);
            case LESSON_ID_QUIZ:
                return buildSelectLessonIdQuiz(uri, selectionBuilder);

            case USER_QUIZ_ID:
                return buildSelectUserQuizId(uri, selectionBuilder);


            case CATEGORIES_ID:
                return buildSelectCategoryId(uri, selectionBuilder);

            case LESSON:
                return buildSelectLesson(uri, selectionBuilder);
            case CATEGORIES_ID_LESSON:
                return buildSelectCategoryIdLesson(uri, selectionBuilder);
            // Access lesson
            case LESSON_ID:
                return buildSelectLessonId(uri, selectionBuilder);

            case USER_ID:
                return buildSelectUserId(uri, selectionBuilder);

            case GENERATED_QUIZ_QUESTION_LIST:
                return buildSelectGeneratedQuizQuestionList(uri, selectionBuilder);
            case GENERATED_QUIZ_QUESTION:
                return buildSelectGeneratedQuizQuestion(uri, selectionBuilder);

            case QUESTION_ID:
                return buildSelectQuestionId(uri, selectionBuilder);
            case QUIZ_QUESTION:
                return buildSelectQuizQuestion(uri, selectionBuilder);
            case QUESTION_ID_EXPLANATION:
                return buildSelectQuestionIdExplanation(uri, selectionBuilder);

            case SUB_QUESTION_ID:
                return buildSelectSubQuestionId(uri, selectionBuilder);

            case SUB_QUESTION_ID_EXPLANATION:
                return buildSelectSubQuestionIdExplanation(uri, selectionBuilder);

            case ANSWER:
                return buildSelectAnswer(uri, selectionBuilder);

            case ANSWER_ID:
                return buildSelectAnswerId(uri, selectionBuilder);
            case QUIZ_ID_NEXT_QUIZ:
                return buildSelectQuizIdNextQuiz(uri, selectionBuilder);
            // Media
            case CATEGORY_MEDIA:
                return buildSelectCategoryMedia(selectionBuilder);
            case QUIZ_MEDIA:
                return buildSelectQuizMedia(selectionBuilder);
            case QUIZ_ID_MEDIA:
                return buildSelectQuizIdMedia(uri, selectionBuilder);
            case MEDIA_ID:
                return buildSelectMediaId(uri, selectionBuilder);
            case MEDIAS:
                return buildSelectMedias(selectionBuilder);
            default:
                throw new UnsupportedOperationException(
                        "Unknown uri: " + uri + " (matcher = " + match + " )");
        }

    }

    /**
     * Category row, the current user's user_category row and every Sound or HTML media of the
     * category, one row per media. User rows are filtered inside the subquery so the LEFT JOIN
     * still keeps a category the user never touched; the media type test sits in the outer WHERE,
     * so a category with no Sound or HTML media returns no row.
     */
    private SelectBuilder buildSelectCategoryIdExplanation(Uri uri, SelectBuilder selectionBuilder) {
        String categoryId = ExplanationTable.getCategoryId(uri);

        // mapTo names the filtered subquery user_category, so the ON clause and the caller's
        // column names use the table name unchanged; the other builders follow the same pattern.
        SelectBuilder userCategorySelectBuilder = new SelectBuilder().table(new Table("user_category"))
                                                                     .mapTo("user_category");
        addUserClause(userCategorySelectBuilder, "user_category.user_fk_id");
        Join categoryJoinUserCategory = new Join(new Table("category"),
                                                 Join.JoinType.LEFT_JOIN, userCategorySelectBuilder,
                                                 "category.id=user_category.category_fk_id");

        Join categoryJoinCategoryMedia = new Join(categoryJoinUserCategory,
                                                  Join.JoinType.LEFT_JOIN,
                                                  new Table("category_media"),
                                                  "category.id=category_media.category_fk_id");
        Join categoryJoinMedia = new Join(categoryJoinCategoryMedia, Join.JoinType.LEFT_JOIN,
                                          new Table("media"),
                                          "media.id=category_media.media_fk_id");

        String where = "category.id=? AND (media.type=? OR media.type=?)";
        selectionBuilder.table(categoryJoinMedia)
                        .where(where, categoryId, String.valueOf(Media.MediaType.Sound.value()),
                               String.valueOf(Media.MediaType.HTML.value()));

        return selectionBuilder;
    }

    /**
     * Lists lessons, optionally of one level, each with the user's progress row, one cover media
     * and the number of quizzes it holds. Three independent parts are left-joined to lesson:
     * user_lesson filtered to the current user, a one-row-per-lesson media subquery and a quiz
     * count per lesson.
     */
    private SelectBuilder buildSelectLesson(Uri uri, SelectBuilder builder) {
        String levelId = LessonTable.getLevelId(uri);
        // FIRST SQL REQUEST
        SelectBuilder userLessonSelectBuilder = new SelectBuilder().table(
                new Table("user_lesson")).mapTo("user_lesson");
        addUserClause(userLessonSelectBuilder, "user_lesson.user_fk_id");
        Join lessonJoinUserLesson = new Join(new Table("lesson"),
                                             Join.JoinType.LEFT_JOIN, userLessonSelectBuilder,
                                             "lesson.id=user_lesson.lesson_fk_id");
        // SECOND SQL REQUEST
        Join mediaJoinLessonMedia = new Join(new Table("lesson_media"), Join.JoinType.LEFT_JOIN,
                                             new Table("media"),
                                             "lesson_media.media_fk_id=media.id");

        // Inner select: lesson_media with its media, only media.type=1, ordered by position
        // descending; the outer select groups it by lesson so each lesson joins at most one media
        // row, taken from that ordered set.
        SelectBuilder mediaLessonMediaSelectBuilderWithOrder = new SelectBuilder().table(mediaJoinLessonMedia)
                                                                                  .mapTo("temp_lesson_media")
                                                                                  .orderBy("lesson_media.position DESC")
                                                                                  .where("media.type=1", (String[]) null);
        // Aliased media, so the join condition lesson.id=media.lesson_fk_id and the caller's media
        // columns read this grouped row.
        SelectBuilder mediaLessonMediaSelectBuilder = new SelectBuilder().table(mediaLessonMediaSelectBuilderWithOrder)
                                                                         .mapTo("media")
                                                                         .groupBy("temp_lesson_media.lesson_fk_id");

        // JOIN BOTH THE FIRST REQUEST AND THE SECOND
        Join joinLessonMedia = new Join(lessonJoinUserLesson, Join.JoinType.LEFT_JOIN, mediaLessonMediaSelectBuilder,
                                        "lesson.id=media.lesson_fk_id");

        // Counts lesson_quiz links per lesson as count_lesson_quiz; e.g. a lesson linked to 3
        // quizzes gets 3, and a lesson with none gets NULL from the LEFT JOIN rather than 0.
        String[] lessonQuizTotalColumns = new String[]{"lesson_fk_id", "count (lesson_fk_id ) AS count_lesson_quiz"};

        SelectBuilder nbTotalQuizByCategoryIdTable = new SelectBuilder().table(new Table("lesson_quiz"))
                                                                        .addColumns(lessonQuizTotalColumns)
                                                                        .groupBy("lesson_fk_id")
                                                                        .mapTo("lesson_quiz");

        Join lessonQuizJoinQuiz = new Join(joinLessonMedia, Join.JoinType.LEFT_JOIN,
                                           nbTotalQuizByCategoryIdTable,
                                           "lesson_quiz.lesson_fk_id= lesson.id");

        builder.table(lessonQuizJoinQuiz);
        // Without a level the list covers every lesson.
        if (levelId != null) {
            builder.where("lesson.level=?", levelId);
        }
        return builder;
    }

    /**
     * One media row by id, with no user filter since media carries no per-user data.
     */
    private SelectBuilder buildSelectMediaId(Uri uri, SelectBuilder builder) {
        String mediaId = MediaTable.getMediaId(uri);
        builder.table(new Table("media"))
               .where("media.id=?", mediaId);
        return builder;
    }

    /**
     * Collects every media used inside one quiz: on its questions, its sub-questions, their
     * explanations and their answers. Each source is a separate inner-joined select of media.id
     * filtered to the quiz, rendered to SQL text with toRawQuery and pasted into an IN list; the
     * outer query reads media by id, so a media used in several places comes back once.
     */
    private SelectBuilder buildSelectQuizIdMedia(Uri uri, SelectBuilder builder) {
        String quizId = MediaTable.getQuizId(uri);
        boolean isGeneratedQuiz = MediaTable.isGeneratedQuizUri(uri);

        String tableQuizQuestion;
        String columnQuizFkId;

        // Generated quizzes list their questions in generated_quiz_question by
        // generated_quiz_fk_id; no attempt id is applied, so questions drawn in any attempt of
        // that generated quiz count.
        if (isGeneratedQuiz) {
            tableQuizQuestion = "generated_quiz_question";
            columnQuizFkId = "generated_quiz_fk_id";
        } else {
            tableQuizQuestion = "quiz_question";
            columnQuizFkId = "quiz_fk_id";
        }

        //Build Question Media sub query
        Join quizQuestionJoinQuestionMedia = new Join(new Table(tableQuizQuestion),
                                                      Join.JoinType.INNER_JOIN,
                                                      new Table("question_media"),
                                                      tableQuizQuestion + ".question_fk_id=question_media.question_fk_id");

        Join questionMediaJoinMedia = new Join(quizQuestionJoinQuestionMedia,
                                               Join.JoinType.INNER_JOIN,
                                               new Table("media"),
                                               "question_media.media_fk_id=media.id");

        SelectBuilder questionMediaSelectBuilder = new SelectBuilder().table(questionMediaJoinMedia)
                                                                      .addColumn("media.id")
                                                                      .where(tableQuizQuestion + "." + columnQuizFkId + "=?", quizId);

        //Build SubQuestion Media sub query
        Join quizQuestionJoinSubQuestion = new Join(new Table(tableQuizQuestion),
                                                    Join.JoinType.INNER_JOIN,
                                                    new Table("sub_question"),
                                                    tableQuizQuestion + ".question_fk_id=sub_question.question_fk_id");

        // Sub-questions point at their media through their own media_fk_id column rather than a
        // link table.
        Join subQuestionJoinMedia = new Join(quizQuestionJoinSubQuestion, Join.JoinType.INNER_JOIN,
                                             new Table("media"),
                                             "sub_question.media_fk_id=media.id");

        SelectBuilder subQuestionMediaSelectBuilder = new SelectBuilder().table(subQuestionJoinMedia)
                                                                         .addColumn("media.id")
                                                                         .where(tableQuizQuestion + "." + columnQuizFkId + "=?", quizId);

        //Build Explanation Media sub query

        Join subQuestionJoinExplanation = new Join(quizQuestionJoinSubQuestion,
                                                   Join.JoinType.INNER_JOIN,
                                                   new Table("explanation"),
                                                   "sub_question.id=explanation.sub_question_fk_id");

        Join explanationJoinExplanationMedia = new Join(subQuestionJoinExplanation,
                                                        Join.JoinType.INNER_JOIN,
                                                        new Table("explanation_media"),
                                                        "explanation.id=explanation_media.explanation_fk_id");

        Join explanationMediaJoinMedia = new Join(explanationJoinExplanationMedia,
                                                  Join.JoinType.INNER_JOIN,
                                                  new Table("media"),
                                                  "explanation_media.media_fk_id=media.id");
        SelectBuilder explanationMediaSelectBuilder = new SelectBuilder().table(explanationMediaJoinMedia)
                                                                         .addColumn("media.id")
                                                                         .where(tableQuizQuestion + "." + columnQuizFkId + "=?", quizId);

        //Build Answer Media sub query
        Join subQuestionJoinAnswer = new Join(quizQuestionJoinSubQuestion, Join.JoinType.INNER_JOIN,
                                              new Table("answer"),
                                              "sub_question.id=answer.sub_question_fk_id");

        Join answerJoinAnswerMedia = new Join(subQuestionJoinAnswer, Join.JoinType.INNER_JOIN,
                                              new Table("answer_media"),
                                              "answer.id=answer_media.answer_fk_id");

        Join answerMediaJoinMedia = new Join(answerJoinAnswerMedia, Join.JoinType.INNER_JOIN,
                                             new Table("media"),
                                             "answer_media.media_fk_id=media.id");
        SelectBuilder answerMediaSelectBuilder = new SelectBuilder().table(answerMediaJoinMedia)
                                                                    .addColumn("media.id")
                                                                    .where(tableQuizQuestion + "." + columnQuizFkId + "=?", quizId);
        // The four selects become raw SQL only after all are built; the outer where passes no
        // arguments of its own.
        String questionMediaQuery = questionMediaSelectBuilder.toRawQuery();
        String subQuestionMediaQuery = subQuestionMediaSelectBuilder.toRawQuery();
        String explanationMediaQuery = explanationMediaSelectBuilder.toRawQuery();
        String answerMediaQuery = answerMediaSelectBuilder.toRawQuery();
        builder.table(new Table("media"))
               .where("media.id IN (" + questionMediaQuery + ") OR " +
                      "media.id IN (" + subQuestionMediaQuery + ") OR " +
                      "media.id IN (" + explanationMediaQuery + ") OR " +
                      "media.id IN (" + answerMediaQuery + ")", (String[]) null);

        return builder;
    }

    /**
     * Same four sources as the per-quiz media select, but across every regular quiz in
     * quiz_question with no quiz filter; generated_quiz_question is not read.
     */
    private SelectBuilder buildSelectQuizMedia(SelectBuilder builder) {
        //Build Question Media sub query
        Join quizQuestionJoinQuestionMedia = new Join(new Table("quiz_question"),
                                                      Join.JoinType.INNER_JOIN,
                                                      new Table("question_media"),
                                                      "quiz_question.question_fk_id=question_media.question_fk_id");

        Join questionMediaJoinMedia = new Join(quizQuestionJoinQuestionMedia,
                                               Join.JoinType.INNER_JOIN,
                                               new Table("media"),
                                               "question_media.media_fk_id=media.id");

        SelectBuilder questionMediaSelectBuilder = new SelectBuilder().table(questionMediaJoinMedia)
                                                                      .addColumn("media.id");


        //Build SubQuestion Media sub query
        Join quizQuestionJoinSubQuestion = new Join(new Table("quiz_question"),
                                                    Join.JoinType.INNER_JOIN,
                                                    new Table("sub_question"),
                                                    "quiz_question.question_fk_id=sub_question.question_fk_id");

        Join subQuestionJoinMedia = new Join(quizQuestionJoinSubQuestion, Join.JoinType.INNER_JOIN,
                                             new Table("media"),
                                             "sub_question.media_fk_id=media.id");

        SelectBuilder subQuestionMediaSelectBuilder = new SelectBuilder().table(subQuestionJoinMedia)
                                                                         .addColumn("media.id");

        //Build Explanation Media sub query

        Join subQuestionJoinExplanation = new Join(quizQuestionJoinSubQuestion,
                                                   Join.JoinType.INNER_JOIN,
                                                   new Table("explanation"),
                                                   "sub_question.id=explanation.sub_question_fk_id");

        Join explanationJoinExplanationMedia = new Join(subQuestionJoinExplanation,
                                                        Join.JoinType.INNER_JOIN,
                                                        new Table("explanation_media"),
                                                        "explanation.id=explanation_media.explanation_fk_id");

        Join explanationMediaJoinMedia = new Join(explanationJoinExplanationMedia,
                                                  Join.JoinType.INNER_JOIN,
                                                  new Table("media"),
                                                  "explanation_media.media_fk_id=media.id");
        SelectBuilder explanationMediaSelectBuilder = new SelectBuilder().table(explanationMediaJoinMedia)
                                                                         .addColumn("media.id");

        //Build Answer Media sub query
        Join subQuestionJoinAnswer = new Join(quizQuestionJoinSubQuestion, Join.JoinType.INNER_JOIN,
                                              new Table("answer"),
                                              "sub_question.id=answer.sub_question_fk_id");

        Join answerJoinAnswerMedia = new Join(subQuestionJoinAnswer, Join.JoinType.INNER_JOIN,
                                              new Table("answer_media"),
                                              "answer.id=answer_media.answer_fk_id");

        Join answerMediaJoinMedia = new Join(answerJoinAnswerMedia, Join.JoinType.INNER_JOIN,
                                             new Table("media"),
                                             "answer_media.media_fk_id=media.id");
        SelectBuilder answerMediaSelectBuilder = new SelectBuilder().table(answerMediaJoinMedia)
                                                                    .addColumn("media.id");

        String questionMediaQuery = questionMediaSelectBuilder.toRawQuery();
        String subQuestionMediaQuery = subQuestionMediaSelectBuilder.toRawQuery();
        String explanationMediaQuery = explanationMediaSelectBuilder.toRawQuery();
        String answerMediaQuery = answerMediaSelectBuilder.toRawQuery();
        builder.table(new Table("media"))
               .where("media.id IN (" + questionMediaQuery + ") OR " +
                      "media.id IN (" + subQuestionMediaQuery + ") OR " +
                      "media.id IN (" + explanationMediaQuery + ") OR " +
                      "media.id IN (" + answerMediaQuery + ")", (String[]) null);
        return builder;
    }

    /**
     * Media attached to categories directly, together with media attached to any quiz linked to a
     * category through category_quiz; both id lists are combined with IN ... OR ..., so each media
     * comes back once.
     */
    private SelectBuilder buildSelectCategoryMedia(SelectBuilder builder) {

        //        SELECT
        //        _id
        //        FROM media WHERE _id IN (SELECT media.id FROM category_media
        //        INNER JOIN media ON category_media.media_fk_id = media.id)
        //        OR _id IN (SELECT media.id FROM category_quiz
        //        INNER JOIN quiz_media ON category_quiz.quiz_fk_id = quiz_media.quiz_fk_id
        //        INNER JOIN media on quiz_media.media_fk_id = media.id)

        Join categoryMediaJoinMedia = new Join(new Table("category_media"),
                                               Join.JoinType.INNER_JOIN,
                                               new Table("media"),
                                               "category_media.media_fk_id=media.id");

        SelectBuilder categoryMediaSelectBuilder = new SelectBuilder().table(categoryMediaJoinMedia)
                                                                      .addColumn("media.id");

        Join categoryQuizJoinQuizMedia = new Join(new Table("category_quiz"),
                                                  Join.JoinType.INNER_JOIN,
                                                  new Table("quiz_media"),
                                                  "category_quiz.quiz_fk_id=quiz_media.quiz_fk_id");

        Join quizMediaJoinMedia = new Join(categoryQuizJoinQuizMedia, Join.JoinType.INNER_JOIN,
                                           new Table("media"),
                                           "quiz_media.media_fk_id=media.id");

        SelectBuilder quizMediaSelectBuilder = new SelectBuilder().table(quizMediaJoinMedia)
                                                                  .addColumn("media.id");

        String categoryMediaQuery = categoryMediaSelectBuilder.toRawQuery();
        String quizMediaQuery = quizMediaSelectBuilder.toRawQuery();
        builder.table(new Table("media"))
               .where("media.id IN (" + categoryMediaQuery + ") OR " +
                      "media.id IN (" + quizMediaQuery + ")", (String[]) null);

        return builder;
    }

    /**
     * Every media whose type is not VideoURL; the type value is bound as text taken from
     * Media.MediaType.
     */
    private SelectBuilder buildSelectMedias(SelectBuilder builder) {
        builder.table(new Table("media")).where(
                "media.type!=?", String.valueOf(Media.MediaType.VideoURL.value()));
        return builder;
    }

    /**
     * One answer with the current user's user_answer rows from every attempt, since no attempt
     * filter is applied; e.g. an answer chosen in three attempts returns three rows, and one never
     * chosen returns one row with NULL user columns.
     */
    private SelectBuilder buildSelectAnswerId(Uri uri, SelectBuilder builder) {

        String answerId = AnswerTable.getAnswerId(uri);

        SelectBuilder userAnswerSelectBuilder = new SelectBuilder().table(new Table("user_answer"))
                                                                   .mapTo("user_answer");
        addUserClause(userAnswerSelectBuilder, "user_answer.user_fk_id");
        Join answerJoinUserAnswer = new Join(new Table("answer"),
                                             Join.JoinType.LEFT_JOIN, userAnswerSelectBuilder,
                                             "answer.id=user_answer.answer_fk_id");

        builder.table(answerJoinUserAnswer).where("answer.id=?", answerId);

        return builder;
    }

    /**
     * Answers of one sub-question, each with the user's choice in one attempt. The attempt and
     * user filters sit inside the user_answer subquery, so the LEFT JOIN keeps unchosen answers
     * with NULL user columns; moving them to the outer WHERE would drop those answers.
     */
    private SelectBuilder buildSelectAnswer(Uri uri, SelectBuilder builder) {

        String userQuizId = AnswerTable.getUserQuizId(uri);
        String subQuestionId = AnswerTable.getSubQuestionId(uri);
        SelectBuilder userAnswerSelectBuilder = new SelectBuilder().table(new Table("user_answer"))
                                                                   .where("user_answer.user_quiz_fk_id=?", userQuizId)
                                                                   .mapTo("user_answer");
        addUserClause(userAnswerSelectBuilder, "user_answer.user_fk_id");
        Join answerJoinUserAnswer = new Join(new Table("answer"),
                                             Join.JoinType.LEFT_JOIN, userAnswerSelectBuilder,
                                             "answer.id=user_answer.answer_fk_id");

        builder.table(answerJoinUserAnswer)
               .where("answer.sub_question_fk_id=?", subQuestionId);

        return builder;
    }

    /**
     * Explanations of one sub-question with their media; the LEFT JOINs keep an explanation
     * without media as one row with NULL media columns, and one with two media gives two rows.
     */
    private SelectBuilder buildSelectSubQuestionIdExplanation(Uri uri, SelectBuilder builder) {

        String subQuestionId = ExplanationTable.getSubQuestionId(uri);


        Join explanationJoinExplanationMedia = new Join(new Table("explanation"),
                                                        Join.JoinType.LEFT_JOIN, new Table("explanation_media"),
                                                        "explanation.id=explanation_media.explanation_fk_id");

        Join joinMediaForExplanation = new Join(explanationJoinExplanationMedia, Join.JoinType.LEFT_JOIN, new Table("media"),
                                                "explanation_media.media_fk_id=media.id");

        builder.table(joinMediaForExplanation)
               .where("explanation.sub_question_fk_id=?", subQuestionId);

        return builder;
    }

    /**
     * One sub-question with the current user's row for the given attempt, or NULL user columns
     * when the user has none yet.
     */
    private SelectBuilder buildSelectSubQuestionId(Uri uri, SelectBuilder builder) {

        String subQuestionId = SubQuestionTable.getSubQuestionId(uri);
        String userQuizId = SubQuestionTable.getUserQuizId(uri);


        SelectBuilder userSubQuestionSelectBuilder = new SelectBuilder().table(new Table("user_sub_question"))
                                                                        .where("user_sub_question.user_quiz_fk_id=?", userQuizId)
                                                                        .mapTo("user_sub_question");
        addUserClause(userSubQuestionSelectBuilder, "user_sub_question.user_fk_id");
        Join subQuestionJoinUserSubQuestion = new Join(new Table("sub_question"),
                                                       Join.JoinType.LEFT_JOIN, userSubQuestionSelectBuilder,
                                                       "sub_question.id=user_sub_question.sub_question_fk_id");

        builder.table(subQuestionJoinUserSubQuestion)
               .where("sub_question.id=?", subQuestionId);

        return builder;
    }

    /**
     * Lists a quiz's questions and sub-questions with the user's progress for one attempt, one row
     * per question and sub-question pair. A generated quiz reads the questions drawn for that
     * attempt from generated_quiz_question, filtered to the current user; a regular quiz reads its
     * fixed quiz_question list.
     */
    private SelectBuilder buildSelectQuizQuestion(Uri uri, SelectBuilder builder) {

        String quizId = QuizTable.getQuizId(uri);
        String userQuizId = QuizTable.getUserQuizIdFromParam(uri);

        String quizQuestionTable;
        ITable quizQuestionSelect;
        String quizQuestionQuizFkId;
        String quizQuestionQuestionFkId;
        if (QuizTable.isGeneratedQuizUri(uri)) {
            quizQuestionTable = "generated_quiz_question";

            SelectBuilder quizQuestionSelectBuilder = new SelectBuilder().table(new Table(quizQuestionTable))
                                                                         .where(quizQuestionTable + ".user_quiz_fk_id=?", userQuizId)
                                                                         .mapTo(quizQuestionTable);

            addUserClause(quizQuestionSelectBuilder, quizQuestionTable + ".user_fk_id");

            quizQuestionSelect = quizQuestionSelectBuilder;
            quizQuestionQuizFkId = "generated_quiz_fk_id";
            quizQuestionQuestionFkId = "question_fk_id";
        } else {
            quizQuestionTable = "quiz_question";
            quizQuestionSelect = new Table(quizQuestionTable);
            quizQuestionQuizFkId = "quiz_fk_id";
            quizQuestionQuestionFkId = "question_fk_id";
        }


        // Question Part
        Join joinQuestion = new Join(quizQuestionSelect, Join.JoinType.LEFT_JOIN,
                                     new Table("question"),
                                     quizQuestionTable + "." + quizQuestionQuestionFkId + "=question.id");

        SelectBuilder userQuestionSelectBuilder = new SelectBuilder().table(new Table("user_question"))
                                                                     .where("user_question.user_quiz_fk_id=?", userQuizId)
                                                                     .mapTo("user_question");
        addUserClause(userQuestionSelectBuilder, "user_question.user_fk_id");
        Join joinUserQuestion = new Join(joinQuestion, Join.JoinType.LEFT_JOIN,
                                         userQuestionSelectBuilder,
                                         "question.id=user_question.question_fk_id");

        // SubQuestion Part
        Join joinSubQuestion = new Join(joinUserQuestion, Join.JoinType.LEFT_JOIN,
                                        new Table("sub_question"),
                                        "question.id=sub_question.question_fk_id");

        SelectBuilder userSubQuestionSelectBuilder = new SelectBuilder().where(
                "user_sub_question.user_quiz_fk_id=?", userQuizId)
                                                                        .table(new Table("user_sub_question"))
                                                                        .mapTo("user_sub_question");
        addUserClause(userSubQuestionSelectBuilder, "user_sub_question.user_fk_id");
        // The ON clause also requires the same attempt as the question-level row; when the user
        // has no user_question row that side is NULL, the comparison is not true, and the
        // sub-question's user columns stay NULL as well.
        Join joinUserSubQuestion = new Join(joinSubQuestion, Join.JoinType.LEFT_JOIN,
                                            userSubQuestionSelectBuilder,
                                            "sub_question.id=user_sub_question.sub_question_fk_id AND "
                                                    + "user_question.user_quiz_fk_id=user_sub_question.user_quiz_fk_id");

        // The quiz filter uses the column of whichever question table was chosen, e.g.
        // generated_quiz_question.generated_quiz_fk_id for a generated quiz.
        builder.table(joinUserSubQuestion)
               .where(quizQuestionTable + "." + quizQuestionQuizFkId + "=?", quizId);

        return builder;
    }

    /**
     * Explanations for every sub-question of one question, with their media; a sub-question
     * without an explanation still gives a row with NULL explanation columns because sub_question
     * is the left side.
     */
    private SelectBuilder buildSelectQuestionIdExplanation(Uri uri, SelectBuilder builder) {
        String questionId = ExplanationTable.getQuestionId(uri);

        Join subQuestionJoinExplanation = new Join(new Table("sub_question"),
                                                   Join.JoinType.LEFT_JOIN,
                                                   new Table("explanation"),
                                                   "sub_question.id=explanation.sub_question_fk_id");

        Join joinExplanationMedia = new Join(subQuestionJoinExplanation,
                                             Join.JoinType.LEFT_JOIN,
                                             new Table("explanation_media"),
                                             "explanation.id=explanation_media.explanation_fk_id");

        Join joinMediaForExplanation = new Join(joinExplanationMedia, Join.JoinType.LEFT_JOIN, new Table("media"),
                                                "explanation_media.media_fk_id=media.id");

        builder.table(joinMediaForExplanation)
               .where("sub_question.question_fk_id=?", questionId);

        return builder;
    }

    /**
     * Loads one question's whole tree as a flat cursor: the question and its media, sub-questions
     * and their media, answers and their media, each with the current user's rows for one attempt.
     * Rows multiply along the joins, e.g. a question with 2 media and 3 sub-questions of 4 answers
     * each, no other media, yields 2×3×4 = 24 rows.
     */
    private SelectBuilder buildSelectQuestionId(Uri uri, SelectBuilder builder) {

        String questionId = QuestionTable.getQuestionId(uri);
        String userQuizId = QuestionTable.getUserQuizId(uri);

        SelectBuilder userQuestionSelectBuilder = new SelectBuilder().table(new Table("user_question"))
                                                                     .where("user_question.user_quiz_fk_id=?", userQuizId)
                                                                     .mapTo("user_question");
        addUserClause(userQuestionSelectBuilder, "user_question.user_fk_id");

        Join joinUserQuestion = new Join(new Table("question"),
                                         Join.JoinType.LEFT_JOIN, userQuestionSelectBuilder,
                                         "question.id=user_question.question_fk_id");
        Join joinQuestionMedia = new Join(joinUserQuestion, Join.JoinType.LEFT_JOIN,
                                          new Table("question_media"),
                                          "question.id=question_media.question_fk_id");

        // media is joined three times, under the aliases question_medias, sub_question_media and
        // answer_medias, so readers can tell the three sets of media columns apart.
        Join joinMediaForQuestion = new Join(joinQuestionMedia, Join.JoinType.LEFT_JOIN, new Table("media", "question_medias"),
                                             "question_media.media_fk_id=question_medias.id");


        Join joinSubQuestion = new Join(joinMediaForQuestion, Join.JoinType.LEFT_JOIN,
                                        new Table("sub_question"),
                                        "question.id=sub_question.question_fk_id");

        SelectBuilder userSubQuestionSelectBuilder = new SelectBuilder().where(
                "user_sub_question.user_quiz_fk_id=?", userQuizId)
                                                                        .table(new Table("user_sub_question"))
                                                                        .mapTo("user_sub_question");
        addUserClause(userSubQuestionSelectBuilder, "user_sub_question.user_fk_id");
        Join joinUserSubQuestion = new Join(joinSubQuestion, Join.JoinType.LEFT_JOIN,
                                            userSubQuestionSelectBuilder,
                                            "sub_question.id=user_sub_question.sub_question_fk_id AND "
                                                    + "user_question.user_quiz_fk_id=user_sub_question.user_quiz_fk_id");

        // Each sub-question has at most one media here, read from its own media_fk_id.
        Join joinMediaForSubQuestion = new Join(joinUserSubQuestion, Join.JoinType.LEFT_JOIN,
                                                new Table("media", "sub_question_media"),
                                                "sub_question.media_fk_id=sub_question_media.id");

        Join joinAnswer = new Join(joinMediaForSubQuestion, Join.JoinType.LEFT_JOIN,
                                   new Table("answer"),
                                   "sub_question.id=answer.sub_question_fk_id");

        SelectBuilder userAnswerSelectBuilder = new SelectBuilder().where(
                "user_answer.user_quiz_fk_id=?", userQuizId)
                                                                   .table(new Table("user_answer"))
                                                                   .mapTo("user_answer");

        addUserClause(userAnswerSelectBuilder, "user_answer.user_fk_id");

        // User answer rows are tied to the same attempt as the user sub-question row, so an answer
        // shows no user data unless its sub-question has a row for that attempt.
        Join joinUserAnswer = new Join(joinAnswer, Join.JoinType.LEFT_JOIN,
                                       userAnswerSelectBuilder,
                                       "answer.id=user_answer.answer_fk_id AND "
                                               + "user_sub_question.user_quiz_fk_id=user_answer.user_quiz_fk_id");

        Join joinAnswerMedia = new Join(joinUserAnswer, Join.JoinType.LEFT_JOIN, new Table("answer_media"),
                                        "answer.id=answer_media.answer_fk_id");

        Join joinMediaForAnswer = new Join(joinAnswerMedia, Join.JoinType.LEFT_JOIN, new Table("media", "answer_medias"),
                                           "answer_media.media_fk_id=answer_medias.id");

        builder.table(joinMediaForAnswer)

               .where("question.id=?", questionId);

        return builder;
    }


    /**
     * Draws the questions for a generated quiz from the regular quizzes of the categories linked
     * to it, with an optional quiz type filter and row limit taken from the uri. In rate mode each
     * question is joined to its sub-questions and grouped by question id, so a question reached
     * through several quizzes or sub-questions appears once; otherwise nothing is grouped and such
     * a question can appear more than once.
     */
    private SelectBuilder buildSelectGeneratedQuizQuestionList(Uri uri, SelectBuilder builder) {

        String generateQuizId = QuestionTable.getGeneratedQuizId(uri);
        String nbQuestionToSelect = QuestionTable.getNbQuestionToSelect(uri);
        String type = QuestionTable.getQuizTypeToSelect(uri);
        boolean isRateMode = QuestionTable.isModeRateUri(uri);

        // category_quiz left-joined to category_generated_quiz on the category, then filtered to
        // the generated quiz, leaves the category_quiz rows of every category linked to it; the
        // subquery keeps the name category_quiz.
        Join joinCategoryGeneratedQuiz = new Join(new Table("category_quiz"),
                                                  Join.JoinType.LEFT_JOIN, new Table("category_generated_quiz"),
                                                  "category_quiz.category_fk_id=category_generated_quiz.category_fk_id");

        String selectJoinQuizQuestionWhere = "category_generated_quiz.generated_quiz_fk_id=?";
        SelectBuilder categoryQuizSelectBuilder = new SelectBuilder().table(joinCategoryGeneratedQuiz)
                                                                     .mapTo("category_quiz")
                                                                     .where(selectJoinQuizQuestionWhere, generateQuizId);


        Join joinQuizQuestion = new Join(categoryQuizSelectBuilder,
                                         Join.JoinType.LEFT_JOIN, new Table("quiz_question"),
                                         "category_quiz.quiz_fk_id=quiz_question.quiz_fk_id");

        Join joinQuiz;
        // quiz is joined only when a type filter is requested, since quiz.type is the only quiz
        // column this method uses.
        if (type != null) {
            joinQuiz = new Join(joinQuizQuestion, Join.JoinType.LEFT_JOIN, new Table("quiz"),
                                "quiz.id=quiz_question.quiz_fk_id");
        } else {
            joinQuiz = joinQuizQuestion;
        }
        // RANDOM() is evaluated per row by SQLite, so each read draws a new order in both modes.
        if (!isRateMode) {
            builder.table(joinQuiz)
                   .orderBy("RANDOM()");
        } else {
            Join joinQuizSubQuestion;
            joinQuizSubQuestion = new Join(joinQuiz, Join.JoinType.LEFT_JOIN, new Table("sub_question"),
                                           "sub_question.question_fk_id=quiz_question.question_fk_id");

            builder.table(joinQuizSubQuestion)
                   .groupBy("quiz_question.question_fk_id")
                   .orderBy("RANDOM()");
        }
        if (type != null) {
            builder.where("quiz.type= ?", type);
        }

        // The limit is passed as text, e.g. '10' keeps the first 10 rows of the random order;
        // without it every matching question is returned.
        if (nbQuestionToSelect != null) {
            builder.limit(nbQuestionToSelect);
        }

        return builder;
    }

    /**
     * The questions already drawn for one attempt of a generated quiz, restricted to the current
     * user, with the same table and conditions the update and delete routes use.
     */
    private SelectBuilder buildSelectGeneratedQuizQuestion(Uri uri, SelectBuilder builder) {
        String generatedQuizId = GeneratedQuizQuestionTable.getGeneratedQuizId(uri);
        String userQuizId = GeneratedQuizQuestionTable.getUserQuizId(uri);

        builder.table(new Table("generated_quiz_question"))
               .where("generated_quiz_question.generated_quiz_fk_id=?", generatedQuizId)
               .where("generated_quiz_question.user_quiz_fk_id=?", userQuizId);

        addUserClause(builder, "generated_quiz_question.user_fk_id");

        return builder;
    }

    /**
     * User row by _id, with no current-user restriction.
     */
    private SelectBuilder buildSelectUserId(Uri uri, SelectBuilder builder) {
        String userId = UserTable.getUserId(uri);
        builder.table(new Table("user"))
               .where("user._id=?", userId);
        return builder;
    }

    /**
     * One attempt: both the quiz id, in the column matching the quiz kind, and the user_quiz_id
     * must match, for the current user.
     */
    private SelectBuilder buildSelectUserQuizId(Uri uri, SelectBuilder builder) {
        String quizId = QuizTable.getQuizId(uri);
        String userQuizId = QuizTable.getUserQuizId(uri);
        String quizIdColumnName;
        if (QuizTable.isGeneratedQuizUri(uri)) {
            quizIdColumnName = "generated_quiz_fk_id";
        } else {
            quizIdColumnName = "quiz_fk_id";
        }
        builder.table(new Table("user_quiz"))
               .where("user_quiz." + quizIdColumnName + "=?", quizId)
               .where("user_quiz.user_quiz_id=?", userQuizId);

        addUserClause(builder, "user_quiz.user_fk_id");

        return builder;
    }

    /**
     * All of the current user's attempts at one quiz; the quiz kind picks which foreign key column
     * is compared.
     */
    private SelectBuilder buildSelectUserQuiz(Uri uri, SelectBuilder builder) {
        String quizId = QuizTable.getQuizId(uri);
        String quizIdColumnName;
        if (QuizTable.isGeneratedQuizUri(uri)) {
            quizIdColumnName = "generated_quiz_fk_id";
        } else {
            quizIdColumnName = "quiz_fk_id";
        }
        builder.table(new Table("user_quiz"))
               .where("user_quiz." + quizIdColumnName + "=?", quizId);

        addUserClause(builder, "user_quiz.user_fk_id");

        return builder;
    }

    /**
     * Reads one quiz with its questions and the user's progress. The user_quiz subquery is grouped
     * by quiz so at most one attempt row joins: the attempt named by the uri when there is one,
     * otherwise one taken from the user's attempts ordered by start_time descending. Generated
     * quizzes take their questions from generated_quiz_question for that attempt only; regular
     * quizzes use quiz_question.
     */
    private SelectBuilder buildSelectQuizId(Uri uri, SelectBuilder builder) {

        String quizId = QuizTable.getQuizId(uri);

        String quizIdColumnName;
        String quizTable;
        String userQuizTable = "user_quiz";
        String quizQuestionTable;
        String quizQuestionJoinOn;
        String questionJoinOn;

        String userQuizId = QuizTable.getUserQuizIdFromParam(uri);
        if (QuizTable.isGeneratedQuizUri(uri)) {
            quizIdColumnName = "generated_quiz_fk_id";
            quizTable = "generated_quiz";
            quizQuestionTable = "generated_quiz_question";
            // The id is written into the ON clause, so only a parsed number goes in
            String joinUserQuizId = userQuizId == null ? "null" : String.valueOf(convertUserQuizId(userQuizId));
            // With no attempt id the ON clause compares user_quiz_fk_id with null, which is never
            // true in SQL, so a generated quiz then comes back with NULL question columns; e.g.
            // '15' gives user_quiz_fk_id=15 and 'abc' gives user_quiz_fk_id=-1.
            quizQuestionJoinOn = quizTable + ".id=" + quizQuestionTable + ".generated_quiz_fk_id AND "
                    + quizQuestionTable + ".user_quiz_fk_id=" + joinUserQuizId;
            questionJoinOn = quizQuestionTable + ".question_fk_id=question.id";
        } else {
            quizIdColumnName = "quiz_fk_id";
            quizTable = "quiz";
            quizQuestionTable = "quiz_question";
            quizQuestionJoinOn = quizTable + ".id=" + quizQuestionTable + ".quiz_fk_id";
            questionJoinOn = quizQuestionTable + ".question_fk_id=question.id";
        }

        SelectBuilder userQuizSelectBuilder = new SelectBuilder().table(new Table(userQuizTable))
                                                                 .mapTo(userQuizTable)
                                                                 .groupBy(userQuizTable + "."
                                                                                  + quizIdColumnName)
                                                                 .orderBy(userQuizTable + ".start_time DESC");

        // isEmpty treats both null and '' as no attempt.
        if (!TextUtils.isEmpty(userQuizId)) {
            userQuizSelectBuilder.where(userQuizTable + ".user_quiz_id=?", userQuizId);
        }
        addUserClause(userQuizSelectBuilder, userQuizTable + ".user_fk_id");

        Join joinUserQuiz = new Join(new Table(quizTable), Join.JoinType.LEFT_JOIN, userQuizSelectBuilder,
                                     quizTable + ".id=" + userQuizTable + "." + quizIdColumnName);

        Join joinQuizQuestion = new Join(joinUserQuiz, Join.JoinType.LEFT_JOIN, new Table(quizQuestionTable),
                                         quizQuestionJoinOn);
        Join joinQuestion = new Join(joinQuizQuestion, Join.JoinType.LEFT_JOIN, new Table("question"),
                                     questionJoinOn);

        SelectBuilder userQuestionSelectBuilder = new SelectBuilder().table(
                new Table("user_question")).mapTo("user_question");
        // Without an attempt id the user's question rows from every attempt join, so a question
        // answered in two attempts gives two rows.
        if (!TextUtils.isEmpty(userQuizId)) {
            userQuestionSelectBuilder.where("user_question.user_quiz_fk_id=?", userQuizId);
        }
        addUserClause(userQuestionSelectBuilder, "user_question.user_fk_id");
        Join joinUserQuestion = new Join(joinQuestion, Join.JoinType.LEFT_JOIN, userQuestionSelectBuilder,
                                         "question.id=user_question.question_fk_id");

        builder.table(joinUserQuestion)
               .where(quizTable + ".id=?", quizId);
        return builder;
    }

    /**
     * Lists regular or generated quizzes with the current user's latest attempt and one cover
     * media each; only regular quizzes take a level filter from the uri.
     */
    private SelectBuilder buildSelectQuiz(Uri uri, SelectBuilder builder) {
        String quizIdColumnName;
        String quizTable;
        String levelId;
        if (QuizTable.isGeneratedQuizUri(uri)) {
            quizIdColumnName = "generated_quiz_fk_id";
            quizTable = "generated_quiz";
            levelId = null;
        } else {
            quizIdColumnName = "quiz_fk_id";
            quizTable = "quiz";
            levelId = QuizTable.getLevelId(uri);
            QuizTable.getCategoryIdParam(uri);
        }

        // latestUserQuizOnly keeps each quiz's highest user_quiz_id for the user, so each group by
        // quiz holds a single row and that attempt is the one joined.
        SelectBuilder userQuizSelectBuilder = new SelectBuilder().table(new Table("user_quiz"))
                                                                 .mapTo("user_quiz")
                                                                 .groupBy("user_quiz." + quizIdColumnName)
                                                                 .orderBy("user_quiz.start_time DESC")
                                                                 .where(latestUserQuizOnly(quizIdColumnName), (String[]) null);

        addUserClause(userQuizSelectBuilder, "user_quiz.user_fk_id");

        Join quizJoinUserQuiz = new Join(new Table(quizTable), Join.JoinType.LEFT_JOIN, userQuizSelectBuilder,
                                         quizTable + ".id=user_quiz." + quizIdColumnName);

        // quiz_media is ordered by position descending, then grouped by quiz in the outer select
        // so at most one media row joins each quiz.
        SelectBuilder quizMediaSelectBuilderWithOrder = new SelectBuilder().table(new Table("quiz_media"))
                                                                           .mapTo("temp_quiz_media")
                                                                           .orderBy("quiz_media.position DESC");
        SelectBuilder quizMediaSelectBuilder = new SelectBuilder().table(quizMediaSelectBuilderWithOrder)
                                                                  .mapTo("quiz_media")
                                                                  .groupBy("temp_quiz_media.quiz_fk_id");
        Join joinQuizMedia = new Join(quizJoinUserQuiz, Join.JoinType.LEFT_JOIN, quizMediaSelectBuilder,
                                      quizTable + ".id=quiz_media.quiz_fk_id");
        Join joinMedia = new Join(joinQuizMedia, Join.JoinType.LEFT_JOIN, new Table("media"),
                                  "quiz_media.media_fk_id=media.id");

        builder.table(joinMedia);
        // levelId is null for generated quizzes, so quiz.level is only referenced when the quiz
        // table is the one selected.
        if (levelId != null) {
            builder.where("quiz.level= ?", levelId);
        }
        return builder;
    }

    /**
     * Quizzes of one lesson, with the latest attempt and cover media as in the quiz list; a
     * generated quiz uri throws because generated quizzes have no lesson link.
     */
    private SelectBuilder buildSelectLessonIdQuiz(Uri uri, SelectBuilder builder) {
        if (QuizTable.isGeneratedQuizUri(uri)) {
            throw new UnsupportedOperationException("The Generated Quiz are not linked to a Lesson");
        } else {

            String lessonId = QuizTable.getLessonId(uri);
            String levelId = QuizTable.getLevelId(uri);

            SelectBuilder userQuizSelectBuilder = new SelectBuilder().table(new Table("user_quiz"))
                                                                     .mapTo("user_quiz")
                                                                     .groupBy("user_quiz.quiz_fk_id")
                                                                     .orderBy("user_quiz.start_time DESC")
                                                                     .where(latestUserQuizOnly("quiz_fk_id"), (String[]) null);

            addUserClause(userQuizSelectBuilder, "user_quiz.user_fk_id");
            Join quizJoinUserQuiz = new Join(new Table("quiz"), Join.JoinType.LEFT_JOIN,
                                             userQuizSelectBuilder,
                                             "quiz.id=user_quiz.quiz_fk_id");

            Join quizJoinUserQuizJoinLessonQuiz = new Join(quizJoinUserQuiz, Join.JoinType.LEFT_JOIN,
                                                           new Table("lesson_quiz"),
                                                           "quiz.id=lesson_quiz.quiz_fk_id");

            // The second JOIN
            SelectBuilder quizMediaSelectBuilderWithOrder = new SelectBuilder().table(new Table("quiz_media"))
                                                                               .mapTo("temp_quiz_media")
                                                                               .orderBy("quiz_media.position DESC");
            SelectBuilder quizMediaSelectBuilder = new SelectBuilder().table(quizMediaSelectBuilderWithOrder)
                                                                      .mapTo("quiz_media")
                                                                      .groupBy("temp_quiz_media.quiz_fk_id");
            Join joinQuizMedia = new Join(quizJoinUserQuizJoinLessonQuiz, Join.JoinType.LEFT_JOIN,
                                          quizMediaSelectBuilder,
                                          "quiz.id=quiz_media.quiz_fk_id");
            Join joinMedia = new Join(joinQuizMedia, Join.JoinType.LEFT_JOIN,
                                      new Table("media"), "quiz_media.media_fk_id=media.id");

            // The lesson filter sits on the left-joined lesson_quiz in the outer WHERE, so quizzes
            // not in the lesson drop out; an optional level narrows further.
            builder.table(joinMedia)
                   .where("lesson_quiz.lesson_fk_id=?", lessonId);

            if (levelId != null) {
                builder.where("quiz.level=?", levelId);
            }
        }

        return builder;
    }

    /**
     * Keeps only the user's latest attempt (highest user_quiz_id) at each quiz, so the row that a
     * grouped select of user_quiz joins is that attempt.
     */
    private static String latestUserQuizOnly(String quizIdColumnName) {
        return "user_quiz.user_quiz_id=(SELECT MAX(latest_user_quiz.user_quiz_id) FROM user_quiz AS latest_user_quiz WHERE latest_user_quiz."
                + quizIdColumnName + "=user_quiz." + quizIdColumnName + " AND latest_user_quiz.user_fk_id=user_quiz.user_fk_id)";
    }

    /**
     * Finds the quiz after the one in the path. For generated quizzes it takes one generated quiz
     * with a larger id among those the user has an attempt at, since unattempted ones have NULL in
     * user_quiz.generated_quiz_fk_id and fail the comparison. For regular quizzes it takes one
     * quiz of the category whose position there is greater than the previous quiz's.
     */
    private SelectBuilder buildSelectQuizIdNextQuiz(Uri uri, SelectBuilder builder) {
        String quizId = QuizTable.getPreviousQuizId(uri);
        if (QuizTable.isGeneratedQuizUri(uri)) {
            SelectBuilder userQuizSelectBuilder = new SelectBuilder().table(new Table("user_quiz"))
                                                                     .mapTo("user_quiz")
                                                                     .groupBy("user_quiz.generated_quiz_fk_id")
                                                                     .orderBy("user_quiz.start_time DESC")
                                                                     .where(latestUserQuizOnly("generated_quiz_fk_id"), (String[]) null);
            addUserClause(userQuizSelectBuilder, "user_quiz.user_fk_id");
            Join quizJoinUserQuiz = new Join(new Table("generated_quiz"),
                                             Join.JoinType.LEFT_JOIN, userQuizSelectBuilder,
                                             "generated_quiz.id=user_quiz.generated_quiz_fk_id");

            builder.table(quizJoinUserQuiz)
                   .where("user_quiz.generated_quiz_fk_id> ?", String.valueOf(quizId)).limit("1");
        } else {
            String categoryId = QuizTable.getCategoryId(uri);

            SelectBuilder userQuizSelectBuilder = new SelectBuilder().table(new Table("user_quiz"))
                                                                     .mapTo("user_quiz")
                                                                     .groupBy("user_quiz.quiz_fk_id")
                                                                     .orderBy("user_quiz.start_time DESC")
                                                                     .where(latestUserQuizOnly("quiz_fk_id"), (String[]) null);
            addUserClause(userQuizSelectBuilder, "user_quiz.user_fk_id");

            Join quizJoinUserQuiz = new Join(new Table("quiz"),
                                             Join.JoinType.LEFT_JOIN, userQuizSelectBuilder,
                                             "quiz.id=user_quiz.quiz_fk_id");

            Join quizJoinUserQuizJoinCategoryQuiz = new Join(quizJoinUserQuiz,
                                                             Join.JoinType.LEFT_JOIN,
                                                             new Table("category_quiz"),
                                                             "quiz.id=category_quiz.quiz_fk_id");

            // Position of the previous quiz in the category, e.g. 2, so quizzes at position 3 and
            // later qualify; if the previous quiz is not in that category the subquery is NULL and
            // no row is returned.
            SelectBuilder positionQuizBuilder = new SelectBuilder().table(new Table("category_quiz"))
                                                                   .addColumn("position")
                                                                   .where("category_fk_id=?", categoryId)
                                                                   .where("quiz_fk_id=?", quizId);

            builder.table(quizJoinUserQuizJoinCategoryQuiz)
                   .where("category_quiz.category_fk_id=?", String.valueOf(categoryId))
                   .where("category_quiz.position> (" + positionQuizBuilder.toRawQuery() + ")")
                   .limit("1");
        }
        return builder;
    }

    /**
     * Quizzes of one category with the user's latest attempt and cover media, optionally of one
     * level; a generated quiz uri throws because generated quizzes have no category link.
     */
    private SelectBuilder buildSelectCategoryIdQuiz(Uri uri, SelectBuilder builder) {

        if (QuizTable.isGeneratedQuizUri(uri)) {
            throw new UnsupportedOperationException("The Generated Quiz are not linked to a Category");
        } else {
            String categoryId = QuizTable.getCategoryId(uri);
            String levelId = QuizTable.getLevelId(uri);

            SelectBuilder userQuizSelectBuilder = new SelectBuilder().table(new Table("user_quiz"))
                                                                     .mapTo("user_quiz")
                                                                     .groupBy("user_quiz.quiz_fk_id")
                                                                     .orderBy("user_quiz.start_time DESC")
                                                                     .where(latestUserQuizOnly("quiz_fk_id"), (String[]) null);
            addUserClause(userQuizSelectBuilder, "user_quiz.user_fk_id");

            Join quizJoinUserQuiz = new Join(new Table("quiz"), Join.JoinType.LEFT_JOIN,
                                             userQuizSelectBuilder,
                                             "quiz.id=user_quiz.quiz_fk_id");

            Join quizJoinUserQuizJoinCategoryQuiz = new Join(quizJoinUserQuiz,
                                                             Join.JoinType.LEFT_JOIN,
                                                             new Table("category_quiz"),
                                                             "quiz.id=category_quiz.quiz_fk_id");

            // The second JOIN
            SelectBuilder quizMediaSelectBuilderWithOrder = new SelectBuilder().table(new Table("quiz_media"))
                                                                               .mapTo("temp_quiz_media")
                                                                               .orderBy("quiz_media.position DESC");
            SelectBuilder quizMediaSelectBuilder = new SelectBuilder().table(quizMediaSelectBuilderWithOrder)
                                                                      .mapTo("quiz_media")
                                                                      .groupBy("temp_quiz_media.quiz_fk_id");
            Join joinQuizMedia = new Join(quizJoinUserQuizJoinCategoryQuiz, Join.JoinType.LEFT_JOIN,
                                          quizMediaSelectBuilder,
                                          "quiz.id=quiz_media.quiz_fk_id");
            Join joinMedia = new Join(joinQuizMedia, Join.JoinType.LEFT_JOIN,
                                      new Table("media"), "quiz_media.media_fk_id=media.id");

            builder.table(joinMedia)
                   .where("category_quiz.category_fk_id=?", categoryId);

            if (levelId != null) {
                builder.where("quiz.level=?", levelId);
            }

        }
        return builder;
    }

    /**
     * One lesson with the user's progress, every media attached to it (one row per media, with no
     * type filter, unlike the lesson lists) and its quiz count, computed only for this lesson.
     */
    private SelectBuilder buildSelectLessonId(Uri uri, SelectBuilder builder) {

        String lessonId = LessonTable.getLessonId(uri);
        // FIRST SQL REQUEST
        SelectBuilder userLessonSelectBuilder = new SelectBuilder().table(
                new Table("user_lesson")).mapTo("user_lesson");
        addUserClause(userLessonSelectBuilder, "user_lesson.user_fk_id");
        Join lessonJoinUserLesson = new Join(new Table("lesson"),
                                             Join.JoinType.LEFT_JOIN, userLessonSelectBuilder,
                                             "lesson.id=user_lesson.lesson_fk_id");
        // SECOND SQL REQUEST
        Join lessonJoinUserLessonJoinLessonMedia = new Join(lessonJoinUserLesson,
                                                            Join.JoinType.LEFT_JOIN, new Table("lesson_media"),
                                                            "lesson.id=lesson_media.lesson_fk_id");
        Join lessonJoinUserLessonJoinLessonMediaJoinMedia = new Join(lessonJoinUserLessonJoinLessonMedia,
                                                                     Join.JoinType.LEFT_JOIN, new Table("media"),
                                                                     "media.id=lesson_media.media_fk_id");


        String[] lessonQuizTotalColumns = new String[]{"lesson_fk_id", "count (lesson_fk_id ) AS count_lesson_quiz"};

        SelectBuilder nbTotalQuizByCategoryIdTable = new SelectBuilder().table(new Table("lesson_quiz"))
                                                                        .addColumns(lessonQuizTotalColumns)
                                                                        .where("lesson_quiz.lesson_fk_id= ?", lessonId)
                                                                        .groupBy("lesson_fk_id")
                                                                        .mapTo("lesson_quiz");

        Join lessonQuizJoinQuiz = new Join(lessonJoinUserLessonJoinLessonMediaJoinMedia,
                                           Join.JoinType.LEFT_JOIN, nbTotalQuizByCategoryIdTable,
                                           "lesson_quiz.lesson_fk_id= lesson.id");

        builder.table(lessonQuizJoinQuiz)
               .where("lesson.id= ?", lessonId);
        return builder;
    }

    /**
     * Lessons that contain the given quiz, each with user progress and one cover media; no quiz
     * count column is joined here.
     */
    private SelectBuilder buildSelectQuizIdLesson(Uri uri, SelectBuilder builder) {
        String quizId = LessonTable.getQuizId(uri);

        SelectBuilder userLessonSelectBuilder = new SelectBuilder().table(
                new Table("user_lesson")).mapTo("user_lesson");
        addUserClause(userLessonSelectBuilder, "user_lesson.user_fk_id");
        Join lessonJoinUserLesson = new Join(new Table("lesson"),
                                             Join.JoinType.LEFT_JOIN, userLessonSelectBuilder,
                                             "lesson.id=user_lesson.lesson_fk_id");

        Join mediaJoinLessonMedia = new Join(new Table("lesson_media"), Join.JoinType.LEFT_JOIN,
                                             new Table("media"),
                                             "lesson_media.media_fk_id=media.id");

        SelectBuilder mediaLessonMediaSelectBuilderWithOrder = new SelectBuilder().table(mediaJoinLessonMedia)
                                                                                  .mapTo("temp_lesson_media")
                                                                                  .orderBy("lesson_media.position DESC")
                                                                                  .where("media.type=1", (String[]) null);

        SelectBuilder mediaLessonMediaSelectBuilder = new SelectBuilder().table(mediaLessonMediaSelectBuilderWithOrder)
                                                                         .mapTo("media")
                                                                         .groupBy("temp_lesson_media.lesson_fk_id");

        Join joinLessonMedia = new Join(lessonJoinUserLesson, Join.JoinType.LEFT_JOIN, mediaLessonMediaSelectBuilder,
                                        "lesson.id=media.lesson_fk_id");
        Join lessonJoinUserLessonJoinLessonQuiz = new Join(joinLessonMedia,
                                                           Join.JoinType.LEFT_JOIN, new Table("lesson_quiz"),
                                                           "lesson.id=lesson_quiz.lesson_fk_id");

        builder.table(lessonJoinUserLessonJoinLessonQuiz)
               .where("lesson_quiz.quiz_fk_id=?", quizId);


        return builder;
    }

    /**
     * Lessons of one category, optionally of one level, built like the lesson list with user
     * progress, one cover media and count_lesson_quiz.
     */
    protected SelectBuilder buildSelectCategoryIdLesson(Uri uri, SelectBuilder builder) {
        String categoryId = LessonTable.getCategoryId(uri);
        String levelId = LessonTable.getLevelId(uri);

        SelectBuilder userLessonSelectBuilder = new SelectBuilder().table(
                new Table("user_lesson")).mapTo("user_lesson");
        addUserClause(userLessonSelectBuilder, "user_lesson.user_fk_id");
        Join lessonJoinUserLesson = new Join(new Table("lesson"),
                                             Join.JoinType.LEFT_JOIN, userLessonSelectBuilder,
                                             "lesson.id=user_lesson.lesson_fk_id");

        Join mediaJoinLessonMedia = new Join(new Table("lesson_media"), Join.JoinType.LEFT_JOIN,
                                             new Table("media"),
                                             "lesson_media.media_fk_id=media.id");

        SelectBuilder mediaLessonMediaSelectBuilderWithOrder = new SelectBuilder().table(mediaJoinLessonMedia)
                                                                                  .mapTo("temp_lesson_media")
                                                                                  .orderBy("lesson_media.position DESC")
                                                                                  .where("media.type=1", (String[]) null);

        SelectBuilder mediaLessonMediaSelectBuilder = new SelectBuilder().table(mediaLessonMediaSelectBuilderWithOrder)
                                                                         .mapTo("media")
                                                                         .groupBy("temp_lesson_media.lesson_fk_id");

        // JOIN BOTH THE FIRST REQUEST AND THE SECOND
        Join joinLessonMedia = new Join(lessonJoinUserLesson, Join.JoinType.LEFT_JOIN, mediaLessonMediaSelectBuilder,
                                        "lesson.id=media.lesson_fk_id");

        String[] lessonQuizTotalColumns = new String[]{"lesson_fk_id", "count (lesson_fk_id ) AS count_lesson_quiz"};

        SelectBuilder nbTotalQuizByCategoryIdTable = new SelectBuilder().table(new Table("lesson_quiz"))
                                                                        .addColumns(lessonQuizTotalColumns)
                                                                        .groupBy("lesson_fk_id")
                                                                        .mapTo("lesson_quiz");

        Join lessonQuizJoinQuiz = new Join(joinLessonMedia, Join.JoinType.LEFT_JOIN, nbTotalQuizByCategoryIdTable,
                                           "lesson_quiz.lesson_fk_id= lesson.id");

        builder.table(lessonQuizJoinQuiz)
               .where("lesson.category_fk_id=?", categoryId);

        if (levelId != null) {
            builder.where("lesson.level=?", levelId);
        }
        return builder;
    }

    /**
     * One category with the current user's user_category row, or NULL user columns when the user
     * has none.
     */
    protected SelectBuilder buildSelectCategoryId(Uri uri, SelectBuilder builder) {

        String categoryId = CategoryTable.getCategoryId(uri);

        SelectBuilder userCategorySelectBuilder = new SelectBuilder().table(
                new Table("user_category")).mapTo("user_category");
        addUserClause(userCategorySelectBuilder, "user_category.user_fk_id");
        Join categoryJoinUserCategory = new Join(new Table("category"),
                                                 Join.JoinType.LEFT_JOIN, userCategorySelectBuilder,
                                                 "category.id=user_category.category_fk_id");

        builder.table(categoryJoinUserCategory)
               .where("category.id=?", categoryId);


        return builder;
    }

    /**
     * Child categories of one parent with the user's progress and one cover media, picked from
     * category_media ordered by position descending and grouped per category.
     */
    private SelectBuilder buildSelectCategories(Uri uri, SelectBuilder builder) {
        String parentId = CategoryTable.getParentId(uri);
        String levelId = CategoryTable.getLevelId(uri);

        SelectBuilder userCategorySelectBuilder = new SelectBuilder().table(
                new Table("user_category")).mapTo("user_category");
        addUserClause(userCategorySelectBuilder, "user_category.user_fk_id");
        Join categoryJoinUserCategory = new Join(new Table("category"),
                                                 Join.JoinType.LEFT_JOIN, userCategorySelectBuilder,
                                                 "category.id=user_category.category_fk_id");

        SelectBuilder categoryMediaSelectBuilderWithOrder = new SelectBuilder().table(new Table("category_media"))
                                                                               .mapTo("temp_category_media")
                                                                               .orderBy("category_media.position DESC");

        SelectBuilder categoryMediaSelectBuilder = new SelectBuilder().table(categoryMediaSelectBuilderWithOrder)
                                                                      .mapTo("category_media")
                                                                      .groupBy("temp_category_media.category_fk_id");

        Join joinCategoryMedia = new Join(categoryJoinUserCategory, Join.JoinType.LEFT_JOIN, categoryMediaSelectBuilder,
                                          "category.id=category_media.category_fk_id");

        Join joinMedia = new Join(joinCategoryMedia, Join.JoinType.LEFT_JOIN, new Table("media"),
                                  "category_media.media_fk_id=media.id");

        builder.table(joinMedia)
               .where("category.parent_id=?", parentId);
        // A level keeps a category when one of its own quizzes, or one of its parent's quizzes,
        // has that level; the level is bound twice, once per IN list. An empty or missing level
        // applies no filter.
        if (!TextUtils.isEmpty(levelId)) {
            String whereLevel = " ( " +
                    "category.id IN (" +
                    "SELECT category_quiz.category_fk_id FROM quiz" +
                    " LEFT JOIN category_quiz ON category_quiz.quiz_fk_id = quiz.id" +
                    " WHERE level = ?" +
                    ")" + // END IN
                    " OR " +
                    "category.parent_id IN " +
                    "(SELECT category_quiz.category_fk_id FROM quiz" +
                    " LEFT JOIN category_quiz ON category_quiz.quiz_fk_id = quiz.id" +
                    " WHERE level = ?" +
                    ")" +
                    ")";
            builder.where(whereLevel, levelId, levelId);
        }

        return builder;
    }

    /**
     * Registers the given uri on the cursor so it is notified of changes.
     */
    protected Cursor manageNotificationUri(Cursor cursor, Uri uri, int match) {

        ContentResolver cr = getContext().getContentResolver();
        // setNotificationUri observes the uri and its descendants, so a cursor read from category
        // refreshes when category/12 is notified.
        cursor.setNotificationUri(cr, uri);
        return cursor;
    }

    /**
     * Restricts a request to the current user's rows by comparing the given column with
     * getCurrentUserId().
     */
    protected RequestBuilder addUserClause(RequestBuilder selectionBuilder, String column) {
        return addUserClause(selectionBuilder, column, getCurrentUserId());
    }

    /**
     * The id is written into the SQL as an integer literal rather than a bound argument, e.g.
     * 'user_quiz.user_fk_id = 7'; a null builder or an empty column leaves the request unchanged
     * and returns it as is.
     */
    protected RequestBuilder addUserClause(RequestBuilder selectionBuilder, String column, int userId) {
        RequestBuilder retVal = selectionBuilder;
        if (retVal != null && !TextUtils.isEmpty(column)) {
            retVal = retVal.where(column + " = " + userId, (String[]) null);
        }
        return retVal;
    }

    /**
     * Looked up from the application's user engine on every call, so a change of current user
     * applies from the next request on.
     */
    protected int getCurrentUserId() {
        return KTLearningApplication.getInstance().getUserEngine().getCurrentUser().getId();
    }


}
