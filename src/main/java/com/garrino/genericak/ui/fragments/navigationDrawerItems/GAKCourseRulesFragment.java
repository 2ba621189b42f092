/*
 * Builds a one-tab pager whose only tab lists lessons, giving the lesson fragment a default
 * argument bundle built from the current activity; no view tracking is attached.
 */
package com.garrino.genericak.ui.fragments.navigationDrawerItems;

import com.garrino.genericak.R;
import com.garrino.genericak.ui.fragments.GAKLessonListingFragment;
import com.garrino.genericak.ui.fragments.GAKPagerSlidingTabFragment;
import com.garrino.genericak.ui.tabbedContent.GAKTabWithFragment;

import java.util.ArrayList;

public class GAKCourseRulesFragment extends GAKPagerSlidingTabFragment {

    @SuppressWarnings("unused")
    public final String TAG = GAKCourseRulesFragment.class.getSimpleName();

  	@SuppressWarnings("unchecked")
  	@Override
  	protected ArrayList getTabPagerItems() {
    ArrayList rArray = new ArrayList();
		  // The bundle is built on every call and handed to the tab together with the fragment
		  // class.
		  rArray.add(new GAKTabWithFragment(getString(R.string.fragmentCourseRulesPagerTitleRules),
					GAKLessonListingFragment.class, GAKLessonListingFragment.buildDefaultBundle(getActivity())));

    return rArray;
  }
}
