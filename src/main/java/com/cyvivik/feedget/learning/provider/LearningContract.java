/*
 * Declares the shared naming scheme of a content provider and its clients: the authority and base
 * URI, SQL table and alias names, column names, MIME types, default ORDER BY clauses, and
 * per-table helpers that build and parse URIs. Each nested table class starts from
 * BASE_CONTENT_URI, appends its path such as "quiz", then optional id and child segments and query
 * parameters. Matching getters read the same values back by segment position or parameter key, so
 * a builder and its getter must change together. Several builders treat -1 as "no value" and leave
 * that parameter out.
 */
package com.cyvivik.feedget.learning.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Mobile Coach Database contract between client and database
 */
public class LearningContract {

	/**
	 * A static final boolean constant, so branches guarded by it are resolved at compile time.
	 */
	protected static final boolean DEBUG_MODE = false;

	/**
	 * Public and not final, but BASE_CONTENT_URI is built from it once during class
	 * initialization, so reassigning it later does not change any URI already derived from it.
	 */
	public static String CONTENT_AUTHORITY = "com.cyvivik.feedget.learning.authority";
	protected static Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
	/**
	 * The leading slash joins the Android cursor base type to the vendor part. For example, the
	 * media list type is "vnd.android.cursor.dir/vnd.cyvivik.feedget.learning.media".
	 */
	protected static String VENDOR_NAME = "/vnd.cyvivik.feedget.learning";

	/**
	 * Tables names
	 */
	public interface Tables {
		/**
		 * Raw SQL table names; besides entity tables there are join tables named after both sides,
		 * such as lesson_quiz, and user_* tables whose columns tie a user id to an entity.
		 */
		String MEDIA = "media";

		String CATEGORY = "category";
		String EXPLANATION = "explanation";

		String SUB_QUESTION = "sub_question";
		String QUESTION = "question";
		String ANSWER = "answer";
		String USER_SUB_QUESTION = "user_sub_question";

		String QUIZ = "quiz";
		String QUIZ_QUESTION = "quiz_question";
		String QUESTION_MEDIA = "question_media";
		String USER_QUIZ = "user_quiz";
		String USER_QUESTION = "user_question";
		String USER_ANSWER = "user_answer";

		String CATEGORY_MEDIA = "category_media";
		String CATEGORY_QUIZ = "category_quiz";

		String LESSON = "lesson";
		String LESSON_MEDIA = "lesson_media";
		String LESSON_QUIZ = "lesson_quiz";

		String USER = "user";

		String USER_LESSON = "user_lesson";

		String GENERATED_QUIZ_QUESTION = "generated_quiz_question";
		String GENERATED_QUIZ = "generated_quiz";
		String CATEGORY_GENERATED_QUIZ = "category_generated_quiz";
		String USER_CATEGORY = "user_category";
		String QUIZ_MEDIA = "quiz_media";
		String EXPLANATION_MEDIA = "explanation_media";
		String ANSWER_MEDIA = "answer_media";

	}

	/**
	 * Table Aliases
	 */
	public interface Alias {

		/**
		 * Names given to tables or subqueries inside provider SQL; they are strings only and
		 * nothing here creates them.
		 */
		String TEMP_CATEGORY_MEDIA = "temp_category_media";
		String TEMP_LESSON_MEDIA = "temp_lesson_media";

		String SUB_QUESTION_MEDIA = "sub_question_media";

		String TEMP_QUIZ_MEDIA = "temp_quiz_media";

		String COUNT_LESSON_QUIZ = "count_lesson_quiz";

		String QUESTION_MEDIAS = "question_medias";

		String ANSWER_MEDIAS = "answer_medias";

	}

	/**
	 * Paths
	 */
	public static final String PATH_MEDIA = "media";
	/**
	 * Path values also serve as child segments: PATH_MEDIA follows a category or quiz id,
	 * PATH_QUIZ follows a category or lesson id, as in category/5/quiz.
	 */
	public static final String PATH_CATEGORY = "category";

	public static final String PATH_QUESTION = "question";
	public static final String PATH_ANSWER = "answer";
	public static final String PATH_SUB_QUESTION = "sub_question";

	public static final String PATH_EXPLANATION = "explanation";

	public static final String PATH_QUIZ = "quiz";
	/**
	 * In this contract it appears only as a child of quiz/{quizId}, never as a top-level path.
	 */
	public static final String PATH_USER_QUIZ = "user_quiz";

	public static final String PATH_LESSON = "lesson";

	public static final String PATH_USER = "user";

	/**
	 * The path uses an underscore, while GeneratedQuizTable's MIME types use a fixed
	 * ".generatedquiz" suffix instead of this value.
	 */
	public static final String PATH_GENERATED_QUIZ = "generated_quiz";

	/**
	 * Columns
	 */
	protected interface UserColumns {
		/**
		 * Only "name" is declared; the row id comes from BaseColumns._ID, whose value is "_id".
		 */
		String NAME = "name";
	}

	protected interface AnswerColumns {
		/**
		 * ID is the text column "id", separate from BaseColumns._ID ("_id") that AnswerTable also
		 * inherits; the same split holds for every table class implementing BaseColumns.
		 */
		String ID = "id";
		String SUB_QUESTION_FK_ID = "sub_question_fk_id";
		String CONTENT = "content";
		String VALID_ANSWER = "valid_answer";
		String HOLE_INDEX = "hole_index";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";
	}

