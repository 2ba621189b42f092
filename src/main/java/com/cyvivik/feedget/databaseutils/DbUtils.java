package com.cyvivik.feedget.databaseutils;

import android.util.Log;

import java.util.Arrays;

/**
 * Shared switches of the request builders.
 */
public class DbUtils {

	private static final String TAG = DbUtils.class.getSimpleName( );

	private static boolean sDebugMode = false;

	/**
	 * When on, every request built here is logged with its arguments before it runs.
	 */
	public static void setDebugMode( final boolean pDebugMode ) {
		sDebugMode = pDebugMode;
	}

	static void log( final String pSql, final Object[ ] pArgs ) {
		if ( sDebugMode ) {
			Log.d( TAG, pSql + " " + Arrays.toString( pArgs ) );
		}
	}
}
