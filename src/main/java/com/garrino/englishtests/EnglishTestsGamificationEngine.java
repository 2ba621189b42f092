package com.garrino.englishtests;

import android.content.Context;

import com.garrino.genericak.GenericAKGamificationEngine;

/**
 * Maps gamification events to this app's trophy ids; -1 means the event earns no trophy.
 */
public class EnglishTestsGamificationEngine extends GenericAKGamificationEngine {

    private static final int MIN_QUIZ_FINISHED = 10;

    public EnglishTestsGamificationEngine(final Context context) {
        super(context);
    }

    @Override
    public int getTrophyFirstLessonReadId() {
        return 6;
    }

    @Override
    public int getTrophyFirstQuizStartId() {
        return 1;
    }

    @Override
    public int getTrophyFirstQuizFinishId() {
        return 2;
    }

    @Override
    public int getTrophyFirstGeneratedQuizFinishId() {
        return 4;
    }

    @Override
    public int getTrophyAllLessonReadId() {
        return 9;
    }

    @Override
    public int getTropheShareScoreId() {
        return 5;
    }

    /**
     * scorePercent is a fraction: 1.00 gives trophy 8, from 0.80 up to just under 1.00 gives 7,
     * e.g. 0.85 gives 7, 0.79 gives -1.
     */
    public int getTrophyMiniQuizFinishWithScoreId(float scorePercent) {
        if (scorePercent >= 1.00) {
            return 8;
        } else if (scorePercent >= (float) 0.80) {
            return 7;
        } else {
            return -1;
        }
    }

    @Override
    public int getTrophyGeneratedQuizFinishWithScoreId(float scorePercent) {
        if (scorePercent >= (float) 0.80) {
            return 10;
        } else {
            return -1;
        }
    }

    @Override
    public int getTrophyNumberQuizFinishId(int nbQuizFinished) {
        // Awarded from the tenth finished quiz on, e.g. 9 gives -1, 10 or more gives 13.
        if (nbQuizFinished >= MIN_QUIZ_FINISHED) {
            return 13;
        } else {
            return -1;
        }
    }

    @Override
    public int getTrophyAllQuizFinishedCategoryId(int categoryId) {
        return 3;
    }

    @Override
    public int getTrophyLaunchAppNumberId(int currentLaunchNumber) {
        if(currentLaunchNumber >= getMinimumRequiredLaunchForTrophy()) {
            return 14;
        } else {
            return -1;
        }
    }

    @Override
    public int getTrophyBiggestGeneratedQuizFinished() {
        return 11;
    }

    public int getTrophyGeneratedQuizObjectiveSuccess() {
        return 12;
    }
}
