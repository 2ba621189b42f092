/*
 * Shows the tokens screen as a pager with one tab, the in-app listing fragment, created without an
 * argument bundle and without view tracking.
 */
package com.garrino.genericak.ui.fragments.navigationDrawerItems;

import com.garrino.genericak.R;
import com.garrino.genericak.ui.fragments.GAKInAppListingFragment;
import com.garrino.genericak.ui.fragments.GAKPagerSlidingTabFragment;
import com.garrino.genericak.ui.tabbedContent.GAKTabWithFragment;

import java.util.ArrayList;

public class GAKTokensFragment extends GAKPagerSlidingTabFragment {

	/**
	 * A new list is built and returned on every call.
	 */
	@Override
	protected ArrayList<GAKTabWithFragment> getTabPagerItems() {
		ArrayList<GAKTabWithFragment> rArray = new ArrayList<>();
		rArray.add(new GAKTabWithFragment(getString(R.string.fragmentTokensPagerTitlePaidTokens), GAKInAppListingFragment.class));
		return rArray;
	}
}
