package com.cyvivik.feedget.databaseutils;

import java.util.List;

/**
 * A plain table, optionally under an alias: "name" or "name AS alias".
 */
public class Table implements ITable {

	private final String mName;
	private final String mAlias;

	public Table( final String pName ) {
		this( pName, null );
	}

	public Table( final String pName, final String pAlias ) {
		mName = pName;
		mAlias = pAlias;
	}

	@Override
	public void appendTo( final StringBuilder pSql, final List<String> pArgs ) {
		pSql.append( mName );
		if ( mAlias != null ) {
			pSql.append( " AS " ).append( mAlias );
		}
	}
}
