/*
 * Runs a fill-in-the-blank question. buildDisplayTypeSpecificAnswerDatas cuts the title at each
 * occurrence of a field key into text parts and holes, and each hole takes as its valid answers
 * the contents of the valid answers whose hole index matches. User answers are kept per hole and
 * saved as {"v":[[...],...]} in hole order, then read back in that same order. The holes must be
 * built before saved answers are restored, because restoring does nothing while there are no
 * holes. Validation passes only when every hole has a user answer that QuizMarkEngine matches with
 * one of its valid answers.
 */
package com.cyvivik.feedget.learning.model;

import android.text.TextUtils;
import android.util.Log;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizMarkEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubQuestionQcmHole extends SubQuestion {
    protected static final boolean DEBUG_MODE = false;

    private static final String TAG = SubQuestionQcmHole.class.getSimpleName();

    /**
     * Every piece of the title in order, holes included; the holes also appear in mHolesInfos in
     * hole order.
     */
    private ArrayList<SubQuestionPartInfo> mPartsInfos;
    private ArrayList<SubQuestionPartHoleInfo> mHolesInfos;

    /**
     * A copy of mAnswers made when the parts are built.
     */
    private ArrayList<Answer> mQcmAnswer;
    /* Ctor*/

    public SubQuestionQcmHole(int id) {
        super(id);
    }

    public SubQuestionQcmHole(int id, int position, String positionLabel, SubQuestion.Type type, SubQuestion.DisplayType displayType, String title, Media media, boolean isValidated, int nbNeutalAnswer, int nbRightAnswer,
                              int nbWrongAnswer, String userInputAnswer, List<Answer> answers, float rating) {
        super(id, position, positionLabel, type, displayType, title, media, isValidated, nbNeutalAnswer, nbRightAnswer, nbWrongAnswer, userInputAnswer, answers, rating);
    }

    /* Interface */

    @Override
    protected void fillUserInputAnswerFromJson(JSONObject jsonUserInputAnswer) {
        // Saved answers are dropped if this runs before buildDisplayTypeSpecificAnswerDatas has
        // created the holes.
        if(mHolesInfos == null || mHolesInfos.size() == 0){
            return;
        }

        JSONArray values = jsonUserInputAnswer.optJSONArray("v");
        if (values != null) {
            // Stops at whichever is shorter, the saved array or the hole list, so extra saved
            // entries are ignored and extra holes keep their current answers.
            for (int metaIndex = 0; metaIndex < values.length() && metaIndex <  mHolesInfos.size() ; metaIndex++) {
                SubQuestionPartHoleInfo holeInfo = mHolesInfos.get(metaIndex);
                JSONArray selectedValues = values.optJSONArray(metaIndex);

                ArrayList<String> selectedList = new ArrayList<String>();
                if (selectedValues != null) {
                    for (int index = 0; index < selectedValues.length(); index++) {
                        String answer = selectedValues.optString(index);
                        selectedList.add(answer);
                    }
                }
                // Replaces the hole's whole answer list; the status is not reset here, so it can
                // only become true.
                holeInfo.mUserAnswers = selectedList;

                QuizMarkEngine markEngine = KTLearningApplication.getInstance().getQuizMarkEngine();

                if (holeInfo.getUserAnswers() != null && holeInfo.getValidAnswers() != null) {
                    for (int user = 0; user < holeInfo.getUserAnswers().size(); user++) {
                        String userValue = holeInfo.getUserAnswers().get(user);

                        for (int valid = 0; valid < holeInfo.getValidAnswers().size(); valid++) {
                            String validValue = holeInfo.getValidAnswers().get(valid);

                            if (markEngine.matchAnswer(userValue, validValue)) {
                                holeInfo.mStatus = true;

                                // Moving both indexes to their list sizes ends both loops at the
                                // first match.
                                valid = holeInfo.getValidAnswers().size();
                                user = holeInfo.getUserAnswers().size();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getUserInputAnswerToJsonString() {
        JSONObject userAnswer = new JSONObject();

        JSONArray holeList = new JSONArray();
        // Needs the holes to be built. It writes one inner array per hole, so two holes with
        // answers "a" and none give {"v":[["a"],[]]}.
        for (SubQuestionPartHoleInfo holeInfo : mHolesInfos) {
            JSONArray answerList = new JSONArray();
            for (String answer : holeInfo.mUserAnswers) {
                answerList.put(answer);
            }
            holeList.put(answerList);
        }

        try {
            userAnswer.put("v", holeList);
        } catch (JSONException e) {
            // Nothing to do here...
        }

        return userAnswer.toString();
    }

    @Override
    public boolean validateAnswers() {
        boolean toReturn = false;

        if (mAnswers != null) {

            QuizMarkEngine markEngine = KTLearningApplication.getInstance().getQuizMarkEngine();

            int nbCorrectPart = 0;
            for (SubQuestionPartHoleInfo holeInfo : mHolesInfos) {
                // Clearing the status first stops a match from an earlier check from surviving a
                // changed answer.
                holeInfo.mStatus = false;
                ArrayList<String> userAnswer = holeInfo.mUserAnswers;
                ArrayList<String> validAnswer = holeInfo.mValidAnswers;
                // Null entries are skipped, and because both loops end at the first match,
                // nbCorrectPart grows at most once per hole.
                for (int user = 0; user < userAnswer.size(); user++) {
                    String value = userAnswer.get(user);
                    if (value != null) {
                        for (int validIndex = 0; validIndex < validAnswer.size(); validIndex++) {
                            String validValue = validAnswer.get(validIndex);
                            if (markEngine.matchAnswer(validValue, value)) {
                                nbCorrectPart += 1;
                                holeInfo.mStatus = true;

                                validIndex = validAnswer.size();
                                user = userAnswer.size();
                            }
                        }
                    }
                }
            }

            // For example, three holes with two matched gives 2 against 3, so one wrong answer and
            // false. With no holes, 0 equals 0 and the question passes.
            boolean isValid = (nbCorrectPart == mHolesInfos.size()) ? true : false;
            mNbWrongAnswer = isValid ? 0 : 1;
            mNbRightAnswer = isValid ? 1: 0;
            mNbNeutralAnswer =  0;

            mIsValidated = true;

            toReturn = mNbWrongAnswer != 0 ? false : true;
        }

        return toReturn;
    }

    public void selectAnswer(int holePosition, String answerValue) {
        // Positions past the end are ignored. The hole's answers are replaced by this single
        // value, and its status waits for the next validation.
        if (holePosition < mHolesInfos.size()) {
            SubQuestionPartHoleInfo holeInfo = mHolesInfos.get(holePosition);

            ArrayList<String> answerValues = new ArrayList<String>();
            answerValues.add(answerValue);
            holeInfo.mUserAnswers = answerValues;
        }
    }

    public ArrayList<SubQuestionPartInfo> getPartsInfos() {
        return mPartsInfos;
    }

    public SubQuestionPartHoleInfo getHolesInfos(int position) {
        // Returns null for positions past the end.
        return position < mHolesInfos.size()  ? mHolesInfos.get(position) : null;
    }

    public ArrayList<Answer> getQcmAnswer(){
        return mQcmAnswer;
    }


    @Override
    protected void buildDisplayTypeSpecificAnswerDatas() {
        if (mAnswers != null) {
            int nbAnswer = mAnswers.size();

            mQcmAnswer = new ArrayList<Answer>(nbAnswer);


            for (Answer answer : mAnswers) {
                mQcmAnswer.add(answer);
            }

            String fieldKey = KTLearningApplication.getInstance().getQuizViewEngine().getSubQuestionFieldKey(mDisplayType);
            // The title must not be null here, and the copy is consumed piece by piece as the loop
            // below cuts it.
            String subQuestionTitle = new String(mTitle);

            mPartsInfos = new ArrayList<SubQuestionPartInfo>();
            mHolesInfos = new ArrayList<SubQuestionPartHoleInfo>();

            // Split the title into text parts and holes marked by the field key
            for (int indexPart = 0, indexHole = 0; !TextUtils.isEmpty(subQuestionTitle); indexPart++) {
                if (subQuestionTitle.startsWith(fieldKey)) {
                    createHoleAndPut(indexPart, indexHole++);
                    subQuestionTitle = subQuestionTitle.substring(fieldKey.length());
                } else {
                    // Pattern.quote makes any regex characters in the key literal, and the limit
                    // of 2 keeps only the text before the first key in parts[0].
                    String[] parts = subQuestionTitle.split(Pattern.quote(fieldKey), 2);
                    Log.i(TAG, "pos " + (indexPart) + " : " + Arrays.toString(parts));
                    if (parts != null && parts.length >= 1) {
                        createPartAndPut(indexPart, parts[0]);
                        // After cutting, the rest of the title either starts with the key or is
                        // empty.
                        subQuestionTitle = subQuestionTitle.substring(parts[0].length());
                    } else {
                        subQuestionTitle = null;
                    }
                }
            }
        }
    }

    private void createHoleAndPut(int indexPart, int indexHole) {
        // A hole's valid answers are the contents of the answers that have this hole index and are
        // marked valid. The hole goes into both lists so that mPartsInfos keeps the title's order.
        SubQuestionPartHoleInfo holeInfo = new SubQuestionPartHoleInfo(indexPart, indexHole);

        ArrayList<String> answerParts = new ArrayList<String>(mAnswers.size());
        for (int indexAnswer = 0; indexAnswer < mAnswers.size(); indexAnswer++) {
            if (mAnswers.get(indexAnswer).getHoleIndex() == indexHole && mAnswers.get(indexAnswer).isValidAnswer()) {
                answerParts.add(mAnswers.get(indexAnswer).getContent());
            }
        }
        holeInfo.mValidAnswers = answerParts;

        mHolesInfos.add(holeInfo);
        mPartsInfos.add(holeInfo);
    }

    private void createPartAndPut(int indexPart, String part) {
        SubQuestionPartInfo holeInfo = new SubQuestionPartInfo(indexPart, part);
        mPartsInfos.add(holeInfo);
    }
}
