/*
 * Provides the app's gamification hooks: trophy detail dialogs opened from a fragment or an
 * activity, the current user id, and one getter per trophy event. Every trophy getter here returns
 * NO_ID_TROPHY_DEFINED, so a subclass must override a getter to attach a real trophy id to that
 * event. The stored context is used only to look up the default user id.
 */
package com.garrino.genericak;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrino.genericak.ui.fragments.dialogs.TrophyDetailDialogFragment;
import com.cyvivik.feedget.gamification.GamificationEngine;

public class GenericAKGamificationEngine extends GamificationEngine {

	/**
	 * Sentinel returned by the trophy getters below to mean that no trophy is configured for that
	 * event.
	 */
	public static final int NO_ID_TROPHY_DEFINED = -1;

    Context mContext;
    
    public GenericAKGamificationEngine(Context context) {
        mContext = context;
    }
    
    /**
     * One overload works from a fragment and the next from an activity; both forward the trophy id
     * and flags unchanged to TrophyDetailDialogFragment.
     */
    public void showDialog(Fragment fragment, int trophyId, boolean isValidatedTrophy, boolean rankUp) {
    	TrophyDetailDialogFragment.showDialog(fragment, trophyId, isValidatedTrophy, rankUp);
    }
    
    public void showDialog(FragmentActivity activity, int trophyId, boolean isValidatedTrophy, boolean rankUp) {
        TrophyDetailDialogFragment.showDialog(activity, trophyId, isValidatedTrophy, rankUp);
    }
    
    @Override
    public int getUserId() {
        // Resolves the id through the application's user engine on each call, using the context
        // given to the constructor.
        return GenericAKApplication.getInstance().getUserEngine().getDefaultUserId(mContext);
    }

	public int getTrophyFirstLessonReadId() {
		return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
	}

	public int getTrophyAllLessonReadId() {
		return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
	}

	public int getTrophyFirstQuizStartId() {
		return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
	}

	public int getTrophyFirstQuizFinishId() {
		return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
	}

	public int getTrophyAllQuizFinishId() {
		return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
	}

	public int getTrophyAllQuizFinishedCategoryId(int categoryId) {
		return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
	}

	public int getTrophyNumberQuizFinishId(int nbQuizFinished) {
		return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
	}

	public int getTrophyFirstGeneratedQuizFinishId() {
		return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
	}
	
	public int getTrophyQuizFinishWithScoreId(float percentSuccess) {
		return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
	}

	public int getTrophyGeneratedQuizFinishWithScoreId(float percentSuccess) {
		return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
	}

	public int getTropheShareScoreId() {
		return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
	}

	public int getTrophyLaunchAppNumberId(int currentLaunchNumber) {
		int id = NO_ID_TROPHY_DEFINED;
		
		if(currentLaunchNumber >= getMinimumRequiredLaunchForTrophy()) {
			
		}
		
		return id;
	}
	
	/**
	 * @return The minimum launch number required for the launch trophy
	 */
	public int getMinimumRequiredLaunchForTrophy() {
		// Subclasses can override this threshold; with the default, a launch count of 99 is below
		// it and 100 reaches it.
		return 100;
	}

    public int getTrophyBiggestGeneratedQuizFinished() {
        return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
    }


    public int getTrophyRestartQuizWithScoreId(float percentSuccess) {
        return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
    }
    
}
