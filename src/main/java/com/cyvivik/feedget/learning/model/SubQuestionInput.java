/*
 * Holds a single free-text user answer and marks it right if it exactly equals the content of any
 * of the subquestion's answers. The text is loaded from the values key of the saved JSON and
 * written back under the same key.
 */
package com.cyvivik.feedget.learning.model;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubQuestionInput extends SubQuestion {
	private static final String TAG = SubQuestionInput.class.getSimpleName();
	protected static final boolean DEBUG_MODE = false;

	protected String mUserInput;

	public SubQuestionInput(int id) {
		super(id);
	}

	public SubQuestionInput(int id, int position, String positionLabel,
			Type type, DisplayType displayType, String title, Media media,
			boolean isValidated, int nbNeutralAnswer, int nbRightAnswer,
			int nbWrongAnswer, String userInputAnswer, List<Answer> answers,
			float rating) {
		super(id, position, positionLabel, type, displayType, title, media,
				isValidated, nbNeutralAnswer, nbRightAnswer, nbWrongAnswer,
				userInputAnswer, answers, rating);
	}

	@Override
	protected void fillUserInputAnswerFromJson(JSONObject jsonUserAnswer) {
		// optString gives an empty string when the key is absent, and an empty string is marked
		// wrong.
		this.mUserInput = jsonUserAnswer.optString(JSON_VALUES_KEY);
	}

	@Override
	public String getUserInputAnswerToJsonString() {

		JSONObject jsonUserAnswer = new JSONObject();
		try {
			jsonUserAnswer.put(JSON_VALUES_KEY, mUserInput);
		} catch (JSONException e) {
		}
		return jsonUserAnswer.toString();
	}

	@Override
	public boolean validateAnswers() {
		boolean allAnswersAreCorrect = false;

		if (mAnswers != null) {

			boolean hasRightAnswer = false;

			// An empty or null input skips the search, so hasRightAnswer stays false.
			if (!TextUtils.isEmpty(mUserInput)) {
				final Iterator<Answer> answersToCheck = mAnswers.iterator();
				String nextAnswer;
				while (answersToCheck.hasNext() && !hasRightAnswer) {
					nextAnswer = answersToCheck.next().getContent();
					// Comparison is exact and case-sensitive, and it does not check whether the
					// answer is flagged valid.
					hasRightAnswer |= mUserInput.equals(nextAnswer);
				}
			}

			// When mAnswers is null these counts are left unchanged, and false is returned.
			mNbWrongAnswer = hasRightAnswer ? 0 : 1;
			mNbRightAnswer = hasRightAnswer ? 1 : 0;
			mNbNeutralAnswer = 0;
			mIsValidated = true;

			allAnswersAreCorrect = mNbWrongAnswer == 0;
		}
		return allAnswersAreCorrect;
	}
	
	public String getUserInput(){
		return this.mUserInput;
	}
	
	public void setUserInput(String input){
		this.mUserInput=input;
	}

}
