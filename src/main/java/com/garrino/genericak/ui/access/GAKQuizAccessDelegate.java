package com.garrino.genericak.ui.access;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.GenericAKUserEngine;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;

/**
 * Adapts the default behavior when a quiz is started.
 *
 * Including :
 *      - On quiz start, marks that the user has already made one free quiz.
 */
public class GAKQuizAccessDelegate extends QuizListAccessDelegate
{
    public GAKQuizAccessDelegate(Fragment fragment, boolean isGeneratedQuiz, int categoryId, int quizListMode, boolean isCategoryWithExplanation, int lessonId)
    {
        super(fragment, isGeneratedQuiz, categoryId, quizListMode, isCategoryWithExplanation, lessonId);
    }

    /**
     * Override start quiz from the quiz list.
     */
    @Override
    protected void startQuizWithIntent(Intent i)
    {
        // The flag is set before the quiz is launched, on every start from the list, whether or
        // not the quiz was free.
        GenericAKUserEngine userEngine = GenericAKApplication.getInstance().getUserEngine();
        // Needs the fragment to be attached. Otherwise getActivity() returns null.
        userEngine.setHasUserAlreadyMadeOneFreeQuiz(mFragment.getActivity(), true);

        super.startQuizWithIntent(i);
    }
}
