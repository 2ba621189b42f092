/*
 * Shows generated revision quizzes of one quiz type as a two-column grid, on top of the shared
 * quiz recycler fragment. The static buildBundle writes the arguments, and onCreate reads the quiz
 * type back from them before the superclass onCreate runs. The type then feeds both the access
 * delegate and the quiz-list loader. That loader filters generated_quiz rows by the type when the
 * list is marked as generated, and otherwise defers to the parent loader. Each cell is inflated
 * from item_quiz_revise and bound by a GAKMiniQuizViewHolder.
 */
package com.garrino.genericak.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.R;
import com.garrino.genericak.model.GAKQuiz;
import com.garrino.genericak.ui.access.GAKGeneratedQuizAccess;
import com.garrino.genericak.ui.viewHolder.GAKMiniQuizViewHolder;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizListCursorLoader;
import com.cyvivik.feedget.learning.ui.QuizListActivity;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;
import com.cyvivik.feedget.learning.ui.viewHolder.ViewHolderAbstract;

/**
 * Used to show static list of ReviseQuiz
 */
public class GAKMiniQuizReviseFragment extends GAKQuizRecyclerFragment {

	public static final String TAG = GAKMiniQuizReviseFragment.class.getSimpleName();
	public static final int DEFAULT_CATEGORY_ID = 0;

	/**
	 * Quiz type shared by the access delegate and the loader selection. It is set only from the
	 * arguments in onCreate, so it stays 0 when the fragment has no arguments.
	 */
	private int mTypeGeneratedQuiz;

	/**
	 * @param categoryId the category id
	 * @param typeGeneratedQuiz the type of generated quiz to be displayed, a GAKQuiz.Type value
	 * @return a bundle containing the specified information
	 */
	public static Bundle buildBundle(int categoryId, int typeGeneratedQuiz){
		// The base bundle carries the category id. The extras below mark the list as generated and
		// in category mode, and store the type under the same key that onCreate reads.
		Bundle b = GAKQuizRecyclerFragment.buildBundle(categoryId);
		b.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", true);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", QuizListActivity.MODE_CATEGORY);
		b.putInt("com.garrino.genericak.EXTRA_TYPE_GENERATED_QUIZ", typeGeneratedQuiz);
        return b;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle b = getArguments();
		if(b != null){
			// When the key is absent, the MegaQuiz type value is used instead.
			mTypeGeneratedQuiz = b.getInt("com.garrino.genericak.EXTRA_TYPE_GENERATED_QUIZ", GAKQuiz.Type.MegaQuiz.value());
		}

        // Called after the field is set, so the type already holds its value during the
        // superclass's setup.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected QuizListAccessDelegate buildQuizAccessDelegate() {
        // Passes the quiz type together with the list state fields inherited from the superclass.
        return new GAKGeneratedQuizAccess(this, mIsGeneratedQuiz, mCategoryId, mQuizListMode, mIsCategoryWithExplanation, mLessonId, mTypeGeneratedQuiz);
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader = null;
		switch (id){
			// The custom loader is used only for the quiz-list id when the list is generated. For
			// type 3, for example, the selection is "generated_quiz.type=3". Rows are ordered by
			// question count and then id, both ascending.
			case LOADER_QUIZ_LIST_ID: {
				if (mIsGeneratedQuiz) {
					loader = new GeneratedQuizListCursorLoader(getActivity(),
                            "generated_quiz.type"
                            + "=" + mTypeGeneratedQuiz,
							null,
							"generated_quiz.nb_question, generated_quiz.id ASC");
					// This break sits inside the if, so a non-generated list falls through into
					// default.
					break;
				}
			}
			// not a generated quiz list: fall through to the parent loader
			default:{
				loader = super.onCreateLoader(id, bundle);
			} break;
		}
		return loader;
	}

    @Override
    public boolean needContentAccessManaging() {
        return true;
    }

	@Override
	protected RecyclerView.LayoutManager getLayoutManager() {
		// Two columns, vertical scrolling, not reversed.
		return new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
	}

	@Override
	public ViewHolderAbstract OnCreateViewHolderListener(LayoutInflater inflater, ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_quiz_revise, parent, false);
		GAKMiniQuizViewHolder viewHolder = new GAKMiniQuizViewHolder(getActivity(), view, mAdapter, buildBundle(), this);
		// Applies the inherited color filter so the cell icons match the theme.
		viewHolder.setTintColor(mIvColorFilter);
		return viewHolder;
	}
}
