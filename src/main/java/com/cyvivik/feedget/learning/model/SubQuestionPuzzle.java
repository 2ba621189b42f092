/*
 * Runs a word-ordering question. The first answer's content is split on spaces into shuffled
 * parts, and the user moves parts from the left list into the user list with selectAnswerPart and
 * unselectAnswerPart. Validation joins the user's parts with single spaces and compares the result
 * with each answer's content. The three lists are saved as JSON under "init", "user" and "left",
 * and fillUserInputAnswerFromJson either restores them or, when no initial parts were saved,
 * starts over with a fresh shuffle.
 */
package com.cyvivik.feedget.learning.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubQuestionPuzzle extends SubQuestion {
    protected static final boolean DEBUG_MODE = false;
    private static final String TAG = SubQuestionPuzzle.class.getSimpleName();
    private static final String SPACE = " ";

    protected ArrayList<String> mInitialParts;
    protected ArrayList<String> mUserAnswerParts;
    protected ArrayList<String> mLeftAnswerParts;

    /* Ctor */

    public SubQuestionPuzzle(int id) {
        super(id);
    }

    public SubQuestionPuzzle(int id, int position, String positionLabel, SubQuestion.Type type, SubQuestion.DisplayType displayType, String title, Media media, boolean isValidated, int nbNeutalAnswer, int nbRightAnswer,
                       int nbWrongAnswer, String userInputAnswer, List<Answer> answers, float rating) {
        super(id, position, positionLabel, type, displayType, title, media, isValidated, nbNeutalAnswer, nbRightAnswer, nbWrongAnswer, userInputAnswer, answers, rating);
    }

    /* Interface */
    @Override
    protected void fillUserInputAnswerFromJson(JSONObject jsonUserInputAnswer) {
        mInitialParts = new ArrayList<String>();
        // When no initial parts were saved, a new shuffle is made, with every part in the left
        // list and the user list empty.
        fillArrayListFromJson(jsonUserInputAnswer, mInitialParts, "init");

        if (mInitialParts.size() == 0) {
            mInitialParts = getRandomAnswerParts();
            // The size given is only the capacity, so the user list starts empty.
            mUserAnswerParts = new ArrayList<String>(mInitialParts.size());
            mLeftAnswerParts = new ArrayList<String>(mInitialParts);
        } else {
            mUserAnswerParts = new ArrayList<String>();
            fillArrayListFromJson(jsonUserInputAnswer, mUserAnswerParts, "user");

            mLeftAnswerParts = new ArrayList<String>();
            fillArrayListFromJson(jsonUserInputAnswer, mLeftAnswerParts, "left");
        }
    }

    /**
     * Appends each non-empty string from the array under jsonKey. A missing key or an empty array
     * leaves the list unchanged, and empty entries are skipped.
     */
    protected void fillArrayListFromJson(JSONObject jsonObject, ArrayList<String> values, String jsonKey) {
        JSONArray initParts = jsonObject.optJSONArray(jsonKey);
        if (initParts != null && initParts.length() > 0) {
            for (int indexInitPart = 0; indexInitPart < initParts.length(); indexInitPart++) {
                String value = initParts.optString(indexInitPart);
                if (!TextUtils.isEmpty(value)) {
                    values.add(value);
                }
            }
        }
    }

    @Override
    public String getUserInputAnswerToJsonString() {
        // Lists that are null or empty are left out of the JSON, so a question saved with no
        // initial parts reloads as a fresh shuffle.
        JSONObject userAnswer = new JSONObject();

        fillJson(userAnswer, mInitialParts, "init");
        fillJson(userAnswer, mUserAnswerParts, "user");
        fillJson(userAnswer, mLeftAnswerParts, "left");

        return userAnswer.toString();
    }

    /**
     * Writes only non-empty strings, and adds no key at all when the list is null or empty.
     */
    protected void fillJson(JSONObject jsonObject, ArrayList<String> values, String jsonKey) {
        if (values != null && values.size() > 0) {
            JSONArray parts = new JSONArray();
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    parts.put(value);
                }
            }
            try {
                jsonObject.putOpt(jsonKey, parts);
            } catch (JSONException e) {
                // Nothing to do here...
            }
        }
    }

    @Override
    public boolean validateAnswers() {
        // When mAnswers is null, the counts and the validated flag stay untouched and false is
        // returned.
        boolean toReturn = false;

        if (mAnswers != null) {

            StringBuilder response = new StringBuilder();
            // Relies on mUserAnswerParts having been set by fillUserInputAnswerFromJson. For
            // example, the parts ["the","cat","sat"] join to "the cat sat".
            for (String part : mUserAnswerParts) {
                if (response.length() > 0) {
                    response.append(SPACE);
                }
                response.append(part);
            }

            boolean isCorrect = false;
            for (Answer answer : mAnswers) {
                // The comparison is exact, so a match with any one answer's content is enough to
                // count as correct.
                isCorrect = answer.getContent().equals(response.toString());
                if (isCorrect) {
                    break;
                }
            }

            // One ordering is graded as a single unit, so the result is either one right answer or
            // one wrong answer.
            mNbWrongAnswer = isCorrect ? 0 : 1;
            mNbRightAnswer = isCorrect ? 1 : 0;
            mNbNeutralAnswer = 0;

            mIsValidated = true;

            toReturn = mNbWrongAnswer != 0 ? false : true;
        }

        return toReturn;
    }

    public ArrayList<String> getRandomAnswerParts() {
        // Only the first answer is split into parts. For example, "a b c" gives three parts in
        // random order, and with no answers the list is empty.
        int nbAnswer = (mAnswers != null) ? mAnswers.size() : 0;
        ArrayList<String> answerParts = new ArrayList<String>(nbAnswer);
        if (nbAnswer > 0) {
            Answer answer = mAnswers.get(0);
            for (String part : answer.getContent().split(SPACE)) {
                answerParts.add(part);
            }
            Collections.shuffle(answerParts);
        }

        return answerParts;
    }

    public ArrayList<String> getInitialParts() {
        return mInitialParts;
    }

    public ArrayList<String> getUserAnswerParts() {
        return mUserAnswerParts;
    }

    public ArrayList<String> getLeftAnswerParts() {
        return mLeftAnswerParts;
    }

    /**
     * A position at or past the end appends the part, so position 5 on a two-item list adds it at
     * index 2. Otherwise the part at that position is replaced. Only the first equal entry is then
     * removed from the left list.
     */
    public void selectAnswerPart(int position, String part) {
        if (mUserAnswerParts.size() <= position) {
            mUserAnswerParts.add(part);
        } else {
            mUserAnswerParts.set(position, part);
        }

        mLeftAnswerParts.remove(part);
    }

    /**
     * The part goes back to the end of the left list. remove(Object) drops only the first equal
     * entry from the user list, so repeated words come off one at a time.
     */
    public void unselectAnswerPart(String part) {
        mLeftAnswerParts.add(part);
        mUserAnswerParts.remove(part);
    }
}
