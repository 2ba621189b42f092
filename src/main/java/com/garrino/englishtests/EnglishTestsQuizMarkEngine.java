/*
 * Scores quizzes for this app and turns marks into a success verdict and display text.
 * Non-generated questions earn one point for each sub-question answered with no wrong answer;
 * generated quizzes use the base scoring. Both the success check and the estimate place a progress
 * mark on a step array from data config resource 1. The success check compares the step index with
 * the user's contest objective. The estimate picks a label at that index from string array
 * resource 0.
 */
package com.garrino.englishtests;

import android.content.Context;

import com.garrino.englishtests.utils.RessourceHelper;
import com.garrino.genericak.GAKQuizMarkEngine;
import com.garrino.genericak.utils.PreferencesUtils;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.SubQuestion;

import java.util.Iterator;
import java.util.List;

public class EnglishTestsQuizMarkEngine extends GAKQuizMarkEngine {

    @Override
    public float calculateQuestionMark(Question question, boolean quizGenerated) {
        // Stays 0 when the question or its sub-question list is null. For example, three
        // sub-questions with 0, 2 and 0 wrong answers give a mark of 2.
        float result = 0;
        if (!quizGenerated) {
            if (question != null) {
                List<SubQuestion> subQuestions = question.getSubQuestions();
                if (subQuestions != null) {
                    int questionPts = 0;

                    final Iterator<SubQuestion> iteratorSubQuestion = subQuestions.iterator();
                    while(iteratorSubQuestion.hasNext()) {
                        SubQuestion subQuestion = iteratorSubQuestion.next();
                        int nbWrongAnswers = subQuestion.getNbWrongAnswer();
                        if (nbWrongAnswers == 0) {
                            questionPts++;
                        }
                    }
                    result = questionPts;
                }
            }
        } else {
            result = super.calculateQuestionMark(question, quizGenerated);
        }

        return result;
    }

    @Override
    public boolean isQuizSuccess(Quiz quiz, Context context) {
        // The static overload turns the current and maximum marks into a ratio and places it on
        // the step array.
        float maxMark = calculateMaximumQuestionMark(quiz);
        float currentMark = quiz.getCurrentMark();

        return isQuizSuccess(context, currentMark, maxMark);
    }

    @Override
    public float calculateQuizMark(float[] questionMarks) {
        // Passes the marks straight to the base calculation with no change.
        return super.calculateQuizMark(questionMarks);
    }

    @Override
    public String getQuizSuccessTitle(boolean isQuizSuccess, Context context) {
        String titleTxt;
        if (isQuizSuccess) {
            titleTxt = context.getString(R.string.text_tv_rate_title_success);
        } else {
            titleTxt = context.getString(R.string.text_tv_rate_title_fail);
        }

        return titleTxt;
    }

    public String getQuizSuccessDescription(boolean isQuizSuccess, Context context) {
        String descriptionTxt;
        if (isQuizSuccess) {
            descriptionTxt = context.getString(R.string.text_tv_expected_mark_success);
        } else {
            descriptionTxt = context.getString(R.string.text_tv_expected_mark_fail);
        }

        return descriptionTxt;
    }


    @Override
    public String getQuizSuccessEstimate(Quiz quiz, Context context) {
        float progressMark = calculateProgressMarkQuiz(quiz);
        int res = RessourceHelper.getETDataConfigResId(context, 1);
        // The step array must have at least one entry, because the first element is read before
        // the bound check.
        int[] arrayProgressStep = context.getResources().getIntArray(res);

        // Recherche de l'indice des pourcentages correspondants au bon score
        int index = 0;
        // Stops at the first step not below the mark, capped at the last index. With steps {50,
        // 70, 90}, a mark of 75 gives index 2, and 95 also gives 2 because of the cap.
        while (progressMark > arrayProgressStep[index] && index < arrayProgressStep.length - 1) {
            index++;
        }

        res = RessourceHelper.getETDataConfigResId(context, 0);
        // This label array must have at least as many entries as the step array, because it is
        // read at the same index.
        String[] estimateScoreTxt = context.getResources().getStringArray(res);

        // The estimate text is formatted with the current contest type's name and the label for
        // the step reached.
        return context.getString(R.string.text_tv_estimate, PreferencesUtils.getCurrentContestType(context).getName() , estimateScoreTxt[index]);
    }

    /**
     * Static so that callers holding only raw marks can use the same verdict as the instance
     * method.
     */
    public static boolean isQuizSuccess(Context context, float currentMark, float maxMark) {
        boolean isQuizSuccess = false;

        float progressMark = computeRatioMark(currentMark, maxMark);
        int res = RessourceHelper.getETDataConfigResId(context, 1);
        int[] arrayProgressStep = context.getResources().getIntArray(res);

        int index = 0;
        while (progressMark > arrayProgressStep[index] && index < arrayProgressStep.length - 1) {
            index++;
        }

        // Success means the step reached is at least the user's objective index. With an objective
        // of 1, index 2 succeeds; with an objective of 3, index 2 fails.
        int objectiveContestIndex =  PreferencesUtils.getContestTypeScore(context);
        if (objectiveContestIndex <= index) {
            isQuizSuccess = true;
        } else {
            isQuizSuccess = false;
        }

        return isQuizSuccess;
    }

}
