/*
 * Opens a content database that ships in the app's assets as one or more part files, copying it
 * out to a data directory when it cannot be opened or when a forced upgrade applies. Both getters
 * go through initializeDatabase, which uses createOrOpenDatabase and returnDatabase to open or
 * recopy the file. After each copy, copyDatabaseFromAssets joins the parts, adds _id columns and
 * runs an optional index query. onCreate and onUpgrade are empty, so a version change only stamps
 * the new number. One connection is cached in mDatabase.
 */
package com.cyvivik.feedget.learning.databases;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SQLiteAssetHelper extends SQLiteAttachedDBOpenHelper {

	private static final boolean DEBUG_MODE = false;

	private static final String TAG = SQLiteAssetHelper.class.getSimpleName( );

	private static final int BUFFER_SIZE = 8192;

	private static final String _ID = "_id";

	private static final String ASSET_DB_PATH = "databases";

	private final Context mContext;
	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mNewVersion;
	private final String[ ] mTables;
	private final String mIndexQuery;
	protected String mArchivePath;

	private String mDatabasePath;

	private SQLiteDatabase mDatabase = null;
	private boolean mIsInitializing = false;
	/**
	 * Stored versions that are nonzero and below this value trigger a fresh copy from assets; with
	 * the default of 1, a stored version of 1 or more never does.
	 */
	private int mForcedUpgradeVersion = 1;

	public SQLiteAssetHelper( final Context context, final String name, final String storageDirectory, final SQLiteDatabase.CursorFactory factory, final int version, final String[ ] tables, final String indexQuery ) {
		super( context, name, factory, version );

		if ( version < 1 ) {
			throw new IllegalArgumentException( "Version must be >= 1, was " + version );
		}

		if ( name == null ) {
			throw new IllegalArgumentException( "Database name cannot be null" );
		}

		mContext = context;
		mName = name + ".db";
		mFactory = factory;
		mNewVersion = version;
		mTables = tables;
		mIndexQuery = indexQuery;
		mArchivePath = ASSET_DB_PATH;

		// Without a storage directory the file goes under the app's data directory, e.g.
		// dataDir/databases/learning.db for the name learning.
		if ( storageDirectory != null ) {
			mDatabasePath = storageDirectory;
		} else {
			final ApplicationInfo appInfo = context.getApplicationInfo( );
			mDatabasePath = appInfo.dataDir + "/" + ASSET_DB_PATH;
		}

	}

	public SQLiteAssetHelper( final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version, final String[ ] tables, final String indexQuery ) {
		this( context, name, null, factory, version, tables, indexQuery );
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase( ) {
		if ( mDatabase != null && mDatabase.isOpen( ) && !mDatabase.isReadOnly( ) ) {
			return mDatabase; // The database is already open for business
		}

		if ( mIsInitializing ) {
			throw new IllegalStateException( "getWritableDatabase called recursively" );
		}
		return initializeDatabase( SQLiteDatabase.OPEN_READWRITE );
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase( ) {
		// A cached writable connection is not reused here, since it is only returned when
		// read-only; a read after a write opens a new read-only connection, and initializeDatabase
		// closes the cached writable one.
		if ( mDatabase != null && mDatabase.isOpen( ) && mDatabase.isReadOnly( ) ) {
			return mDatabase; // The database is already open for business
		}
		if ( mIsInitializing ) {
			throw new IllegalStateException( "getReadableDatabase called recursively" );
		}
		return initializeDatabase( SQLiteDatabase.OPEN_READONLY );
	}

	
	/**
	 * Opens the file in pOptionMode, copies it from assets when needed, stamps mNewVersion and
	 * caches the result. The flag is set first, so a getter called again during the open throws
	 * instead of nesting.
	 */
	private SQLiteDatabase initializeDatabase( final int pOptionMode ) {
		SQLiteDatabase db = null;
		boolean success = false;
		
		try {
			mIsInitializing = true;

			db = createOrOpenDatabase( false, pOptionMode );
			int version = db.getVersion( );
			// do force upgrade
			if ( version != 0 && version < mForcedUpgradeVersion ) {
				db.close( );
				db = null;
				db = createOrOpenDatabase( true, pOptionMode );
				if ( !db.isReadOnly( ) ) {
					db.setVersion( mNewVersion );
				}
				version = db.getVersion( );
			}
			if ( version != mNewVersion ) {
				final boolean readOnly = db.isReadOnly( );
				// Setting the version needs write access, so a read-only handle is swapped for a
				// read-write one here and reopened in the requested mode after the transaction.
				if ( readOnly ) {
					db.close( );
					db = null;
					db = returnDatabase( SQLiteDatabase.OPEN_READWRITE );
				}
				db.beginTransaction( );
				try {
					// Both hooks are empty and final in this class, so in practice this branch
					// only sets the version inside the transaction.
					if ( version == 0 ) {
						onCreate( db );
					} else {
						if ( version > mNewVersion ) {
							// downgrades get no special handling
						}
						onUpgrade( db, version, mNewVersion );
					}
					db.setVersion( mNewVersion );
					db.setTransactionSuccessful( );
				} catch ( final IllegalStateException e ) {
				} finally {
					db.endTransaction( );
				}
				if ( readOnly ) {
					db.close( );
					db = null;
					db = returnDatabase( pOptionMode );
				}

			}
			onOpen( db );
			success = true;

		} finally {
			mIsInitializing = false;
			// On success the new connection replaces the cached one, which is closed first; on
			// failure the partly opened one is closed and the exception propagates.
			if ( success ) {
				if ( mDatabase != null ) {
					try {
						mDatabase.close( );
					} catch ( final Exception e ) {
					}
				}
				mDatabase = db;
			} else {
				if ( db != null ) {
					db.close( );
				}
			}
		}
		return db;
	}

	@Override
	public synchronized void close( ) {
		if ( mIsInitializing ) {
			throw new IllegalStateException( "Closed during initialization" );
		}

		if ( mDatabase != null && mDatabase.isOpen( ) ) {
			mDatabase.close( );
			mDatabase = null;
		}
	}

	@Override
	public final void onCreate( final SQLiteDatabase db ) {
	}

	@Override
	public final void onUpgrade( final SQLiteDatabase db, final int oldVersion, final int newVersion ) {
	}

	public void setForcedUpgradeVersion( final int version ) {
		mForcedUpgradeVersion = version;
	}

	/**
	 * Copies from assets when the file cannot be opened, or when force is set, closing the open
	 * handle before the file is rewritten.
	 */
	private SQLiteDatabase createOrOpenDatabase( final boolean force, final int pOptionMode ) throws SQLiteAssetException {
		SQLiteDatabase db = returnDatabase( pOptionMode );
		if ( db != null ) {
			if ( force ) {
				db.close( );
				copyDatabaseFromAssets( );
				db = returnDatabase( pOptionMode );
			}
		} else {
			copyDatabaseFromAssets( );
			db = returnDatabase( pOptionMode );
		}
		return db;
	}

	/**
	 * Returns null instead of throwing when the file is missing or cannot be opened;
	 * createOrOpenDatabase treats null as the signal to copy.
	 */
	protected SQLiteDatabase returnDatabase( final int pOptionMode ) {
		SQLiteDatabase db = null;
		try {

			db = SQLiteDatabase.openDatabase( mDatabasePath + "/" + mName, mFactory, pOptionMode );
		} catch ( final SQLiteException sqle ) {
		}
		return db;
	}

	/**
	 * Builds the file from the asset parts, then opens it read-write once to add the _id columns
	 * and the index before closing it. Any failure, including an IOException from the copy,
	 * surfaces as SQLiteAssetException.
	 */
	protected void copyDatabaseFromAssets( ) throws SQLiteAssetException {

		try {

			final boolean result = recreateFileFromMultipart( mArchivePath, mDatabasePath );
			if ( !result ) {
				throw new SQLiteAssetException( "Database creation from multipart files impossible : no db file created !" );
			}

			SQLiteDatabase db = returnDatabase( SQLiteDatabase.OPEN_READWRITE );
			if ( db != null ) {
				formatToAndroidDBFormat( db );
				addIndex( db );
				db.close( );
			} else {
				throw new SQLiteAssetException( "Database opening is impossible" );
			}
		} catch ( final IOException ioe ) {
			final SQLiteAssetException se = new SQLiteAssetException( "Unable to extract " + mArchivePath + " to data directory" );
			se.setStackTrace( ioe.getStackTrace( ) );
			throw se;
		}

	}

	/**
	 * Writes every file listed under pInputDirectory, in the order the asset manager lists them,
	 * into one output file and replaces any earlier content. A read error on a part stops the loop
	 * and returns false, as does an error while opening the output or a part. An IOException while
	 * closing the output is thrown.
	 */
	private synchronized boolean recreateFileFromMultipart( final String pInputDirectory, final String pOutputDirectory ) throws IOException {

		final AssetManager assetMgr = mContext.getAssets( );
		BufferedOutputStream os = null;

		boolean ret = true;

		try {
			final File outputFile = new File( pOutputDirectory, mName );

			if ( !outputFile.getParentFile( ).exists( ) ) {
				createDir( outputFile.getParentFile( ) );
			}

			os = new BufferedOutputStream( new FileOutputStream( outputFile ), BUFFER_SIZE );

			final String[ ] zipFileArr = assetMgr.list( pInputDirectory );
			for ( final String element : zipFileArr ) {
				BufferedInputStream bis = new BufferedInputStream( mContext.getAssets( ).open( pInputDirectory + File.separator + element ), BUFFER_SIZE );
				try {
					byte[ ] buffer = new byte[ BUFFER_SIZE ];
					int nbread;

					while ( ( nbread = bis.read( buffer ) ) != -1 ) {
						os.write( buffer, 0, nbread );
					}
				} catch ( final IOException e ) {
					ret = false;
					break;
				} finally {
					bis.close( );
				}
			}
		} catch ( final IOException e ) {
			ret = false;
		} finally {
			if ( os != null ) {
				os.close( );
			}
		}
		return ret;
	}

	private static void createDir( final File dir ) {
		if ( !dir.exists( ) && ( !dir.mkdirs( ) ) ) {
			throw new RuntimeException( "Can not create dir " + dir );
		}
	}

	private void formatToAndroidDBFormat( final SQLiteDatabase db ) {
		if ( mTables != null ) {
			
			for ( final String table : mTables ) {
				
				// Adds an INTEGER _id column to each listed table; a failed ALTER, for example on
				// a table absent from the file, is logged and the next table is tried.
				final String alterQuery = "ALTER TABLE '" + table + "' ADD '" + _ID + "' INTEGER";
				
				try {
					
					db.execSQL( alterQuery );
					
				} catch ( final SQLException exeption ) {
					Log.e( TAG, "Error SQLException on alter tables...", exeption );
				}
			}
		}
	}

	private void addIndex( final SQLiteDatabase db ) {
		if ( mIndexQuery != null ) {
			
			try {
				
				db.execSQL( mIndexQuery );
				
			} catch ( final SQLException exeption ) {
				Log.e( TAG, "Error SQLException on adding indexes...", exeption );
			}
		}
	}

}
