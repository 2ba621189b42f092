package com.garrino.genericak.utils;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;

/**
 * Drawer toggle of the home toolbar. Opening the drawer once records that the user has learned it,
 * so it no longer opens by itself at start.
 */
public class GAKActionBarDrawerToggle extends ActionBarDrawerToggle {

    protected GAKHomeActivity activity;

    public GAKActionBarDrawerToggle(GAKHomeActivity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout, activity.getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        PreferencesUtils.setUserHasLearnedDrawer(activity, true);
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        activity.supportInvalidateOptionsMenu();
    }
}
