/*
 * Turns the subquestion title into a sequence of text parts and holes, then marks each hole
 * against its valid answers. The base class first calls buildDisplayTypeSpecificAnswerDatas to
 * build the hole list, then fillUserInputAnswerFromJson, so holes exist before saved answers are
 * read. fillHole stores the user's input, and validateAnswers re-marks every hole from each hole's
 * first user answer. getUserInputAnswerToJsonString writes that first answer back under the values
 * key.
 */
package com.cyvivik.feedget.learning.model;

import android.text.TextUtils;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizMarkEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubQuestionHole extends SubQuestion {
	private static final String TAG = SubQuestionHole.class.getSimpleName();
	protected static final boolean DEBUG_MODE = false;

	/**
	 * Text parts and holes in title order; each hole appears here as well as in mHolesInfos.
	 */
	private ArrayList<SubQuestionPartInfo> mPartsInfos = null;
	/**
	 * Holes only, in hole-index order; list position j is hole j.
	 */
	private ArrayList<SubQuestionPartHoleInfo> mHolesInfos = null;

	public SubQuestionHole(int id) {
		super(id);
	}

	public SubQuestionHole(int id, int position, String positionLabel,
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

		// Both lists stay null when mAnswers was null, for example for a subquestion built from a
		// summary cursor.
		if (mHolesInfos == null || mHolesInfos.size() == 0) {
			return;
		}

		// Saved answers are one array entry per hole, matched by index; entries beyond the hole
		// count are ignored.
		JSONArray userHolesAnswer = jsonUserAnswer.optJSONArray(JSON_VALUES_KEY);
		if (userHolesAnswer != null) {
			for (int j = 0; j < userHolesAnswer.length()
					&& j < mHolesInfos.size(); j++) {

				SubQuestionPartHoleInfo holeInfo = mHolesInfos.get(j);
				// A JSON null leaves that hole without a user answer, so the marking step below
				// skips it.
				final String answer = userHolesAnswer.isNull(j) ? null
						: userHolesAnswer.optString(j);
				if (answer != null) {
					if (holeInfo.mUserAnswers == null) {
						holeInfo.mUserAnswers = new ArrayList<String>();
					}
					holeInfo.mUserAnswers.add(answer);
				}

				final QuizMarkEngine marker = KTLearningApplication
						.getInstance().getQuizMarkEngine();

				if (holeInfo.getUserAnswers() == null
						|| holeInfo.getValidAnswers() == null) {
					continue;
				}

				// Look for answer validity
				for (int i = 0; i < holeInfo.getUserAnswers().size(); i++) {
					final String userAnswer = holeInfo.getUserAnswers().get(i);
					for (int k = 0; k < holeInfo.getValidAnswers().size(); k++) {
						final String validAnswer = holeInfo.getValidAnswers()
								.get(k);
						if (marker.matchAnswer(userAnswer, validAnswer)) {
							holeInfo.mStatus = true;
							// Setting both indexes to their sizes ends both loops after the first
							// match, so status is set only once per hole.
							i = holeInfo.getUserAnswers().size();
							k = holeInfo.getValidAnswers().size();
						}
					}
				}
			}

		}
	}

	@Override
	public String getUserInputAnswerToJsonString() {

		JSONObject jsonUserAnswer = new JSONObject();
		JSONArray jsonAnswers = new JSONArray();
		for (SubQuestionPartHoleInfo holeInfo : mHolesInfos) {
			// Stores only the first user answer of each hole, or null, keeping one array entry per
			// hole.
			jsonAnswers.put(holeInfo.mUserAnswers.size()>0? holeInfo.mUserAnswers.get(0):null);
		}

		try {
			jsonUserAnswer.put(JSON_VALUES_KEY, jsonAnswers);
		} catch (JSONException e) {
		}
		return jsonUserAnswer.toString();
	}

	@Override
	public boolean validateAnswers() {
		boolean allAnswersAreCorrect = false;

		if (mAnswers != null) {
			final QuizMarkEngine markEngine = KTLearningApplication
					.getInstance().getQuizMarkEngine();

			int numberCorrectParts = 0;
			for (SubQuestionPartHoleInfo holeInfo : mHolesInfos) {
				holeInfo.mStatus = false;
				// Status is reset first, so a hole left empty counts as wrong.
				final String userAnswer = holeInfo.getFirstUserAnswer();
				if (userAnswer == null) {
					continue;
				}
				final ArrayList<String> validAnswers = holeInfo
						.getValidAnswers();
				for (int i = 0; i < validAnswers.size(); i++) {
					final String validAnswer = validAnswers.get(i);
					if (markEngine.matchAnswer(userAnswer, validAnswer)) {
						numberCorrectParts++;
						holeInfo.mStatus = true;
						i = validAnswers.size();
					}
				}
			}

			// The subquestion is right only if every hole matched; for example, 2 matched holes
			// out of 3 gives 0 right and 1 wrong.
			final boolean hasRightAnswer = numberCorrectParts == mHolesInfos
					.size();

			mNbWrongAnswer = hasRightAnswer ? 0 : 1;
			mNbRightAnswer = hasRightAnswer ? 1 : 0;
			mNbNeutralAnswer = 0;
			mIsValidated = true;

			allAnswersAreCorrect = mNbWrongAnswer == 0;

		}
		return allAnswersAreCorrect;
	}

	/**
	 * A position at or past the hole count is ignored.
	 */
	public void fillHole(final int position, final String answer) {
		if (position < mHolesInfos.size()) {
			final SubQuestionPartHoleInfo holeInfo = mHolesInfos.get(position);
			holeInfo.setFirstAnswer(answer);
		}
	}

	public ArrayList<SubQuestionPartInfo> getPartsInfos() {
		return mPartsInfos;
	}

	/**
	 * Returns null when the position is past the last hole.
	 */
	public SubQuestionPartHoleInfo getHolesInfos(final int position) {
		return position < mHolesInfos.size() ? mHolesInfos.get(position) : null;
	}

	/**
	 * split {@link #mTitle} into text parts and holes, using the field key of
	 * {@link #mDisplayType}, if {@link #mAnswers} is not null
	 */
	@Override
	protected void buildDisplayTypeSpecificAnswerDatas() {
		if (mAnswers != null) {
			final String fieldKey = KTLearningApplication.getInstance()
					.getQuizViewEngine().getSubQuestionFieldKey(mDisplayType);

			String title = new String(mTitle);
			mPartsInfos = new ArrayList<SubQuestionPartInfo>();
			mHolesInfos = new ArrayList<SubQuestionPartHoleInfo>();
			int indexHole = 0, indexPart = 0;
			while (!TextUtils.isEmpty(title)) {
				// With field key F, the title "aFb" gives part 0 as the text "a", part 1 as hole
				// 0, and part 2 as the text "b".
				if (title.startsWith(fieldKey)) {
					// the field is at the beginning
					createHoleAndPut(indexPart,indexHole);
					indexHole++;
					title = title.substring(fieldKey.length());
				} else {
					// A limit of 2 keeps only the text before the first key; the rest stays in the
					// title for the next pass.
					final String[] subParts = title.split(
							Pattern.quote(fieldKey), 2);
					if (subParts != null && subParts.length >= 1) {
						createPartAndPut(indexPart,subParts[0]);
						title = title.substring(subParts[0].length());
					} else {
						title = null;
					}
				}
				// Holes and text parts share this counter, so a hole's part index is its slot in
				// mPartsInfos.
				indexPart++;
			}
		}
	}

	private void createHoleAndPut(int indexPart, int indexHole) {
		SubQuestionPartHoleInfo p = new SubQuestionPartHoleInfo(indexPart,indexHole);
		ArrayList<String> answers = new ArrayList<String>(
				mAnswers.size());
		int i = 0;
		while (i < mAnswers.size()) {
			// Only answers flagged valid for this exact hole index become the hole's accepted
			// answers.
			if (mAnswers.get(i).getHoleIndex() == indexHole && mAnswers.get(i).isValidAnswer()) {
				answers.add(mAnswers.get(i).getContent());
			}
			i++;
		}
		p.mValidAnswers = answers;
		mHolesInfos.add(p);
		mPartsInfos.add(p);
	}

	private void createPartAndPut(int indexPart, String title) {
		SubQuestionPartInfo p = new SubQuestionPartInfo(indexPart,title);
		mPartsInfos.add(p);
	}
}
