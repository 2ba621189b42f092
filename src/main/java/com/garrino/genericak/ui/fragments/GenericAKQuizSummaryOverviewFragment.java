/*
 * Shows a quiz's question summary as a grid. newInstance packs the ids, the list mode and the
 * generated-quiz flag into arguments. bindView attaches a cursor adapter to the grid and makes
 * this fragment its item click listener.
 */
package com.garrino.genericak.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.garrino.genericak.R;
import com.garrino.genericak.ui.adapters.GenericAKQuestionSummaryListCursorAdapter;
import com.cyvivik.feedget.learning.ui.QuizSummaryOverviewFragment;

public class GenericAKQuizSummaryOverviewFragment extends QuizSummaryOverviewFragment {

    protected GridView mGridView;

    public static GenericAKQuizSummaryOverviewFragment newInstance(int categoryId, int quizId, int userQuizId, int quizListMode, boolean isGeneratedQuiz) {
        GenericAKQuizSummaryOverviewFragment frag = new GenericAKQuizSummaryOverviewFragment();
        Bundle b = new Bundle();
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", userQuizId);
        b.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", quizListMode);
        frag.setArguments(b);
        return frag;
    }

    @Override
    protected void bindView(View view) {
        // The view with id listview must be a GridView in this layout, or the cast fails.
        mGridView = (GridView) view.findViewById(R.id.listview);
        mGridView.setOnItemClickListener(this);
        // The adapter goes into the inherited mAdapter rather than a local, so the same instance
        // is reachable from the base class.
        mAdapter = new GenericAKQuestionSummaryListCursorAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
    }
}
