/*
 * Shows one tab holding the generated-quiz simulation fragment, set up for the MegaQuiz type, with
 * a title formatted from the contest type name. Each time the view is created, it also sends a
 * tracked view, formatted from the same name, to the application's analytics.
 */
package com.garrino.genericak.ui.fragments.navigationDrawerItems;

import android.os.Bundle;
import android.view.View;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.model.GAKQuiz;
import com.garrino.genericak.ui.fragments.GAKGeneratedQuizSimulationFragment;
import com.garrino.genericak.ui.fragments.GAKPagerSlidingTabFragment;
import com.garrino.genericak.ui.tabbedContent.GAKTabWithFragment;

import java.util.ArrayList;

public class GAKSimulationFragment extends GAKPagerSlidingTabFragment {

	@SuppressWarnings("unused")
	public final String TAG = GAKSimulationFragment.class.getSimpleName();

	@SuppressWarnings("unchecked")
	protected ArrayList getTabPagerItems() {
		ArrayList rArray = new ArrayList();

		rArray.add(new GAKTabWithFragment(getString(R.string.fragmentSimulationPagerTitle, getContestTypeName()), GAKGeneratedQuizSimulationFragment.class, GAKGeneratedQuizSimulationFragment.buildBundle(0, GAKQuiz.Type.MegaQuiz.value())));

		return rArray;
	}

	/**
	 * Tracking runs after super.onViewCreated, so it follows the superclass setup and repeats
	 * every time the view is recreated.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String trackedView = getString(R.string.appTrackingViewSimulations, getContestTypeName());
		((GenericAKApplication) getActivity().getApplication()).analyticsTrackView(trackedView);
	}
}
