/*
 * Describes one pager tab: its title, the fragment class to instantiate, and an optional argument
 * bundle for that fragment, all held in final fields. triggerSelection is the hook the pager
 * adapter calls for a selected position, and it does nothing here.
 */
package com.garrino.genericak.ui.tabbedContent;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Object which store all information about a tab data
 * name,   fragmentclass and arguments to build the fragment
 */
public class GAKTabWithFragment {

    private final String title;
    private final Class<? extends android.support.v4.app.Fragment> fragmentClass;
    private final Bundle args;

    public GAKTabWithFragment(String title, Class<? extends android.support.v4.app.Fragment> fragmentClass) {
        // Leaves the argument bundle null, so the fragment is created with null arguments.
        this(title, fragmentClass, null);
    }

    public GAKTabWithFragment(String title, Class<? extends android.support.v4.app.Fragment> fragmentClass, Bundle args) {
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.args = args;
    }

    public void triggerSelection() {
        //Do nothing
    }

    public String getTitle() {
        return title;
    }

    public Class<? extends android.support.v4.app.Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getArguments() {
        return args;
    }
}
