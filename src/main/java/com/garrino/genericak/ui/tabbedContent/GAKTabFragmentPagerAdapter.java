/*
 * A pager adapter that turns a list of tab descriptors into pages. The page count and titles are
 * read straight from the list, and each page's fragment is created by class name with that tab's
 * argument bundle. A null list is replaced by an empty one, so getCount returns zero. The caller's
 * list is kept by reference, so later changes to it show up here.
 */
package com.garrino.genericak.ui.tabbedContent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Implementation of {@link android.support.v4.app.FragmentPagerAdapter} for
 * {@link GAKTabWithFragment}.
 */
public class GAKTabFragmentPagerAdapter extends FragmentPagerAdapter {

    protected ArrayList<GAKTabWithFragment> tabs;
    private final Context context;

    public GAKTabFragmentPagerAdapter(final Context context,
            FragmentManager fm, ArrayList<GAKTabWithFragment> tabs) {
        super(fm);
        this.context = context;
        initPagerData(tabs);
    }

    @SuppressWarnings("unused")
    public void propagateSelectionToFragment(int currentItem) {
        // Positions at or past the end and null entries are ignored, so in those cases the call
        // does nothing.
        if (currentItem < tabs.size()) {
            GAKTabWithFragment tab = tabs.get(currentItem);
            if (tab != null) {
                tab.triggerSelection();
            }
        }
    }

    private void initPagerData(ArrayList<GAKTabWithFragment> pagerData) {
        if (pagerData != null) {
            tabs = pagerData;
        } else {
            tabs = new ArrayList<GAKTabWithFragment>();
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int i) {
        // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
        // position yet, so a new instance is built each time that happens.
        GAKTabWithFragment tab = tabs.get(i);
        return buildFragment(tab.getFragmentClass(), tab.getArguments());

    }

    private Fragment buildFragment(Class<? extends Fragment> fragmentClass, Bundle arguments) {
        // Fragment.instantiate loads the class by its name and attaches the bundle as its
        // arguments. The bundle is null for tabs built without one.
        return android.support.v4.app.Fragment.instantiate(context, fragmentClass.getCanonicalName(), arguments);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }
}
