/*
 * Defines the schema of the per-user progress database and keeps it current through
 * SQLiteOpenHelper's hooks. onCreate runs createDatabase, which builds eight tables by filling a
 * StringBuilder through the table builder methods, and then fillDatabase. onUpgrade replays table
 * and column changes from the stored version onward. reset drops the tables and rebuilds them from
 * the current definitions.
 */
package com.cyvivik.feedget.learning.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class UserLearningDatabase extends SQLiteAttachedDBOpenHelper {

	public static final int DATABASE_VERSION_1_0 = 1;
	public static final int DATABASE_VERSION_1_1 = 2;
	public static final int DATABASE_VERSION_1_2 = 3;
	public static final int DATABASE_VERSION_1_3 = 4;

	/**
	 * Base name only; SQLiteAttachedDBOpenHelper appends .db, so the file on disk is
	 * user_learning_db.db.
	 */
	public static String DATABASE_NAME = "user_learning_db";
	public static int DATABASE_VERSION = DATABASE_VERSION_1_3;

	private static final String TAG = UserLearningDatabase.class.getSimpleName( );
	private static final boolean DEBUG_MODE = false;

	/**
	 * The version comes from the caller, not from DATABASE_VERSION; SQLiteOpenHelper compares it
	 * with the stored version to choose between onCreate and onUpgrade.
	 */
	public UserLearningDatabase( final Context pContext, final int pVersion ) {
		super( pContext, DATABASE_NAME, null, pVersion );
	}

	@Override
	public void onCreate( final SQLiteDatabase pDatabase ) {
		createDatabase( pDatabase );
		fillDatabase( pDatabase );
	}

	/**
	 * Creates the current schema and drops nothing, so running it where these tables already exist
	 * fails at the first CREATE TABLE. The builder is cleared after each statement because execSQL
	 * runs a single statement per call.
	 */
	public void createDatabase( SQLiteDatabase pSQLDb ) {

		StringBuilder sql = new StringBuilder( );

		createUserTable( sql );
		pSQLDb.execSQL( sql.toString( ) );
		sql.setLength( 0 );

		createUserCategoryTable( sql );
		pSQLDb.execSQL( sql.toString( ) );
		sql.setLength( 0 );

		createUserQuizTable( sql );
		pSQLDb.execSQL( sql.toString( ) );
		sql.setLength( 0 );

		createGeneratedQuizQuestionTable( sql );
		pSQLDb.execSQL( sql.toString( ) );
		sql.setLength( 0 );

		createUserLessonTable( sql );
		pSQLDb.execSQL( sql.toString( ) );
		sql.setLength( 0 );

		createUserQuestionTable( sql );
		pSQLDb.execSQL( sql.toString( ) );
		sql.setLength( 0 );

		createUserSubQuestionTable( sql );
		pSQLDb.execSQL( sql.toString( ) );
		sql.setLength( 0 );

		createUserAnswerTable( sql );
		pSQLDb.execSQL( sql.toString( ) );
	}

	/**
	 * Runs after the tables exist in onCreate; it is empty here, and a subclass may override it to
	 * insert starting rows.
	 */
	protected void fillDatabase( final SQLiteDatabase pSQLDb ) {
	}

	@Override
	public void onUpgrade( final SQLiteDatabase db, final int oldVersion, final int newVersion ) {
		// Cases 0 to 2 have no break and fall through into the next case's steps, so every step
		// after the old version runs; case 3 stops after its own step. Any other old version, 4
		// included, drops and recreates every table, losing all stored progress.
		switch ( oldVersion ) {
			case 0:
				reset( db );

			case DATABASE_VERSION_1_0: {
				final StringBuilder sql = new StringBuilder( );

				// From version 1 the generated_quiz_question table is created, and then user_quiz
				// is rebuilt to gain generated_quiz_fk_id.
				createGeneratedQuizQuestionTable( sql );
				db.execSQL( sql.toString( ) );
				sql.setLength( 0 );

				updateUserQuizTableWithGeneratedQuizId( db );
			}
			// E.g. going from stored version 2 to 4 runs only the two ALTER TABLE steps:
			// elapsed_time on user_question, then user_input_answer on user_sub_question.
			case DATABASE_VERSION_1_1:
				updateUserQuestionWithElapsedTime( db );
			case DATABASE_VERSION_1_2:
				updateUserSubQuestionWithUserInputAnswer( db );
				break;
			default:
				reset( db );
				break;
		}
	}

	/**
	 * Drops the nine table names below with IF EXISTS, so absent ones are skipped, then recreates
	 * the eight tables of createDatabase; generated_quiz is not recreated. All stored user rows
	 * are lost.
	 */
	public void reset( final SQLiteDatabase db ) {
		db.execSQL( "DROP TABLE IF EXISTS user" );
		db.execSQL( "DROP TABLE IF EXISTS user_category" );
		db.execSQL( "DROP TABLE IF EXISTS user_quiz" );
		db.execSQL( "DROP TABLE IF EXISTS user_lesson" );
		db.execSQL( "DROP TABLE IF EXISTS user_question" );
		db.execSQL( "DROP TABLE IF EXISTS user_sub_question" );
		db.execSQL( "DROP TABLE IF EXISTS user_answer" );
		db.execSQL( "DROP TABLE IF EXISTS generated_quiz" );
		db.execSQL( "DROP TABLE IF EXISTS generated_quiz_question" );

		createDatabase( db );
	}

	protected StringBuilder createUserTable( StringBuilder pSQLBuilder ) {
		pSQLBuilder.append( "CREATE TABLE " ).append( "user" ).append( " ( '" )
				.append( "_id" ).append( "' INTEGER PRIMARY KEY NOT NULL, '" )
				.append( "name" ).append( "' TEXT NOT NULL" ).append( " );" );
		return pSQLBuilder;
	}

	protected void createUserCategoryTable( StringBuilder pSQLBuilder ) {
		// Each user_category row starts with user_state 1 and quiz_progress 0 unless values are
		// given.
		pSQLBuilder.append( "CREATE TABLE " ).append( "user_category" ).append( " ( '" )
				.append( "category_fk_id" ).append( "' INTEGER NOT NULL, '" )
				.append( "user_state" ).append( "' INTEGER NOT NULL DEFAULT 1, '" )
				.append( "quiz_progress" ).append( "' REAL NOT NULL DEFAULT 0, '" )
				.append( "user_fk_id" ).append( "' INTEGER NOT NULL" )
				.append( " );" );
	}

	protected void createUserQuizTable( StringBuilder pSQLBuilder ) {
		// The migration from version 1 also builds the table from this definition, so the rebuilt
		// table takes every column defined here, and any column the copy leaves out is null.
		pSQLBuilder.append( "CREATE TABLE " ).append( "user_quiz" ).append( " ( '" )
				.append( "user_quiz_id" ).append( "' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, '" )
				.append( "quiz_fk_id" ).append( "' INTEGER, '" )
				.append( "generated_quiz_fk_id" ).append( "' INTEGER, '" )
				.append( "start_time" ).append( "' INTEGER, '" )
				.append( "end_time" ).append( "' INTEGER, '" )
				.append( "length" ).append( "' INTEGER, '" )
				.append( "current_question_index" ).append( "' INTEGER, '" )
				.append( "current_mark" ).append( "' REAL, '" )
				.append( "best_mark" ).append( "' REAL, '" )
				.append( "user_fk_id" ).append( "' INTEGER NOT NULL" )
				.append( " );" );
	}

	protected void createGeneratedQuizQuestionTable( StringBuilder pSQLBuilder ) {
		pSQLBuilder.append( "CREATE TABLE " ).append( "generated_quiz_question" ).append( " ( '" )
				.append( "generated_quiz_fk_id" ).append( "' INTEGER NOT NULL, '" )
				.append( "user_quiz_fk_id" ).append( "' INTEGER NOT NULL, '" )
				.append( "question_fk_id" ).append( "' INTEGER NOT NULL, '" )
				.append( "position" ).append( "' INTEGER NOT NULL, '" )
				.append( "position_label" ).append( "' TEXT, '" )
				.append( "user_fk_id" ).append( "' INTEGER NOT NULL" )
				.append( " );" );
	}

	protected StringBuilder createUserLessonTable( StringBuilder pSQLBuilder ) {
		pSQLBuilder.append( "CREATE TABLE " ).append( "user_lesson" ).append( " ( '" )
				.append( "lesson_fk_id" ).append( "' INTEGER NOT NULL, '" )
				.append( "is_read" ).append( "' INTEGER, '" )
				.append( "user_fk_id" ).append( "' INTEGER NOT NULL" )
				.append( " );" );
		
		return pSQLBuilder;
	}

	/**
	 * elapsed_time is part of the fresh schema, and it is also added by ALTER TABLE when upgrading
	 * from version 1 or 2.
	 */
	protected void createUserQuestionTable( StringBuilder pSQLBuilder ) {
		pSQLBuilder.append( "CREATE TABLE " ).append( "user_question" ).append( " ( '" )
				.append( "_id" ).append( "' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, '" )
				.append( "current_mark" ).append( "' REAL, '" )
				.append( "user_quiz_fk_id" ).append( "' INTEGER, '" )
				.append( "question_fk_id" ).append( "' INTEGER NOT NULL, '" )
				.append( "elapsed_time" ).append( "' INTEGER, '" )
				.append( "user_fk_id" ).append( "' INTEGER NOT NULL" )
				.append( " );" );
	}

	protected void createUserSubQuestionTable( StringBuilder pSQLBuilder ) {
		// user_input_answer is part of the fresh schema, and it is added by ALTER TABLE when
		// upgrading from versions 1 to 3.
		pSQLBuilder.append( "CREATE TABLE " ).append( "user_sub_question" ).append( " ( '" )
				.append( "_id" ).append( "' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, '" )
				.append( "sub_question_fk_id" ).append( "' INTEGER NOT NULL, '" )
				.append( "user_quiz_fk_id" ).append( "' INTEGER NOT NULL, '" )
				.append( "is_validated" ).append( "' INTEGER DEFAULT 0, '" )
				.append( "nb_neutral_answer" ).append( "' INTEGER DEFAULT NULL, '" )
				.append( "nb_right_answer" ).append( "' INTEGER DEFAULT NULL, '" )
				.append( "nb_wrong_answer" ).append( "' INTEGER DEFAULT NULL, '" )
				.append( "user_input_answer" ).append( "' TEXT DEFAULT NULL, '" )
				.append( "user_fk_id" ).append( "' INTEGER NOT NULL" )
				.append( " );" );
	}

	protected void createUserAnswerTable( StringBuilder pSQLBuilder ) {
		pSQLBuilder.append( "CREATE TABLE " ).append( "user_answer" ).append( " ( '" )
				.append( "_id" ).append( "' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, '" )
				.append( "answer_fk_id" ).append( "' INTEGER NOT NULL, '" )
				.append( "user_quiz_fk_id" ).append( "' INTEGER NOT NULL, '" )
				.append( "user_input" ).append( "' TEXT DEFAULT NULL, '" )
				.append( "is_choosen" ).append( "' INTEGER DEFAULT 0, '" )
				.append( "user_fk_id" ).append( "' INTEGER NOT NULL" )
				.append( " );" );
	}

	/**
	 * Rebuilds user_quiz in four steps: rename it to temp_user_quiz, create user_quiz from the
	 * current definition, copy the nine old columns across by name, then drop the temporary table.
	 * generated_quiz_fk_id is not copied, so it is null in every migrated row. user_quiz_id values
	 * are kept, so user_quiz_fk_id values in other tables still match.
	 */
	protected void updateUserQuizTableWithGeneratedQuizId( final SQLiteDatabase db ) {
		StringBuilder sql = new StringBuilder( );

		sql.append( "ALTER TABLE " ).append( "user_quiz" ).append( " RENAME TO " ).append( "temp_" ).append( "user_quiz" ).append( ";" );
		db.execSQL( sql.toString( ) );
		sql.setLength( 0 );

		createUserQuizTable( sql );
		db.execSQL( sql.toString( ) );
		sql.setLength( 0 );

		sql.append( "INSERT INTO " ).append( "user_quiz" ).append( " ( '" )
				.append( "user_quiz_id" ).append( "', '" )
				.append( "quiz_fk_id" ).append( "', '" )
				.append( "start_time" ).append( "', '" )
				.append( "end_time" ).append( "', '" )
				.append( "length" ).append( "', '" )
				.append( "current_question_index" ).append( "', '" )
				.append( "current_mark" ).append( "', '" )
				.append( "best_mark" ).append( "', '" )
				.append( "user_fk_id" ).append( "'" ).append( " ) " )
				.append( "SELECT " ).append( "user_quiz_id" ).append( ", " )
				.append( "quiz_fk_id" ).append( ", " )
				.append( "start_time" ).append( ", " )
				.append( "end_time" ).append( ", " )
				.append( "length" ).append( ", " )
				.append( "current_question_index" ).append( ", " )
				.append( "current_mark" ).append( ", " )
				.append( "best_mark" ).append( ", " )
				.append( "user_fk_id" ).append( " FROM " ).append( "temp_" ).append( "user_quiz" ).append( ";" );

		db.execSQL( sql.toString( ) );

		db.execSQL( "DROP TABLE IF EXISTS temp_user_quiz;" );
	}

	protected void updateUserQuestionWithElapsedTime( final SQLiteDatabase db ) {
		StringBuilder sql = new StringBuilder( );

		sql.append( "ALTER TABLE " ).append( "user_question" )
				.append( " ADD COLUMN '" ).append( "elapsed_time" )
				.append( "' INTEGER;" );
		db.execSQL( sql.toString( ) );
	}

	protected void updateUserSubQuestionWithUserInputAnswer( final SQLiteDatabase db ) {
		StringBuilder sql = new StringBuilder( );

		sql.append( "ALTER TABLE " ).append( "user_sub_question" )
				.append( " ADD COLUMN '" ).append( "user_input_answer" )
				.append( "' TEXT DEFAULT NULL;" );
		db.execSQL( sql.toString( ) );
	}

}