	protected interface UserAnswerColumns {
		String USER_QUIZ_FK_ID = "user_quiz_fk_id";
		String USER_FK_ID = "user_fk_id";
		String ANSWER_FK_ID = "answer_fk_id";
		/**
		 * Column name is spelled "is_choosen"; SQL must use this exact string, so refer to the
		 * constant rather than retyping it.
		 */
		String IS_CHOOSEN = "is_choosen";
		String USER_INPUT = "user_input";
	}

	protected interface QuestionColumns {
		String ID = "id";
		String TITLE = "title";
		String LEVEL = "level";

	}

	protected interface SubQuestionColumns {
		String ID = "id";
		String TITLE = "title";
		String TYPE = "type";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";
		/**
		 * The constant DISPLAY_TYPE maps to the column "display", not "display_type".
		 */
		String DISPLAY_TYPE = "display";
		String QUESTION_FK_ID = "question_fk_id";
		String MEDIA_FK_ID = "media_fk_id";
		String RATING = "rating";
	}

	protected interface UserQuestionColumns {
		String QUESTION_FK_ID = "question_fk_id";
		String USER_QUIZ_FK_ID = "user_quiz_fk_id";
		String USER_FK_ID = "user_fk_id";
		String ELAPSED_TIME = "elapsed_time";
		String CURRENT_MARK = "current_mark";
	}

	protected interface UserSubQuestionColumns {
		String SUB_QUESTION_FK_ID = "sub_question_fk_id";
		String USER_QUIZ_FK_ID = "user_quiz_fk_id";
		String USER_FK_ID = "user_fk_id";
		String IS_VALIDATED = "is_validated";
		String USER_INPUT_ANSWER = "user_input_answer";
		String NB_RIGHT_ANSWER = "nb_right_answer";
		String NB_WRONG_ANSWER = "nb_wrong_answer";
		String NB_NEUTRAL_ANSWER = "nb_neutral_answer";
	}

	public interface ExplanationColumns {
		String ID = "id";
		String SUB_QUESTION_FK_ID = "sub_question_fk_id";
		String CONTENT = "content";
		/**
		 * The constant TYPE maps to the column "content_type".
		 */
		String TYPE = "content_type";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";
	}

	public interface MediaColumns {
		String ID = "id";
		String NAME = "name";
		String TYPE = "type";
		String URL = "url";
	}

	public interface CategoryColumns {
		String ID = "id";

		/**
		 * Points at another category's id, which makes categories a tree;
		 * buildCategoryUriWithParentId carries such an id as a query parameter.
		 */
		String PARENT_ID = "parent_id";

		String NAME = "name";
		String DESCRIPTION = "description";

		String NB_CHILD = "nb_child";
		String METADATA = "metadata";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";
		String STATE = "state";
	}

	protected interface UserCategoryColumns {
		String USER_FK_ID = "user_fk_id";
		String CATEGORY_FK_ID = "category_fk_id";
		String QUIZ_PROGRESS = "quiz_progress";
		String USER_STATE = "user_state";
	}

	public interface CategoryMediaColumns {

		/**
		 * Join-table interfaces from here on pair two foreign keys with position and
		 * position_label; position is the column the sort strings below order by.
		 */
		String MEDIA_FK_ID = "media_fk_id";
		String CATEGORY_FK_ID = "category_fk_id";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";

	}

	public interface CategoryQuizColumns {
		String QUIZ_FK_ID = "quiz_fk_id";
		String CATEGORY_FK_ID = "category_fk_id";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";
	}

	public interface LessonColumns {
		String ID = "id";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";
		String TITLE = "title";
		String LEVEL = "level";
		String CATEGORY_FK_ID = "category_fk_id";
		String LAST_MODIFIED_TIMESTAMP = "last_modified_timestamp";
		String METADATA = "metadata";
	}

	public interface LessonMediaColumns {
		String MEDIA_FK_ID = "media_fk_id";
		String LESSON_FK_ID = "lesson_fk_id";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";
	}

	public interface LessonQuizColumns {
		String QUIZ_FK_ID = "quiz_fk_id";
		String LESSON_FK_ID = "lesson_fk_id";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";
	}

	public interface QuizMediaColumns {
		String MEDIA_FK_ID = "media_fk_id";
		String QUIZ_FK_ID = "quiz_fk_id";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";
	}

	public interface QuestionMediaColumns {
		String MEDIA_FK_ID = "media_fk_id";
		String QUESTION_FK_ID = "question_fk_id";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";
	}

	public interface AnswerMediaColumns {
		String MEDIA_FK_ID = "media_fk_id";
		String ANSWER_FK_ID = "answer_fk_id";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";
	}

	public interface ExplanationMediaColumns {
		String MEDIA_FK_ID = "media_fk_id";
		String EXPLANATION_FK_ID = "explanation_fk_id";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";
	}

	public interface QuizQuestionColumns {
		String QUIZ_FK_ID = "quiz_fk_id";
		String QUESTION_FK_ID = "question_fk_id";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";
	}

	/**
	 * Protected, but its constants are still reachable from outside through the public
	 * GeneratedQuizTable that implements it.
	 */
	protected interface GeneratedQuizColumns {
		String ID = "id";
		String NAME = "name";
		String NB_QUESTION = "nb_question";
		String PASS_MARK = "pass_mark";
		String TOTAL_MARK = "total_mark";
		String TYPE = "type";
	}

	public interface GeneratedQuizQuestionColumns {
		String GENERATED_QUIZ_FK_ID = "generated_quiz_fk_id";
		String QUESTION_FK_ID = "question_fk_id";
		String USER_FK_ID = "user_fk_id";
		String USER_QUIZ_FK_ID = "user_quiz_fk_id";
		String POSITION = "position";
		String POSITION_LABEL = "position_label";
	}

