/*
 * Shows the about screen as a pager holding a single tab, the about fragment. That tab's selection
 * hook reports a tracked view to the application's analytics, but only while the analytics boolean
 * resource is true.
 */
package com.garrino.genericak.ui.fragments.navigationDrawerItems;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.fragments.GAKAboutFragment;
import com.garrino.genericak.ui.fragments.GAKPagerSlidingTabFragment;
import com.garrino.genericak.ui.tabbedContent.GAKTabWithFragment;

import java.util.ArrayList;

public class GAKAboutPagerFragment extends GAKPagerSlidingTabFragment {

	@SuppressWarnings("unused")
	public final String TAG = GAKAboutPagerFragment.class.getSimpleName();

	protected ArrayList<GAKTabWithFragment> getTabPagerItems() {
		ArrayList<GAKTabWithFragment> rArray = new ArrayList<>();

		rArray.add(new GAKTabWithFragment(getString(R.string.navigationDrawerAbout), GAKAboutFragment.class) {

			// Overridden in an anonymous subclass so that selecting this tab reaches the enclosing
			// fragment's trackView.
			public void triggerSelection() {
				GAKAboutPagerFragment.this.trackView(R.string.appTrackingViewAbout);
			}
		});

		return rArray;
	}

	private void trackView(int appTrackingViewResId) {
		// When the flag is false, the call does nothing.
		if (getResources().getBoolean(R.bool.GAK_analytic)) {
            ((GenericAKApplication) getActivity().getApplicationContext()).analyticsTrackView(appTrackingViewResId);
        }
	}
}
