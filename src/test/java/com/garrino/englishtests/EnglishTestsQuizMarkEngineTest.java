/*
 * Checks EnglishTestsQuizMarkEngine's pass rule and level estimate against the contest stored in
 * preferences. Before each test the app context is wrapped in the contest theme, and contest
 * "TOEIC" with target score index 3 is stored. `quiz` builds a Quiz that reports fixed marks and
 * no questions, so the estimate depends on the marks alone.
 */
package com.garrino.englishtests;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.garrino.genericak.model.ContestType;
import com.garrino.genericak.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's marks against the target score of the set-up (score steps 20, 40, 60, 80, 100 %, the
 * target is the fourth: 80 %): success and the estimated level.
 */
@RunWith(RobolectricTestRunner.class)
public class EnglishTestsQuizMarkEngineTest {

	private Context mApp;

	@Before
	public void setUp() {
		// the screens that mark quizzes wear the contest's theme
		mApp = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ToeicAppTheme);
		PreferencesUtils.setCurrentContestType(mApp, new ContestType("TOEIC", 0));
		// Zero-based index 3 is the fourth step, 80 %.
		PreferencesUtils.setContestTypeScore(mApp, 3);
	}

	@Test
	public void successNeedsTheMarkOfTheTargetScore() {
		// 17/20 is 85 % and 20/20 is 100 %, both at or above 80 %; 10/20 is 50 %, below it.
		assertTrue(EnglishTestsQuizMarkEngine.isQuizSuccess(mApp, 17, 20));
		assertTrue(EnglishTestsQuizMarkEngine.isQuizSuccess(mApp, 20, 20));
		assertFalse(EnglishTestsQuizMarkEngine.isQuizSuccess(mApp, 10, 20));
	}

	@Test
	public void estimateNamesTheLevelReachedUpToTheTopOne() {
		EnglishTestsQuizMarkEngine engine = new EnglishTestsQuizMarkEngine();
		// 20/20 reaches the top level; 11/20 is 55 % and gives B2.
		assertEquals(mApp.getString(R.string.text_tv_estimate, "TOEIC", "C2 (proficient)"), engine.getQuizSuccessEstimate(quiz(20, 20), mApp));
		assertEquals(mApp.getString(R.string.text_tv_estimate, "TOEIC", "B2 (upper intermediate)"), engine.getQuizSuccessEstimate(quiz(11, 20), mApp));
	}

	/**
	 * An anonymous subclass with an empty question list; only the two marks are given.
	 */
	private static Quiz quiz(final float mark, final float total) {
		return new Quiz() {
			@Override
			public List<Question> getQuestions() {
				return new ArrayList<>();
			}

			@Override
			public float getCurrentMark() {
				return mark;
			}

			@Override
			public float getTotalMark() {
				return total;
			}
		};
	}
}
