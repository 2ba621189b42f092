/*
 * Loads the trophies that pass its filter, by default those not hidden, with each trophy's name,
 * both image ids and achieved flag, ordered by id.
 */
package com.garrino.genericak.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.garrino.genericak.provider.gamification.GenericAKGamificationContract;

public class TrophyListCursorLoader extends CursorLoader {

	public interface PROJ_LIST {

		public final static String []COLS = new String[] {
				"trophy._id AS _id",
				"trophy.name",
				"trophy.image_fk_id",
				"trophy.image_locked_fk_id",
				"user_trophy.achieved",
		};
		
		public final static int ID = 0;
		public final static int NAME = 1;
		public final static int IMAGE_FK_ID = 2;
		public final static int IMAGE_LOCKED_FK_ID = 3;
		public final static int ACHIEVED = 4;
	}

	/**
	 * Unlike TrophyCursorLoader's filter, this one excludes hidden trophies even when they have
	 * been achieved.
	 */
	private final static String mSelection = "trophy.hidden=0";
	
	public TrophyListCursorLoader(Context context) {
		this(context, mSelection, null);
	}

	/**
	 * The given selection replaces the default filter, and a null selection applies no filter at
	 * this level.
	 */
	public TrophyListCursorLoader(Context context, String selection, String[] selectionArgs) {
		super(context, 
				GenericAKGamificationContract.TrophyTable.buildTrophyUri(),
				PROJ_LIST.COLS,
				selection,
				selectionArgs,
				"id");
	}

}
