package com.cyvivik.feedget.databaseutils;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * "SELECT columns FROM table WHERE ... GROUP BY ... ORDER BY ... LIMIT ?". Mapped to an alias, it is
 * also a FROM item: "(SELECT ...) AS alias", its arguments bound where its text stands.
 */
public class SelectBuilder extends RequestBuilder implements ITable {

	private ITable mTable;
	private String mAlias;
	private final List<String> mColumns = new ArrayList<String>( );
	private String mGroupBy;
	private String mOrderBy;
	private String mLimit;

	public SelectBuilder table( final ITable pTable ) {
		mTable = pTable;
		return this;
	}

	public SelectBuilder mapTo( final String pAlias ) {
		mAlias = pAlias;
		return this;
	}

	@Override
	public SelectBuilder where( final String pSelection, final String... pArgs ) {
		super.where( pSelection, pArgs );
		return this;
	}

	/**
	 * Null adds nothing; with no column at all the request selects "*".
	 */
	public SelectBuilder addColumns( final String[ ] pColumns ) {
		if ( pColumns != null ) {
			for ( final String column : pColumns ) {
				addColumn( column );
			}
		}
		return this;
	}

	public SelectBuilder addColumn( final String pColumn ) {
		mColumns.add( pColumn );
		return this;
	}

	/**
	 * Null keeps the current order.
	 */
	public SelectBuilder orderBy( final String pOrderBy ) {
		if ( pOrderBy != null ) {
			mOrderBy = pOrderBy;
		}
		return this;
	}

	public SelectBuilder groupBy( final String pGroupBy ) {
		mGroupBy = pGroupBy;
		return this;
	}

	/**
	 * Null keeps the current limit.
	 */
	public SelectBuilder limit( final String pLimit ) {
		if ( pLimit != null ) {
			mLimit = pLimit;
		}
		return this;
	}

	private void build( final StringBuilder pSql, final List<String> pArgs ) {
		pSql.append( "SELECT " );
		if ( mColumns.isEmpty( ) ) {
			pSql.append( '*' );
		} else {
			for ( int i = 0; i < mColumns.size( ); i++ ) {
				if ( i > 0 ) {
					pSql.append( ", " );
				}
				pSql.append( mColumns.get( i ) );
			}
		}
		pSql.append( " FROM " );
		mTable.appendTo( pSql, pArgs );
		if ( mWhere.length( ) > 0 ) {
			pSql.append( " WHERE " ).append( mWhere );
			pArgs.addAll( mWhereArgs );
		}
		if ( mGroupBy != null ) {
			pSql.append( " GROUP BY " ).append( mGroupBy );
		}
		if ( mOrderBy != null ) {
			pSql.append( " ORDER BY " ).append( mOrderBy );
		}
		if ( mLimit != null ) {
			pSql.append( " LIMIT ?" );
			pArgs.add( mLimit );
		}
	}

	@Override
	public void appendTo( final StringBuilder pSql, final List<String> pArgs ) {
		pSql.append( '(' );
		build( pSql, pArgs );
		pSql.append( ')' );
		if ( mAlias != null ) {
			pSql.append( " AS " ).append( mAlias );
		}
	}

	/**
	 * Runs the request; a null argument is bound as NULL.
	 */
	public Cursor select( final SQLiteDatabase pDatabase ) {
		final StringBuilder sql = new StringBuilder( );
		final List<String> args = new ArrayList<String>( );
		build( sql, args );
		DbUtils.log( sql.toString( ), args.toArray( ) );
		return pDatabase.rawQueryWithFactory( new SQLiteDatabase.CursorFactory( ) {
			@Override
			public Cursor newCursor( final SQLiteDatabase pDb, final SQLiteCursorDriver pDriver, final String pEditTable, final SQLiteQuery pQuery ) {
				for ( int i = 0; i < args.size( ); i++ ) {
					if ( args.get( i ) == null ) {
						pQuery.bindNull( i + 1 );
					} else {
						pQuery.bindString( i + 1, args.get( i ) );
					}
				}
				return new SQLiteCursor( pDriver, pEditTable, pQuery );
			}
		}, sql.toString( ), null, null );
	}

	/**
	 * The request as text with its arguments written in, escaped as SQL strings (null as NULL), to
	 * be pasted into another request that binds nothing for it.
	 */
	public String toRawQuery( ) {
		final StringBuilder sql = new StringBuilder( );
		final List<String> args = new ArrayList<String>( );
		build( sql, args );
		final StringBuilder raw = new StringBuilder( );
		int arg = 0;
		boolean inString = false;
		for ( int i = 0; i < sql.length( ); i++ ) {
			final char c = sql.charAt( i );
			if ( c == '\'' ) {
				inString = !inString;
			}
			if ( c == '?' && !inString && arg < args.size( ) ) {
				final String value = args.get( arg++ );
				raw.append( value == null ? "NULL" : DatabaseUtils.sqlEscapeString( value ) );
			} else {
				raw.append( c );
			}
		}
		return raw.toString( );
	}
}
