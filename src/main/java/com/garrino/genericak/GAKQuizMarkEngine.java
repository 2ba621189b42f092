/*
 * Turns a quiz's marks into a percentage, a pass or fail verdict, and the localized title,
 * description and score strings shown for a result.
 */
package com.garrino.genericak;

import android.content.Context;

import com.cyvivik.feedget.learning.QuizMarkEngine;
import com.cyvivik.feedget.learning.model.Quiz;

public class GAKQuizMarkEngine extends QuizMarkEngine {
    /**
     * Example: 15 of 20 gives 75.0; a maxMark of 0 gives infinity, or NaN when currentMark is also
     * 0, under float division.
     */
    public static float computeRatioMark(float currentMark, float maxMark) {
        return 100 * currentMark / maxMark;
    }

    @Override
	public float calculateMaximumQuestionMark(Quiz quiz) {
		if (quiz != null && quiz.getQuestions() != null) {
			return quiz.getTotalMark();
		} else {
			return 0f;
		}
	}

	public boolean isQuizSuccess(Quiz quiz, Context context) {
		// Reaching the pass mark exactly counts as success.
		return quiz.getPassMark() <= quiz.getCurrentMark();
	}

	public String getQuizSuccessTitle(boolean isQuizSucess, Context context) {
		int resourceId = isQuizSucess ? R.string.text_tv_rate_title_success : R.string.text_tv_rate_title_fail;
		return context.getString(resourceId);
	}

	public String getQuizSuccessDescription(boolean isQuizSucess, Context context, Quiz quiz) {
		int resourceId = isQuizSucess ? R.string.text_tv_expected_mark_success : R.string.text_tv_expected_mark_fail;
		return context.getString(resourceId);
	}

	public String getQuizSuccessEstimate(Quiz quiz, Context context) {
		return null;
	}

	public String getQuizScore(Quiz quiz, Context context) {
		// The int casts truncate, so 7.5 out of 10 is shown as 7 and 10.
		return context.getString(R.string.text_tv_rate, (int) quiz.getCurrentMark(), (int) quiz.getTotalMark());
	}

	public String getMarkSeparator() {
		return "/";
	}

	public float calculateProgressMarkQuiz(Quiz quiz) {
		float rateMax = calculateMaximumQuestionMark(quiz);
		return computeRatioMark(quiz.getCurrentMark(), rateMax);
	}

}
