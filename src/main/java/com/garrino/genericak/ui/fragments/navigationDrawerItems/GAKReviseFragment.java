/*
 * Builds the revise pager with two tabs, revision by category and mini series; the second tab's
 * title is formatted with the contest type name. Each tab's selection hook calls trackView, which
 * formats the tracking resource with that same name and sends it to the application's analytics
 * without reading any analytics flag.
 */
package com.garrino.genericak.ui.fragments.navigationDrawerItems;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.model.GAKQuiz;
import com.garrino.genericak.ui.fragments.GAKMiniQuizReviseFragment;
import com.garrino.genericak.ui.fragments.GAKPagerSlidingTabFragment;
import com.garrino.genericak.ui.fragments.GenericAKCategoryListFragment;
import com.garrino.genericak.ui.tabbedContent.GAKTabWithFragment;

import java.util.ArrayList;

public class GAKReviseFragment extends GAKPagerSlidingTabFragment {

	@SuppressWarnings("unused")
	public final String TAG = GAKReviseFragment.class.getSimpleName();

	@Override
	protected ArrayList getTabPagerItems() {
		ArrayList rArray = new ArrayList();
		rArray.add(new GAKTabWithFragment(getString(R.string.fragmentRevisePagerTitleByCategory), GenericAKCategoryListFragment.class, GenericAKCategoryListFragment.buildDefaultBundle()) {
			public void triggerSelection() {
				GAKReviseFragment.this.trackView(R.string.appTrackingViewCategory);
			}
		});
		// getContestTypeName is read when the list is built, so the title reflects the contest
		// type at that moment.
		rArray.add(new GAKTabWithFragment(getString(R.string.fragmentRevisePagerTitleMiniSeries, getContestTypeName()), GAKMiniQuizReviseFragment.class, GAKMiniQuizReviseFragment.buildBundle(0, GAKQuiz.Type.Mini.value())) {
			public void triggerSelection() {
				GAKReviseFragment.this.trackView(R.string.appTrackingViewSeries);
			}
		});

		return rArray;
	}

	/**
	 * Protected, so subclasses can change how a tab selection is reported.
	 */
	protected void trackView(int appTrackingViewResId) {
		String trackedView = getString(appTrackingViewResId, getContestTypeName());
        ((GenericAKApplication) getActivity().getApplicationContext()).analyticsTrackView(trackedView);
	}
    
}
