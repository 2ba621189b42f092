/*
 * Grades a multiple-choice question answer by answer. Each answer's selected flag and its valid
 * flag place it in the right, wrong or neutral count, and the question passes only when no answer
 * counts as wrong.
 */
package com.cyvivik.feedget.learning.model;

import java.util.List;

public class SubQuestionQCM extends SubQuestion {
    protected static final boolean DEBUG_MODE = false;
    private static final String TAG = SubQuestionQCM.class.getSimpleName();

    /* Ctor */

    public SubQuestionQCM(int id) {
        super(id);
    }

    public SubQuestionQCM(int id, int position, String positionLabel, SubQuestion.Type type, SubQuestion.DisplayType displayType, String title, Media media, boolean isValidated, int nbNeutalAnswer, int nbRightAnswer,
                          int nbWrongAnswer, String userInputAnswer, List<Answer> answers, float rating) {
        super(id, position, positionLabel, type, displayType, title, media, isValidated, nbNeutalAnswer, nbRightAnswer, nbWrongAnswer, userInputAnswer, answers, rating);
    }

    /* Interface */

    @Override
    public boolean validateAnswers() {
        boolean toReturn = false;

        // When mAnswers is null, the counts and the validated flag stay as they were and false is
        // returned.
        if (mAnswers != null) {

            int nbNeutralAnswer = 0;
            int nbRightAnswer = 0;
            int nbWrongAnswer = 0;
            boolean isAnswerChoosen;
            boolean isAnswerValid;
            // The four branches cover every pair of flags, so each answer adds to exactly one
            // count: selected and valid is right, selected and invalid is wrong, unselected and
            // invalid is wrong, unselected and valid is neutral. For example, picking one of two
            // valid answers gives one right and one neutral, and still passes.
            for (Answer answer : mAnswers) {
                isAnswerChoosen = answer.isSelected();
                isAnswerValid = answer.isUserAnswerValid();
                if (isAnswerChoosen && isAnswerValid) {
                    nbRightAnswer++;
                } else if (isAnswerChoosen && !isAnswerValid) {
                    nbWrongAnswer++;
                } else if (!isAnswerChoosen && !isAnswerValid) {
                    nbWrongAnswer++;
                } else if (!isAnswerChoosen && isAnswerValid) {
                    nbNeutralAnswer++;
                }
            }

            mNbNeutralAnswer = nbNeutralAnswer;
            mNbRightAnswer = nbRightAnswer;
            mNbWrongAnswer = nbWrongAnswer;

            mIsValidated = true;

            toReturn = mNbWrongAnswer != 0 ? false : true;
        }

        return toReturn;
    }
}