	public interface CategoryGeneratedQuizColumns {
		String CATEGORY_FK_ID = "category_fk_id";
		String GENERATED_QUIZ_FK_ID = "generated_quiz_fk_id";
	}

	public interface QuizColumns {
		/**
		 * The explicit public static final is what interface fields are implicitly, so these
		 * behave exactly like the other interfaces' constants.
		 */
		public static final String ID = "id";
		public static final String TYPE = "type";
		public static final String NB_QUESTION = "nb_question";
		public static final String PASS_MARK = "pass_mark";
		public static final String TOTAL_MARK = "total_mark";
		public static final String METADATA = "metadata";
		public static final String LEVEL = "level";
		public static final String NAME = "name";
	}

	public interface UserQuizColumns {
		/**
		 * Constant names and column strings differ here: QUIZ_ID maps to "quiz_fk_id" and
		 * GENERATED_QUIZ_ID to "generated_quiz_fk_id", while USER_QUIZ_ID keeps "user_quiz_id".
		 */
		String USER_QUIZ_ID = "user_quiz_id";
		String USER_FK_ID = "user_fk_id";
		String QUIZ_ID = "quiz_fk_id";
		String CURRENT_QUESTION_INDEX = "current_question_index";
		String CURRENT_MARK = "current_mark";
		String BEST_MARK = "best_mark";
		String START_TIME = "start_time";
		String END_TIME = "end_time";
		String LENGTH = "length";
		String GENERATED_QUIZ_ID = "generated_quiz_fk_id";
	}

	public interface UserLessonColumns {
		/**
		 * LESSON_ID maps to "lesson_fk_id".
		 */
		String LESSON_ID = "lesson_fk_id";
		String USER_FK_ID = "user_fk_id";
		String IS_READ = "is_read";
	}

	/**
	 * Media table
	 */
	public static class MediaTable implements MediaColumns, BaseColumns {

		/**
		 * Private, yet other nested classes of LearningContract may still read it because Java
		 * grants access within the same top-level class; outside callers get it through
		 * buildMediasListUri.
		 */
		private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MEDIA).build();

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + VENDOR_NAME + "." + PATH_MEDIA;
		/**
		 * The item form, e.g. "vnd.android.cursor.item/vnd.cyvivik.feedget.learning.media",
		 * differs from CONTENT_TYPE only in the base type.
		 */
		public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + VENDOR_NAME + "." + PATH_MEDIA;

		/**
		 * Yields "media.id"; qualifying with the table name keeps ORDER BY unambiguous when joined
		 * tables also have an "id" column, and with no direction SQLite sorts ascending.
		 */
		public static final String DEFAULT_SORT = Tables.MEDIA + "." + ID;

		/**
		 * Same key string as QuizTable.PARAM_IS_GENERATED_QUIZ, so either class's
		 * isGeneratedQuizUri reads a flag set through the other.
		 */
		public static final String PARAM_IS_GENERATED_QUIZ = "isGeneratedQuiz";

		public static Uri buildMediasListUri() {
			return CONTENT_URI;
		}

		public static Uri buildCategoriesMediasListUri() {
			// Produces category/media with no id, so segment 1 is "media", not a number.
			Uri.Builder builder = CategoryTable.CONTENT_URI.buildUpon().appendPath(PATH_MEDIA);
			return builder.build();
		}

		public static Uri buildAllQuizMediasListUri() {
			// Produces quiz/media, all quizzes' media, with no quiz id segment.
			Uri.Builder builder = QuizTable.CONTENT_URI.buildUpon().appendPath(PATH_MEDIA);
			return builder.build();
		}

		public static Uri buildQuizMediasListUriWithQuizId(int quizId) {
			// Delegates with false, so no generated-quiz flag is added.
			return buildQuizMediasListUriWithQuizId(quizId, false);
		}

		public static Uri buildQuizMediasListUriWithQuizId(int quizId, final boolean isGeneratedQuiz) {
			Uri.Builder builder = QuizTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(quizId)).appendPath(PATH_MEDIA);

