/*
 * Loads a single trophy by id with its name, description, achieved flag and both image ids, sorted
 * by name.
 */
package com.garrino.genericak.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.garrino.genericak.provider.gamification.GenericAKGamificationContract;

public class TrophyCursorLoader extends CursorLoader {

	/**
	 * ACHIEVED is 3 here but 4 in TrophyListCursorLoader, so indexes from one projection must not
	 * be used with the other.
	 */
	public interface PROJ_FULL {

		public final static String []COLS = new String[] {
				"trophy._id AS _id",
				"trophy.name",
				"trophy.description",
				"user_trophy.achieved",
				"trophy.image_fk_id",
				"trophy.image_locked_fk_id",
		};
		
		public final static int ID = 0;
		public final static int NAME = 1;
		public final static int DESCRIPTION = 2;
		public final static int ACHIEVED = 3;
		public final static int IMAGE_FK_ID = 4;
		public final static int IMAGE_LOCKED_FK_ID = 5;
	}

	/**
	 * Keeps a trophy when it is not hidden, or when it is hidden but the user has achieved it.
	 */
	private final static String mSelection = 
			"trophy.hidden=0"+
			" OR "+
			"(trophy.hidden=1 AND "+
			"user_trophy.achieved=1)";
	
	public TrophyCursorLoader(Context context, int trophyId) {
		this(context, trophyId, mSelection, null);
	}

	/**
	 * A selection passed by the caller replaces the hidden-trophy filter instead of adding to it.
	 */
	public TrophyCursorLoader(Context context, int trophyId, String selection, String[] selectionArgs) {
		super(context, 
				GenericAKGamificationContract.TrophyTable.buildTrophyUriWithId(trophyId),
				PROJ_FULL.COLS,
				selection,
				selectionArgs,
				"trophy.name ASC");
	}
}
