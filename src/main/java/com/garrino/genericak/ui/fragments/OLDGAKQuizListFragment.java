/*
 * Extends the library quiz list so that its adapter knows whether the user owns the premium
 * product, and restarts the quiz list and category explanation loaders. In bindView, the
 * superclass builds its views first. The premium flag is then read from the application's product
 * engine, and the adapter is rebuilt and set on the list. refreshUI and dispatchDestroyLoader
 * start and destroy the same two loader ids.
 */
package com.garrino.genericak.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.ui.quizListing.adapters.OLDGAKQuizListCursorAdapter;
import com.cyvivik.feedget.learning.ui.QuizListFragment;
import com.cyvivik.feedget.learning.ui.adapter.QuizListCursorAdapter;
import com.cyvivik.feedget.learning.utils.Utils;

public class OLDGAKQuizListFragment extends QuizListFragment {
	
	/**
	 * Set in bindView before buildAdapter runs there; false when no activity is attached.
	 */
	protected boolean hasPremium;
	
	/**
	 * Puts the category id under the same key string that refreshUI uses for the explanation
	 * loader.
	 */
	public static Bundle buildBundle(int categoryId) {
		Bundle arguments = new Bundle();
		arguments.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
		return arguments;
	}

	@Override
	protected void bindView(View view) {
		super.bindView(view);
		
		if(getActivity() != null) {
			GenericAKApplication application = (GenericAKApplication) getActivity().getApplication();
			GenericAKAppProductEngine productEngine = (GenericAKAppProductEngine) application.getAppProductEngine();
			hasPremium = productEngine.hasPremiumProduct();
		} else {
			hasPremium = false;
		}
		
		// Replaces whatever adapter super.bindView set, now that hasPremium is known, because
		// buildAdapter passes that field to the adapter.
		mAdapter = buildAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected QuizListCursorAdapter buildAdapter() {
		return new OLDGAKQuizListCursorAdapter(getActivity(), mIsGeneratedQuiz, mQuizListMode, this.hasPremium);
	}
	
	@Override
	protected void refreshUI() {
		// Start quiz list and latest explanation loader
		Utils.restartFragmentLoader(this, LOADER_QUIZ_LIST_ID, null, this);
		
		final Bundle extraCategoryIdExplanation = new Bundle();
		// The explanation loader gets the category through its argument bundle instead of reading
		// the fragment's field.
		extraCategoryIdExplanation.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", mCategoryId);
		Utils.restartLoader(this, LOADER_CATEGORY_ID_EXPLANATION, extraCategoryIdExplanation, this);
	}
	
	@Override
	protected void dispatchDestroyLoader() {
		// Destroys exactly the two loaders that refreshUI restarts.
		Utils.destroyFragmentLoader(this, LOADER_QUIZ_LIST_ID);
		Utils.destroyFragmentLoader(this, LOADER_CATEGORY_ID_EXPLANATION);
	}

}
