/*
 * Defines the names that trophy data is reached by: column names for the trophy and user_trophy
 * tables, the table names themselves, and URI and MIME type builders under the trophy path.
 * initAuthority fills in the inherited authority, base URI and vendor name fields. TrophyTable
 * reads those fields when its class first loads, so initAuthority must run before TrophyTable is
 * first used.
 */
package com.garrino.genericak.provider.gamification;

import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.cyvivik.feedget.gamification.provider.GamificationContract;

import java.util.List;

public class GenericAKGamificationContract extends GamificationContract {
	
	/* Debug management */

	private static final String TAG = GenericAKGamificationContract.class
			.getSimpleName();

	public static final String PATH_TROPHY = "trophy";

	protected interface TrophyColumns {
		String ID = "id";
		String NAME = "name";
		String DESCRIPTION = "description";
		String IMAGE_FK_ID = "image_fk_id";
		String IMAGE_LOCKED_FK_ID = "image_locked_fk_id";
		String HIDDEN = "hidden";
	}

	protected interface UserTrophyColumns {
		String TROPHY_FK_ID = "trophy_fk_id";
		String USER_FK_ID = "user_fk_id";
		String ACHIEVED = "achieved";
	}

	////////////////////////////////////////////////
	/////////////// TABLES DEFINITION //////////////
	////////////////////////////////////////////////

	public interface Tables {
		String TROPHY = "trophy";
		String USER_TROPHY = "user_trophy";
	}

	/**
	 * Assigns the inherited static fields in this order because BASE_CONTENT_URI is built from
	 * CONTENT_AUTHORITY.
	 */
	public static void initAuthority() {
		CONTENT_AUTHORITY = "com.garrino.genericak.gamification.authority";
		BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
		VENDOR_NAME = "/vnd.com.garrino.genericak.gamification";
		Log.d(TAG, "CONTENT_AUTHORITY=[" + CONTENT_AUTHORITY + "]");
		Log.d(TAG, "BASE_CONTENT_URI=[" + BASE_CONTENT_URI + "]");
		Log.d(TAG, "VENDOR_NAME=[" + VENDOR_NAME + "]");
	}

	/** Match to table trophy **/
	public static class TrophyTable implements TrophyColumns, UserTrophyColumns,
			BaseColumns {

		////////////////////////////////////////////////
		/////////////// CONSTANTS  //////////////
		////////////////////////////////////////////////
		
		public final static String CONTENT_TYPE = "vnd.android.cursor.dir"
				+ VENDOR_NAME + "." + PATH_TROPHY;
		public final static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item"
				+ VENDOR_NAME + "." + PATH_TROPHY;

		/**
		 * Built only once, when TrophyTable loads; callers get it through buildTrophyUri.
		 */
		private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_TROPHY).build();

		/** Specify the default sort order */
		public static final String DEFAULT_SORT = Tables.TROPHY + '.'
				+ TrophyColumns.NAME + " ASC";

		public static Uri buildTrophyUri() {
			return CONTENT_URI;
		}

		public static Uri buildTrophyUriWithId(int trophyId) {
			Uri uri = CONTENT_URI.buildUpon()
					.appendPath(String.valueOf(trophyId)).build();
			return uri;
		}

		/**
		 * Returns the second path segment, so ".../trophy/7" gives "7". A URI with a single
		 * segment, such as ".../trophy", makes get(1) throw IndexOutOfBoundsException.
		 */
		public static String getTrophyId(Uri uri) {
			List<String> segments = uri.getPathSegments();
			return segments.get(1);
		}
	}

}