			if (isGeneratedQuiz) {
				// appendQueryParameter changes the builder in place, so the flag is part of the
				// URI built on the return line, e.g. quiz/7/media?isGeneratedQuiz=true.
				builder.appendQueryParameter(PARAM_IS_GENERATED_QUIZ, "true").build();
			}
			return builder.build();
		}

		public static boolean isGeneratedQuizUri(Uri data) {
			try {
				// getQueryParameter returns null when the key is absent and
				// "true".equalsIgnoreCase(null) is false; it throws UnsupportedOperationException
				// for opaque URIs, which is mapped to false. "TRUE" also counts as true.
				return "true".equalsIgnoreCase(data.getQueryParameter(PARAM_IS_GENERATED_QUIZ));
			} catch (UnsupportedOperationException e) {
				return false;
			}
		}

		public static Uri buildMediaUriWithId(int mediaId) {
			Uri.Builder builder = CONTENT_URI.buildUpon().appendPath(String.valueOf(mediaId));
			return builder.build();
		}

		public static String getQuizId(Uri uri) {
			// Needs at least two segments: quiz/7/media yields "7", while the one-segment list URI
			// from buildMediasListUri makes get(1) throw IndexOutOfBoundsException.
			return uri.getPathSegments().get(1);
		}

		public static String getMediaId(Uri uri) {
			// Same index as getQuizId because media/42 also places its id second; returns "42"
			// unparsed.
			return uri.getPathSegments().get(1);
		}

	}

	/**
	 * Category table
	 */
	public static class CategoryTable implements CategoryColumns, UserCategoryColumns, BaseColumns {
		/**
		 * Other table classes build child URIs on this base, e.g. category/5/lesson and
		 * category/5/explanation.
		 */
		protected static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY).build();

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + VENDOR_NAME + "." + PATH_CATEGORY;
		public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + VENDOR_NAME + "." + PATH_CATEGORY;

		/**
		 * These filters travel as query parameters, so the path stays the single segment
		 * "category".
		 */
		public static final String PARAM_PARENT_ID = "parentId";
		public static final String PARAM_LEVEL_ID = "levelId";
		public static final String PARAM_MODE = "mode";

		/**
		 * Yields "category.position ASC".
		 */
		public static final String DEFAULT_SORT = Tables.CATEGORY + "." + POSITION + " ASC";

		public static Uri buildCategoryUri() {
			return CONTENT_URI;
		}

		public static Uri buildCategoryUriWithParentId(int parentId) {
			// parentId 3 gives category?parentId=3; there is no -1 check here, so -1 is sent as
			// "-1".
			return CONTENT_URI.buildUpon().appendQueryParameter(PARAM_PARENT_ID, String.valueOf(parentId)).build();
		}

		public static Uri buildCategoryUriWithParentIdLevelAndMode(int parentId, int levelId,
				int mode) {
			// All three values are always appended: parentId 3, levelId 2, mode 1 gives
			// category?parentId=3&levelId=2&mode=1.
			return CONTENT_URI.buildUpon().appendQueryParameter(PARAM_PARENT_ID, String.valueOf(parentId))
					.appendQueryParameter(PARAM_LEVEL_ID, String.valueOf(levelId))
					.appendQueryParameter(PARAM_MODE, String.valueOf(mode))
					.build();
		}

		public static Uri buildCategoryUriWithId(int id) {
			return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
		}

		public static String getParentId(Uri uri) {
			// Returns the raw string, or null when the parameter is absent; callers parse it.
			return uri.getQueryParameter(PARAM_PARENT_ID);
		}

		public static String getLevelId(Uri uri) {
			return uri.getQueryParameter(PARAM_LEVEL_ID);
		}

		/**
		 * Returns -1 when the mode parameter is absent; "mode=1" yields 1, and a non-numeric value
		 * makes Integer.parseInt throw NumberFormatException, which is not caught here.
		 */
		public static int getMode(Uri uri) {
			int mode = -1;

			String param = uri.getQueryParameter(PARAM_MODE);

			if (param != null) {
				mode = Integer.parseInt(param);
			}
			return mode;
		}

		public static String getCategoryId(Uri uri) {
			// category/5 yields "5"; child URIs such as category/5/quiz give the same result.
			return uri.getPathSegments().get(1);
		}

	}

	/**
	 * User table
	 */

	public static class UserTable implements UserColumns, BaseColumns {

		protected static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER).build();

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + VENDOR_NAME + "." + PATH_USER;

		public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + VENDOR_NAME + "." + PATH_USER;

		/**
		 * Yields "user.name ASC".
		 */
		public static final String DEFAULT_SORT = Tables.USER + "." + NAME + " ASC";

		public static Uri buildUserListUri() {
			return CONTENT_URI;
		}

		public static Uri buildUserUriWithId(int id) {
			return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
		}

		public static String getUserId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		/**
		 * Projection plus matching cursor indexes: _ID and NAME are positions in COLS, so
		 * reordering COLS means updating both ints. Inside PROJ_FULL, NAME is the int 1, while
		 * UserTable.NAME stays the column string "name".
		 */
		public interface PROJ_FULL {
			public static final String[] COLS = { "_id", "name" };

			public static final int _ID = 0;
			public static final int NAME = 1;

		}
	}

	/**
	 * Quiz table
	 */
	public static class QuizTable implements QuizColumns, UserQuizColumns, BaseColumns {
		/**
		 * LessonTable and MediaTable build quiz/{id}/lesson and quiz/{id}/media from this base.
		 */
		protected static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUIZ).build();

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + VENDOR_NAME + "." + PATH_QUIZ;
		public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + VENDOR_NAME + "." + PATH_QUIZ;

		/**
		 * Orders by category_quiz.position, so it only works in a query that joins category_quiz;
		 * QUIZ_LIST_FROM_LESSON_SORT likewise needs lesson_quiz joined.
		 */
		public static final String DEFAULT_SORT = Tables.CATEGORY_QUIZ + "." + CategoryQuizColumns.POSITION + " ASC";
		/**
		 * Yields "quiz.name ASC".
		 */
		public static final String QUIZ_LIST_LEVELT_SORT = Tables.QUIZ + "." + NAME + " ASC";
		public static final String QUIZ_LIST_FROM_LESSON_SORT = Tables.LESSON_QUIZ + "." + LessonQuizColumns.POSITION + " ASC";

		/**
		 * Yields "quiz_question.position ASC", ordering a quiz's questions by their place in the
		 * join table.
		 */
		public static final String DEFAULT_DETAIL_SORT = Tables.QUIZ_QUESTION + "." + QuizQuestionColumns.POSITION + " ASC";

		/**
		 * The key string is "categryId", unlike LessonTable's "categoryId"; getCategoryIdParam
		 * reads this same constant, so a value stored under one class's key is not found by the
		 * other's getter.
		 */
		public static final String PARAM_CATEGORY_ID = "categryId";
		public static final String PARAM_LEVEL_ID = "levelId";
		public static final String PARAM_USER_QUIZ_ID = "userQuizId";
		public static final String PARAM_QUIZ_LIST_MODE = "quizListMode";

		/**
		 * Use this param for the quiz uri, indicate that we must generate
		 * generated quiz instead of reading quiz from database
		 */
		public static final String PARAM_IS_GENERATED_QUIZ = "isGeneratedQuiz";

		public static Uri buildQuizListUriWithCategoryId(int categoryId) {
			// categoryId 5 gives category/5/quiz; getCategoryId reads "5" from segment 1.
			return CategoryTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(categoryId)).appendPath(PATH_QUIZ).build();
		}

		public static Uri buildQuizListUriWithCategoryId(int categoryId, int levelId) {
			Uri.Builder builder = CategoryTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(categoryId)).appendPath(PATH_QUIZ);
			// -1 leaves the level out; levelId 2 gives category/5/quiz?levelId=2.
			if (levelId != -1) {
				builder.appendQueryParameter(PARAM_LEVEL_ID, String.valueOf(levelId));
			}
			return builder.build();
		}

		public static Uri buildQuizListUriWithLessonId(int lessonId) {
			// lessonId 8 gives lesson/8/quiz; getLessonId reads "8" from segment 1.
			return LessonTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(lessonId)).appendPath(PATH_QUIZ).build();
		}

		public static Uri buildQuizListUriWithLessonId(int lessonId, int levelId) {
			Uri.Builder builder = LessonTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(lessonId)).appendPath(PATH_QUIZ);
			if (levelId != -1) {
				builder.appendQueryParameter(PARAM_LEVEL_ID, String.valueOf(levelId));
			}
			return builder.build();
		}

		public static Uri buildQuizListUriWithLevelId(int levelId) {
			// With -1 the result equals CONTENT_URI; with levelId 2 it is quiz?levelId=2.
			Uri.Builder builder = CONTENT_URI.buildUpon();
			if (levelId != -1) {
				builder.appendQueryParameter(PARAM_LEVEL_ID, String.valueOf(levelId));
			}
			return builder.build();
		}

		public static Uri buildQuizListUri() {
			return CONTENT_URI;
		}

		public static Uri buildQuizUriWithId(int id) {
			// Passing -1 means the URI carries no userQuizId parameter.
			return buildQuizUriWithId(id, -1);
		}

		public static Uri buildQuizUriWithId(int id, int userQuizId) {
			// id 7, userQuizId 3 gives quiz/7?userQuizId=3.
			Uri.Builder builder = CONTENT_URI.buildUpon().appendPath(String.valueOf(id));
			if (userQuizId != -1) {
				builder.appendQueryParameter(PARAM_USER_QUIZ_ID, String.valueOf(userQuizId));
			}
			return builder.build();
		}

		public static Uri buildUserQuizListUriWithQuizId(int quizId) {
			// quizId 7 gives quiz/7/user_quiz.
			return CONTENT_URI.buildUpon().appendPath(String.valueOf(quizId)).appendPath(PATH_USER_QUIZ).build();
		}

		public static Uri buildUserQuizUriWithId(int quizId, int userQuizId) {
			// quizId 7, userQuizId 3 gives quiz/7/user_quiz/3: four segments, so isUserQuizIdUri
			// is true and getUserQuizId reads "3" at index 3.
			return CONTENT_URI.buildUpon().appendPath(String.valueOf(quizId)).appendPath(PATH_USER_QUIZ)
					.appendPath(String.valueOf(userQuizId)).build();
		}

		public static Uri buildQuestionListUri(int quizId, int userQuizId) {
			// userQuizId is appended unconditionally, including -1: quiz/7/question?userQuizId=-1.
			Uri.Builder builder = CONTENT_URI.buildUpon().appendPath(String.valueOf(quizId));
			builder.appendPath(PATH_QUESTION);
			builder.appendQueryParameter(PARAM_USER_QUIZ_ID, String.valueOf(userQuizId));
			return builder.build();
		}

		public static Uri buildQuizUriWithCategoryIdAndPreviousQuizId(int categoryId, int quizId) {
			Uri uri = buildQuizListUriWithCategoryId(categoryId);
			// categoryId 5, quizId 12 gives category/5/quiz/12, and getPreviousQuizId reads "12"
			// at index 3; digits and '-' need no encoding, so appendEncodedPath gives the same
			// result as appendPath.
			return uri.buildUpon().appendEncodedPath(String.valueOf(quizId)).build();
		}

		/**
		 * getCategoryId, getLessonId and getQuizId all read segment 1 because category, lesson and
		 * quiz URIs each place the owner id second; segment 0 tells which one applies.
		 */
		public static String getCategoryId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public static String getLessonId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public static String getQuizId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public static String getUserQuizIdFromParam(Uri uri) {
			// Reads the query parameter, as in quiz/7?userQuizId=3, unlike getUserQuizId, which
			// reads path segment 3 of quiz/7/user_quiz/3.
			return uri.getQueryParameter(PARAM_USER_QUIZ_ID);
		}

		public static String getUserQuizId(Uri uri) {
			// Throws IndexOutOfBoundsException on URIs with fewer than four segments.
			return uri.getPathSegments().get(3);
		}

		public static String getPreviousQuizId(Uri uri) {
			return uri.getPathSegments().get(3);
		}

		public static boolean isUserQuizIdUri(Uri uri) {
			// Counts segments only and does not look at their names: quiz/7/user_quiz/3 gives
			// true, quiz/7 gives false, and category/5/quiz/12 also has four segments.
			return uri.getPathSegments().size() == 4;
		}

		public static Uri makeGeneratedQuiz(Uri uri) {
			// Appends to whatever query the URI already has, so existing parameters such as
			// levelId are kept.
			return uri.buildUpon().appendQueryParameter(PARAM_IS_GENERATED_QUIZ, "true").build();
		}

		public static boolean isGeneratedQuizUri(Uri data) {
			try {
				return "true".equalsIgnoreCase(data.getQueryParameter(PARAM_IS_GENERATED_QUIZ));
			} catch (UnsupportedOperationException e) {
				return false;
			}
		}

		/**
		 * A missing key makes getQueryParameter return null and Integer.parseInt(null) throw
		 * NumberFormatException; that exception and non-numeric text such as "abc" both leave the
		 * result at -1. Only NumberFormatException is caught.
		 */
		public static int getQuizListModeFromParam(Uri uri) {
			int mode = -1;
			try {
				String param = uri.getQueryParameter(PARAM_QUIZ_LIST_MODE);

				mode = Integer.parseInt(param);
			} catch (NumberFormatException e) {

			}
			return mode;

		}

		public static String getLevelId(Uri uri) {
			// Returns the raw string, or null when the parameter is absent.
			return uri.getQueryParameter(PARAM_LEVEL_ID);
		}

		public static String getCategoryIdParam(Uri uri) {
			return uri.getQueryParameter(PARAM_CATEGORY_ID);
		}

	}

	/**
	 * Question table
	 */
	public static class QuestionTable implements QuestionColumns, UserQuestionColumns, BaseColumns {
		/**
		 * ExplanationTable builds question/{id}/explanation from this private base, which is
		 * allowed within LearningContract.
		 */
		private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUESTION).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + VENDOR_NAME + "." + PATH_QUESTION;
		public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + VENDOR_NAME + "." + PATH_QUESTION;

		/**
		 * Orders by sub_question.position, so the query must join sub_question.
		 */
		public static final String DEFAULT_SORT = Tables.SUB_QUESTION + "." + SubQuestionColumns.POSITION + " ASC";

		/**
		 * The key is "rate"; builders set it to "true", which isModeRateUri tests.
		 */
		public static final String PARAM_MODE_RATE = "rate";
		public static final String PARAM_USER_QUIZ_ID = "userQuizId";
		public static final String PARAM_NB_QUESTION = "nbQuestion";
		public static final String PARAM_QUIZ_TYPE = "type";

		public static Uri buildQuestionUriWithId(int id, int userQuizId) {
			// id 9, userQuizId 3 gives question/9?userQuizId=3; the user quiz id is always
			// appended.
			Uri.Builder builder = CONTENT_URI.buildUpon().appendPath(String.valueOf(id));
			builder.appendQueryParameter(PARAM_USER_QUIZ_ID, String.valueOf(userQuizId));
			return builder.build();
		}

		public static Uri buildQuestionUriWithGeneratedQuizId(int generatedQuizId, int nbQuestionToSelect) {

			// generatedQuizId 4, nbQuestionToSelect 10 gives
			// generated_quiz/4/question?nbQuestion=10; getGeneratedQuizId reads "4" at index 1.
			Uri.Builder builder = GeneratedQuizTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(generatedQuizId)).appendPath(PATH_QUESTION);
			builder.appendQueryParameter(PARAM_NB_QUESTION, String.valueOf(nbQuestionToSelect));
			return builder.build();

		}

		/**
		 * Build the uri to request question for rate action
		 */
		public static Uri buildQuestionUriWithGeneratedQuizId(int generatedQuizId) {

			Uri.Builder builder = GeneratedQuizTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(generatedQuizId)).appendPath(PATH_QUESTION);
			// String.valueOf(true) is "true", matching the comparison in isModeRateUri.
			builder.appendQueryParameter(PARAM_MODE_RATE, String.valueOf(true));
			return builder.build();

		}

		public static Uri buildQuestionUriWithGeneratedQuizIdAndType(int generatedQuizId, int type) {

			Uri.Builder builder = GeneratedQuizTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(generatedQuizId)).appendPath(PATH_QUESTION);
			builder.appendQueryParameter(PARAM_MODE_RATE, String.valueOf(true));

			// generatedQuizId 4, type 2 gives generated_quiz/4/question?rate=true&type=2.
			builder.appendQueryParameter(PARAM_QUIZ_TYPE, String.valueOf(type));

			return builder.build();

		}
		public static Uri buildQuestionUriWithGeneratedQuizIdAndType(int generatedQuizId, int type, int limitNbQuestion) {

			Uri.Builder builder = GeneratedQuizTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(generatedQuizId)).appendPath(PATH_QUESTION);
			builder.appendQueryParameter(PARAM_MODE_RATE, String.valueOf(true));

			builder.appendQueryParameter(PARAM_QUIZ_TYPE, String.valueOf(type));
			// Parameter order does not matter to getQueryParameter; the result is
			// …?rate=true&type=2&nbQuestion=10 for limit 10.
			builder.appendQueryParameter(PARAM_NB_QUESTION, String.valueOf(limitNbQuestion));

			return builder.build();

		}

		public static String getQuestionId(Uri uri) {
			// question/9 yields "9"; getGeneratedQuizId uses the same index for
			// generated_quiz/4/question.
			return uri.getPathSegments().get(1);
		}

		public static String getUserQuizId(Uri uri) {
			return uri.getQueryParameter(PARAM_USER_QUIZ_ID);
		}

		public static String getGeneratedQuizId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public static String getNbQuestionToSelect(Uri uri) {
			// Returns the count as a string, or null when absent; callers parse it.
			return uri.getQueryParameter(PARAM_NB_QUESTION);
		}

		public static String getQuizTypeToSelect(Uri uri) {
			return uri.getQueryParameter(PARAM_QUIZ_TYPE);
		}

		public static boolean isModeRateUri(Uri uri) {
			try {
				// Same null and opaque-URI handling as isGeneratedQuizUri.
				return "true".equalsIgnoreCase(uri.getQueryParameter(PARAM_MODE_RATE));
			} catch (UnsupportedOperationException e) {
				return false;
			}

		}

	}

	/**
	 * 
	 * SubQuestion table
	 * 
	 */
	public static class SubQuestionTable implements SubQuestionColumns, UserSubQuestionColumns, BaseColumns {
		/**
		 * ExplanationTable builds sub_question/{id}/explanation from this private base.
		 */
		private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SUB_QUESTION).build();

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + VENDOR_NAME + "." + PATH_SUB_QUESTION;
		public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + VENDOR_NAME + "." + PATH_SUB_QUESTION;

		public static final String PARAM_USER_QUIZ_ID = "userQuizId";

		public static Uri buildSubQuestionUriWithId(int id, int userQuizId) {
			// id 11, userQuizId 3 gives sub_question/11?userQuizId=3.
			Uri.Builder builder = CONTENT_URI.buildUpon().appendPath(String.valueOf(id));
			builder.appendQueryParameter(PARAM_USER_QUIZ_ID, String.valueOf(userQuizId));

			return builder.build();
		}

		public static String getSubQuestionId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public static String getUserQuizId(Uri uri) {
			return uri.getQueryParameter(PARAM_USER_QUIZ_ID);
		}

	}

	/**
	 * Explanation table
	 */
	public static class ExplanationTable implements ExplanationColumns {

		/**
		 * ExplanationTable has no path or CONTENT_URI of its own and no BaseColumns; its URIs hang
		 * under a sub-question, question or category. This sort yields "explanation.position",
		 * ascending by default.
		 */
		public static final String DEFAULT_DETAIL_SORT = Tables.EXPLANATION + "." + POSITION;

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + VENDOR_NAME + "." + PATH_EXPLANATION;

		public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + VENDOR_NAME + "." + PATH_EXPLANATION;

		public static Uri buildExplanationListUriWithSubQuestionId(int subQuestionId) {
			// subQuestionId 11 gives sub_question/11/explanation.
			Uri.Builder builder = SubQuestionTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(subQuestionId))
					.appendPath(PATH_EXPLANATION);
			return builder.build();
		}

		public static Uri buildExplanationListUriWithQuestionId(int questionId) {
			Uri.Builder builder = QuestionTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(questionId)).appendPath(PATH_EXPLANATION);
			return builder.build();
		}

		public static Uri buildExplanationListUriWithCategoryId(int categoryId) {
			Uri.Builder builder = CategoryTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(categoryId)).appendPath(PATH_EXPLANATION);
			return builder.build();
		}

		/**
		 * All three getters read segment 1 because every explanation URI puts the owner id second;
		 * segment 0 tells which owner it is.
		 */
		public static String getSubQuestionId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public static String getQuestionId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public static String getCategoryId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}

	/**
	 * 
	 * Answer table
	 * 
	 */
	public static class AnswerTable implements AnswerColumns, UserAnswerColumns, BaseColumns {

		/**
		 * Private base; answer ids appear only through the builders below.
		 */
		private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ANSWER).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + VENDOR_NAME + "." + PATH_ANSWER;
		public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + VENDOR_NAME + "." + PATH_ANSWER;

		public static final String PARAM_USER_QUIZ_ID = "userQuizId";
		public static final String PARAM_SUB_QUESTION_ID = "subQuestionId";

		/**
		 * Ids travel as query parameters: answer?userQuizId=3, with the path staying "answer".
		 */
		public static Uri buildAnswerListUri(int userQuizId) {
			Uri.Builder builder = CONTENT_URI.buildUpon();
			builder.appendQueryParameter(PARAM_USER_QUIZ_ID, String.valueOf(userQuizId));

			return builder.build();
		}

		public static Uri buildAnswerListUri(int userQuizId, int subQuestionId) {
			Uri.Builder builder = CONTENT_URI.buildUpon();
			builder.appendQueryParameter(PARAM_USER_QUIZ_ID, String.valueOf(userQuizId));
			// Both values are always appended: answer?userQuizId=3&subQuestionId=11.
			builder.appendQueryParameter(PARAM_SUB_QUESTION_ID, String.valueOf(subQuestionId));

			return builder.build();
		}

		public static Uri buildAnswerUriWithId(int id, int userQuizId) {
			// id 21, userQuizId 3 gives answer/21?userQuizId=3; getAnswerId returns "21".
			Uri.Builder builder = CONTENT_URI.buildUpon().appendPath(String.valueOf(id));
			builder.appendQueryParameter(PARAM_USER_QUIZ_ID, String.valueOf(userQuizId));
			return builder.build();
		}

		public static String getAnswerId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public static String getUserQuizId(Uri uri) {
			return uri.getQueryParameter(PARAM_USER_QUIZ_ID);
		}

		public static String getSubQuestionId(Uri uri) {
			return uri.getQueryParameter(PARAM_SUB_QUESTION_ID);
		}

	}

	/**
	 * 
	 * GeneratedQuiz table
	 * 
	 */
	public static class GeneratedQuizTable implements GeneratedQuizColumns, UserQuizColumns, BaseColumns {
		/**
		 * Public base; QuestionTable and GeneratedQuizQuestionTable build their generated-quiz
		 * URIs on it.
		 */
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GENERATED_QUIZ).build();

		/**
		 * Uses the fixed suffix ".generatedquiz", giving
		 * "vnd.android.cursor.dir/vnd.cyvivik.feedget.learning.generatedquiz".
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + VENDOR_NAME + ".generatedquiz";
		public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + VENDOR_NAME + ".generatedquiz";

		public static final String DEFAULT_SORT = Tables.GENERATED_QUIZ + "." + NAME + " ASC";
		/**
		 * Yields "generated_quiz_question.position ASC"; DEFAULT_SORT above yields
		 * "generated_quiz.name ASC".
		 */
		public static final String DEFAULT_DETAIL_SORT = Tables.GENERATED_QUIZ_QUESTION + "." + GeneratedQuizQuestionColumns.POSITION + " ASC";

	}

	/**
	 * GeneratedQuestion table
	 * 
	 */
	public static class GeneratedQuizQuestionTable implements GeneratedQuizQuestionColumns, BaseColumns {

		/**
		 * Fixed suffix ".generatedquiz_question", not derived from a path constant.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + VENDOR_NAME + ".generatedquiz_question";
		public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + VENDOR_NAME + ".generatedquiz_question";

		public static Uri buildGeneratedQuizQuestionListUriWithGeneratedQuizId(int generatedQuizId, int userQuizId) {
			// generatedQuizId 4, userQuizId 3 gives generated_quiz/4/3/question; the user quiz id
			// is a bare segment at index 2 with no marker segment before it.
			return GeneratedQuizTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(generatedQuizId)).appendPath(String.valueOf(userQuizId))
					.appendPath(PATH_QUESTION).build();
		}

		public static String getGeneratedQuizId(Uri data) {
			return data.getPathSegments().get(1);
		}

		public static String getUserQuizId(Uri data) {
			// Reads segment 2, the bare user quiz id; a URI such as generated_quiz/4/question from
			// QuestionTable would return "question" here.
			return data.getPathSegments().get(2);
		}

	}

	/**
	 * Lesson table
	 * 
	 */
	public static class LessonTable implements LessonColumns, UserLessonColumns, BaseColumns {
		/**
		 * CategoryTable-style protected base; QuizTable builds lesson/{id}/quiz from it.
		 */
		protected static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LESSON).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + VENDOR_NAME + "." + PATH_LESSON;
		public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + VENDOR_NAME + "." + PATH_LESSON;

		public static final String DEFAULT_SORT = Tables.LESSON + "." + POSITION + " ASC";
		/**
		 * Yields "lesson_media.position ASC"; LessonColumns.POSITION has the same string
		 * "position" as the lesson_media column.
		 */
		public static final String DEFAULT_DETAIL_SORT = Tables.LESSON_MEDIA + "." + POSITION + " ASC";
		/**
		 * The key string is "categoryId", while QuizTable's category parameter key is "categryId".
		 */
		public static final String PARAM_CATEGORY_ID = "categoryId";
		public static final String PARAM_LEVEL_ID = "levelId";

		public static Uri buildLessonListUri() {
			return CONTENT_URI;
		}

		/**
		 * Build the uri to query all lesson of a category
		 * 
		 * @param categoryId
		 *            - the id of the parent category
		 */
		public static Uri buildLessonListUriWithCategoryId(int categoryId) {
			return CategoryTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(categoryId)).appendPath(PATH_LESSON).build();
		}

		public static Uri buildLessonListUriWithCategoryId(int categoryId, int levelId) {
			Uri.Builder builder = CategoryTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(categoryId)).appendPath(PATH_LESSON);

			// -1 leaves the level out; levelId 2 gives category/5/lesson?levelId=2.
			if (levelId != -1) {
				builder.appendQueryParameter(PARAM_LEVEL_ID, String.valueOf(levelId));
			}
			return builder.build();
		}

		public static Uri buildLessonListUriWithQuizId(int quizId) {
			// quizId 7 gives quiz/7/lesson; getQuizId reads "7" from segment 1.
			return QuizTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(quizId)).appendPath(PATH_LESSON).build();
		}

		public static Uri buildLessonListUriWithLevelId(int levelId) {
			// With -1 the result equals CONTENT_URI; with levelId 2 it is lesson?levelId=2.
			Uri.Builder builder = CONTENT_URI.buildUpon();

			if (levelId != -1) {
				builder.appendQueryParameter(PARAM_LEVEL_ID, String.valueOf(levelId));
			}
			return builder.build();
		}

		public static Uri buildLessonUriWithId(int id) {
			// id 8 gives lesson/8.
			return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
		}

		/**
		 * getCategoryId, getQuizId and getLessonId all read segment 1; segment 0 (category, quiz
		 * or lesson) tells which id it is.
		 */
		public static String getCategoryId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public static String getQuizId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public static String getLessonId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public static String getLevelId(Uri uri) {
			return uri.getQueryParameter(PARAM_LEVEL_ID);
		}

		public static String getCategoryIdParam(Uri uri) {
			return uri.getQueryParameter(PARAM_CATEGORY_ID);
		}
	}

}
