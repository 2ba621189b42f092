/*
 * Hands out shared SQLite connections on the per-user progress database from UserLearningDatabase,
 * with the bundled learning database of SQLiteAssetHelper attached to it under that helper's
 * attach name. The readable and writable getters each open the user database, then pass it through
 * getAttachedDatabases, which readies the learning file and attaches it when a probe query fails.
 * Each connection is cached until it is found closed or, for writes, read-only.
 */
package com.cyvivik.feedget.learning.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class LearningDatabase {

	protected static final boolean DEBUG_MODE = false;

	public static final int DATABASE_LEARNING_VERSION = 6;
	protected static final String DATABASE_LEARNING_NAME = "learning";
	protected static final String[ ] LEARNING_TABLES = new String[ ] { "quiz", "category", "lesson", "answer", "media", "question", "sub_question" };

	private static final String TAG = LearningDatabase.class.getSimpleName( );

	protected static LearningDatabase mInstance = null;

	/**
	 * The first call builds the instance; later calls return it as is, so their version arguments
	 * have no effect.
	 */
	public static LearningDatabase getInstance( final Context pContext, final int pLearningVersion, final int pUserLearningVersion ) {
		if ( pContext == null ) {
			throw new IllegalArgumentException( "Context is null! Databases can't be initialized with null context" );
		}
		if ( mInstance == null ) {
			mInstance = new LearningDatabase( pContext, pLearningVersion, pUserLearningVersion );
		}
		return mInstance;
	}

	protected int mCurrentLearningDatabaseVersion;
	protected int mCurrentUserLearningDatabaseVersion;

	protected SQLiteDatabase mReadableDatabase;
	protected SQLiteDatabase mWritableDatabase;

	protected SQLiteAssetHelper mLearningHelper;
	protected UserLearningDatabase mUserLearningHelper;

	protected LearningDatabase( final Context pContext, final int pLearningVersion, final int pUserLearningVersion ) {
		this.mCurrentLearningDatabaseVersion = pLearningVersion;
		this.mCurrentUserLearningDatabaseVersion = pUserLearningVersion;
		this.mLearningHelper = createLearningDatabaseHelper( pContext );
		this.mUserLearningHelper = createUserLearningDatabaseHelper( pContext );
	}

	protected SQLiteAssetHelper createLearningDatabaseHelper( final Context pContext ) {
		final SQLiteAssetHelper asset = new SQLiteAssetHelper( pContext, DATABASE_LEARNING_NAME, null,
				null, mCurrentLearningDatabaseVersion, LEARNING_TABLES, null );

		// Forcing at the current version means any stored learning file with a nonzero version
		// below it is copied again from assets; e.g. a stored 5 with a current 6 is replaced.
		asset.setForcedUpgradeVersion( mCurrentLearningDatabaseVersion );
		return asset;
	}

	protected UserLearningDatabase createUserLearningDatabaseHelper( final Context pContext ) {
		return new UserLearningDatabase( pContext, mCurrentUserLearningDatabaseVersion );
	}

	/**
	 * Returns pDatabase with the helper's file attached, or null if pDatabase is null, the helper
	 * cannot open its file, or the ATTACH fails. Opening and closing the helper's writable
	 * database first runs its copy and version checks, so the file on disk is ready before it is
	 * attached. A failed SELECT on pTestTableName is taken to mean the file is not attached yet;
	 * any existing attachment under the alias is detached first, with errors ignored, so the
	 * ATTACH cannot clash with it.
	 */
	public synchronized SQLiteDatabase getAttachedDatabases( SQLiteDatabase pDatabase, final SQLiteAttachedDBOpenHelper pDatabaseHelper,
			final String pTestTableName ) {
		if ( pDatabase == null ) {
			return null;
		}

		final SQLiteDatabase tmp_db = pDatabaseHelper.getWritableDatabase( );
		if ( tmp_db == null ) {
			return null;
		}
		tmp_db.close( );

		try {
			final Cursor c = pDatabase.rawQuery( "SELECT * FROM " + pTestTableName + " LIMIT 1", null );
			if ( c != null ) {
				c.close( );
			}
		} catch ( final SQLException exception ) {
			try {
				pDatabase.execSQL( "DETACH DATABASE " + pDatabaseHelper.getAttachName( ) );
			} catch ( final SQLException exception2 ) {
			}

			try {
				pDatabase.execSQL( "ATTACH DATABASE '" + pDatabaseHelper.getDatabaseLocalPath( ) + "' AS " + pDatabaseHelper.getAttachName( ) );

			} catch ( final SQLException exception2 ) {
				pDatabase = null;
			}
		}

		return pDatabase;
	}

	public synchronized SQLiteDatabase getAllReadableDb( final Context pContext ) {
		if ( mReadableDatabase != null ) {
			if ( !mReadableDatabase.isOpen( ) ) {
				mReadableDatabase = null;
			}
		}

		if ( mReadableDatabase == null ) {
			mReadableDatabase = mUserLearningHelper.getReadableDatabase( );
			mReadableDatabase = getAttachedDatabases( mReadableDatabase, mLearningHelper, "category" );
		}

		return mReadableDatabase;
	}

	public synchronized SQLiteDatabase getAllWritableDb( final Context pContext ) {
		if ( mWritableDatabase != null ) {
			// A read-only connection cannot take writes, so it is dropped and reopened through the
			// user helper.
			if ( !mWritableDatabase.isOpen( ) || mWritableDatabase.isReadOnly( ) ) {
				mWritableDatabase = null;
			}
		}

		if ( mWritableDatabase == null ) {
			mWritableDatabase = mUserLearningHelper.getWritableDatabase( );
			mWritableDatabase = getAttachedDatabases( mWritableDatabase, mLearningHelper, "category" );
		}

		return mWritableDatabase;
	}

	public SQLiteAssetHelper getLearningHelper() {
		return mLearningHelper;
	}
	
	public UserLearningDatabase getUserLearningHelper() {
		return mUserLearningHelper;
	}
}
