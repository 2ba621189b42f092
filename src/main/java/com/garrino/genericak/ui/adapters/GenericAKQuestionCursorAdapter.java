/*
 * Maps pager positions onto quiz fragments. Each index inside the question list becomes a question
 * fragment keyed by that question's id. The index equal to the list size becomes the quiz end
 * fragment, and any other index gets a placeholder question with id -1. With 5 questions,
 * positions 0 to 4 show questions and position 5 shows the end page. The category, quiz, user
 * quiz, list mode and configuration values all come from superclass fields.
 */
package com.garrino.genericak.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garrino.genericak.ui.fragments.GenericAKQuestionFragment;
import com.garrino.genericak.ui.fragments.GenericAKQuizEndFragment;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.GenericFragment;
import com.cyvivik.feedget.learning.ui.adapter.QuestionCursorAdapter;

public class GenericAKQuestionCursorAdapter extends QuestionCursorAdapter {

	public GenericAKQuestionCursorAdapter(FragmentManager fragmentManager, QuizConfiguration quizConfiguration, int categoryId, int quizListMode, boolean isGeneratedQuiz) {
		super(fragmentManager, quizConfiguration, categoryId, quizListMode, isGeneratedQuiz);
	}

	@Override
	public Fragment getItem(int position) {
		GenericFragment f;
		if (mQuestions != null && position >= 0 && position < mQuestions.size()) {
			Question question = mQuestions.get(position);
			int questionId = question.getId();
			f = GenericAKQuestionFragment.newInstance(mCategoryId, mIsGeneratedQuiz, mUserQuizId, questionId, mQuizConfiguration);

		} else if (position == mQuestions.size()) {
			GenericAKQuizEndFragment fragment = GenericAKQuizEndFragment.newInstance(mCategoryId, mIsGeneratedQuiz, mQuizId, mUserQuizId, mQuizListMode, mQuizConfiguration);
            // The lesson id is set after construction, since newInstance takes no lesson argument.
            fragment.setLessonId(mLessonId);
            f = fragment;
		} else {
			// placeholder question fragment
			f = GenericAKQuestionFragment.newInstance(mCategoryId, mIsGeneratedQuiz, mUserQuizId,
					-1, mQuizConfiguration);
		}

		return f;
	}
}
