/*
 * Builds the monitoring pager from a module flag read out of the theme. Each of three tabs (stats,
 * trophies, contest type chooser) is added only when GenericAKUtils.needModule accepts that tab's
 * constant against the flag. onViewCreated reads the flag before the superclass continues, and
 * getTabPagerItems turns it into tabs. Only the trophy tab reports a tracked view, and only when
 * the analytics boolean resource is true.
 */
package com.garrino.genericak.ui.fragments.navigationDrawerItems;

import android.os.Bundle;
import android.view.View;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.fragments.GAKContestChooserFragment;
import com.garrino.genericak.ui.fragments.GAKMyStatsFragment;
import com.garrino.genericak.ui.fragments.GAKPagerSlidingTabFragment;
import com.garrino.genericak.ui.fragments.GenericAKTrophyListFragment;
import com.garrino.genericak.ui.tabbedContent.GAKTabWithFragment;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.garrino.genericak.utils.GenericAKUtils;

import java.util.ArrayList;

public class GAKMonitoringFragment extends GAKPagerSlidingTabFragment {

    @SuppressWarnings("unused")
	public final String TAG = GAKMonitoringFragment.class.getSimpleName();

	/**
	 * The constants are distinct powers of two, so a single integer flag can carry any combination
	 * of them.
	 */
	private static final int STATS = 1;
	private static final int SWITCH_TEST = 2;
	private static final int TROPHY = 4;

	/**
	 * Holds 0 until onViewCreated assigns it.
	 */
	private int tabsChooserFlag;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Assigned before super.onViewCreated so the value is in place for anything the superclass
		// does during that call.
		tabsChooserFlag = GAK_ResourcesHelper.getIntegerInStyleableResId(getActivity(), R.styleable.GAK_monitoringStyle_GAK_monitoringModule, R.styleable.GAK_monitoringStyle, R.attr.GAK_monitoringStyle);
		super.onViewCreated(view, savedInstanceState);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList getTabPagerItems() {
		ArrayList rArray = new ArrayList();

		// Tabs appear in the order stats, trophy, chooser, which is not the numeric order of their
		// constants (1, 4, 2).
		if (GenericAKUtils.needModule(STATS, tabsChooserFlag)) {
			rArray.add(new GAKTabWithFragment(getString(R.string.fragmentMonitoringPagerTitleStats), GAKMyStatsFragment.class));
		}
		if (GenericAKUtils.needModule(TROPHY, tabsChooserFlag)) {
			rArray.add(new GAKTabWithFragment(getString(R.string.fragmentMonitoringPagerTitleTrophy), GenericAKTrophyListFragment.class) {
				public void triggerSelection() {
					GAKMonitoringFragment.this.trackView(R.string.appTrackingViewTrophyList);
				}
			});
		}
		if (GenericAKUtils.needModule(SWITCH_TEST, tabsChooserFlag)) {
			rArray.add(new GAKTabWithFragment(getString(R.string.fragmentMonitoringPagerTitleChangeContestType), GAKContestChooserFragment.class));
		}
		return rArray;
	}

	private void trackView(int appTrackingViewResId) {
		if (getResources().getBoolean(R.bool.GAK_analytic)) {
            ((GenericAKApplication) getActivity().getApplicationContext()).analyticsTrackView(appTrackingViewResId);
        }
	}

}
