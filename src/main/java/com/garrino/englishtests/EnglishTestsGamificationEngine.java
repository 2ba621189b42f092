/*
 * Maps the framework's gamification hooks to trophy ids from the app's gamification database. Most
 * hooks return one fixed trophy. The score, quiz-count and launch-count hooks return a trophy only
 * once a threshold is reached. Below the threshold they return NO_ID_TROPHY_DEFINED, the
 * framework's value for "no trophy here".
 */
package com.garrino.englishtests;

import android.content.Context;

import com.garrino.englishtests.provider.gamification.EnglishTestsGamificationDatabase;
import com.garrino.genericak.GenericAKGamificationEngine;

public class EnglishTestsGamificationEngine extends GenericAKGamificationEngine {

    /**
     * Finished-quiz count needed for the phone box trophy: 9 finished quizzes give no trophy, and
     * 10 or more give it.
     */
    private static final int MIN_QUIZ_FINISHED = 10;

    public EnglishTestsGamificationEngine(final Context context) {
        super(context);
    }

    @Override
    public int getTrophyFirstLessonReadId() {
        return EnglishTestsGamificationDatabase.TROPHY_ID_GLASSES;
    }

    @Override
    public int getTrophyFirstQuizStartId() {
        return EnglishTestsGamificationDatabase.TROPHY_ID_TEA_POT;
    }

    @Override
    public int getTrophyFirstQuizFinishId() {
        return EnglishTestsGamificationDatabase.TROPHY_ID_THE_SUIT;
    }

    @Override
    public int getTrophyFirstGeneratedQuizFinishId() {
        return EnglishTestsGamificationDatabase.TROPHY_ID_THE_DERBY_HAT;
    }

    @Override
    public int getTrophyAllLessonReadId() {
        return EnglishTestsGamificationDatabase.TROPHY_ID_THE_TOWER_BRIDGE;
    }

    @Override
    public int getTropheShareScoreId() {
        return EnglishTestsGamificationDatabase.TROPHY_ID_THE_UMBRELLA;
    }

    /**
     * scorePercent is compared as a fraction where 1.0 is full marks. The tiers are checked from
     * the top, so a perfect score gets the palace trophy and not the London Eye. For example, 0.85
     * gives the London Eye and 0.79 gives no trophy.
     */
    public int getTrophyMiniQuizFinishWithScoreId(float scorePercent) {
        if (scorePercent >= 1.00) {
            return EnglishTestsGamificationDatabase.TROPHY_ID_THE_BUCKINGHAM_PALACE;
        } else if (scorePercent >= 0.80f) {
            return EnglishTestsGamificationDatabase.TROPHY_ID_THE_LONDON_EYE;
        } else {
            return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
        }
    }

    @Override
    public int getTrophyGeneratedQuizFinishWithScoreId(float scorePercent) {
        // Uses the same 0.80 threshold as the mini quiz, but with a single tier: 0.80 or more
        // gives the Beatles trophy, anything lower gives none.
        if (scorePercent >= 0.80f) {
            return EnglishTestsGamificationDatabase.TROPHY_ID_BEATLES;
        } else {
            return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
        }
    }

    @Override
    public int getTrophyNumberQuizFinishId(int nbQuizFinished) {
        if (nbQuizFinished >= MIN_QUIZ_FINISHED) {
            return EnglishTestsGamificationDatabase.TROPHY_ID_PHONE_BOX;
        } else {
            return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
        }
    }

    @Override
    public int getTrophyAllQuizFinishedCategoryId(int categoryId) {
        // categoryId is ignored, so finishing all quizzes of any category gives the same tie
        // trophy.
        return EnglishTestsGamificationDatabase.TROPHY_ID_THE_TIE;
    }

    @Override
    public int getTrophyLaunchAppNumberId(int currentLaunchNumber) {
        // The launch threshold comes from the base class rather than from a constant here, so it
        // changes with getMinimumRequiredLaunchForTrophy.
        if(currentLaunchNumber >= getMinimumRequiredLaunchForTrophy()) {
            return EnglishTestsGamificationDatabase.TROPHY_ID_LONDON_CAB;
        } else {
            return GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED;
        }
    }

    @Override
    public int getTrophyBiggestGeneratedQuizFinished() {
        return EnglishTestsGamificationDatabase.TROPHY_ID_CROWN;
    }

    public int getTrophyGeneratedQuizObjectiveSuccess() {
        return EnglishTestsGamificationDatabase.TROPHY_ID_THE_BIG_BEN;
    }
}
