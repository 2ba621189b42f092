/*
 * Hosts a ViewPager and its TabLayout, filled from the subclass's tab list through
 * GAKTabFragmentPagerAdapter. onViewCreated wires the pager, the tabs and the action bar elevation
 * in that order. With one tab or none, the tab strip is removed and the action bar keeps its
 * elevation. Otherwise the elevation is set to zero, tab selections are forwarded to the adapter's
 * fragments, and the tabs may switch to scrollable. On a fresh creation, onActivityCreated
 * propagates the selection of the first page once.
 */
package com.garrino.genericak.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.R;
import com.garrino.genericak.model.ContestType;
import com.garrino.genericak.ui.fragments.navigationDrawerItems.GAKTokensFragment;
import com.garrino.genericak.ui.tabbedContent.GAKTabFragmentPagerAdapter;
import com.garrino.genericak.ui.tabbedContent.GAKTabWithFragment;
import com.garrino.genericak.utils.PreferencesUtils;

import java.util.ArrayList;

public abstract class GAKPagerSlidingTabFragment extends Fragment {

    public static final String TAG = GAKTokensFragment.class.getSimpleName();

    /**
     * True only when created without saved state, and cleared after the first propagation in
     * onActivityCreated.
     */
    private boolean needFirstTrigger = false;
    protected ViewPager mPager;
    protected TabLayout tabLayout;
    protected ContestType contestType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            needFirstTrigger = true;
        }
    }

    public int getContentLayoutId() {
        return R.layout.fragment_generic_tab_pager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is set before setupWithViewPager so the tabs are built from its pages;
        // syncActionBarElevation and setupTabs then read the resulting tab count.
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(buildTabPagerAdapter());
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(mPager);
        syncActionBarElevation();
        setupTabs();
    }

    private void setupTabs() {
        // The field still refers to the removed view, so later tab count reads still work.
        if (tabLayout.getTabCount() <= 1)
            ((ViewGroup) tabLayout.getParent()).removeView(tabLayout);
        else {
            setTabListener();
            autoSwitchToScrollableTab();
        }
    }

    // Switches to scrollable tabs once if any tab title wraps onto several lines
    private void autoSwitchToScrollableTab() {
        tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Relies on the tab strip being the first child of the TabLayout and on each tab's
                // title being its child at index 1.
                ViewGroup tabView = (ViewGroup) tabLayout.getChildAt(0);
                AppCompatTextView tv = null;
                if (tabView != null) {
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        tv = (AppCompatTextView) ((ViewGroup) tabView.getChildAt(i)).getChildAt(1);
                        if (tv != null && tv.getLineCount() > 1) {
                            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            break;
                        }
                    }
                }
                // Removing itself after the first layout pass means the check runs only once.
                tabLayout.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * More than one tab sets the elevation to 0; one or no tab sets the appbar_elevation
     * dimension.
     */
    public void syncActionBarElevation(){
        if(tabLayout != null)
            setActionBarElevation(tabLayout.getTabCount() > 1 ? false : true);
    }

    private void setTabListener(){
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // While the pager is not shown, a selection only changes the page and is not
                // propagated to the fragment.
                if(preventFromTriggerRestoreInstance_HACK()) {
                    ((GAKTabFragmentPagerAdapter) mPager.getAdapter()).propagateSelectionToFragment(tab.getPosition());
                }
            }
            private boolean preventFromTriggerRestoreInstance_HACK(){
                return mPager.isShown();
            }
        });
    }


    private void setActionBarElevation(boolean needToSet) {
        ActionBar currentActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Elevation is changed only on Lollipop and later, and only when the activity, cast to
        // AppCompatActivity, has a support action bar.
        if (currentActionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (needToSet) {
                currentActionBar.setElevation(getActivity().getResources().getDimension(R.dimen.appbar_elevation));
            } else {
                currentActionBar.setElevation(0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (needFirstTrigger) {
            ((GAKTabFragmentPagerAdapter) mPager.getAdapter()).propagateSelectionToFragment(0);
            needFirstTrigger = false;
        }
    }

    protected GAKTabFragmentPagerAdapter buildTabPagerAdapter() {
        return new GAKTabFragmentPagerAdapter(getActivity()/* set context */, getChildFragmentManager(), getTabPagerItems());
    }

    protected abstract ArrayList<GAKTabWithFragment> getTabPagerItems();

    protected String getContestTypeName() {
        // Loaded lazily and then cached, so later preference changes are not seen by this
        // fragment.
        if(contestType == null) {
            contestType = PreferencesUtils.getCurrentContestType(getActivity());
        }
        return contestType.getName();
    }
}
