/*
 * Base open helper that keeps two values for ATTACH statements: the alias, which is the name
 * without .db, and the full path of name.db in the app's database folder; SQLiteOpenHelper is
 * given the same name plus .db.
 */
package com.cyvivik.feedget.learning.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class SQLiteAttachedDBOpenHelper extends SQLiteOpenHelper {

	private final String mAttachName;
	private final String mPath;

	public SQLiteAttachedDBOpenHelper( final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version ) {
		super( context, name + ".db", factory, version );
		mAttachName = name;
		mPath = context.getDatabasePath( name + ".db" ).getPath( );
	}

	public String getAttachName( ) {
		return mAttachName;
	}

	public String getDatabaseLocalPath( ) {
		return mPath;
	}
}
