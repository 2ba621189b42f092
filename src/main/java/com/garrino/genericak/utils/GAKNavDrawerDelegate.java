/*
 * Runs the home activity's navigation drawer. It finds the DrawerLayout and NavigationView, gives
 * menu items vector icons, hides the tokens item for premium users and routes taps either to
 * external intents or to activity.showFragment. The fragment for a menu item is found by naming:
 * the item id's resource entry name plus "ClassName" names a string resource that holds the class
 * name. setHomeAsUp animates the toggle between burger and arrow. The activity must forward
 * lifecycle calls (post-create, configuration, options, save and restore, back), and the
 * constructor looks up views, so it needs the content view already set.
 */
package com.garrino.genericak.utils;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.telly.mrvector.MrVector;

import java.util.ArrayList;

public class GAKNavDrawerDelegate {

    /**
     * Bundle keys for the checked item positions and for whether the burger indicator was enabled;
     * NO_CHECKED_ITEM (-1) marks a menu with nothing checked.
     */
    private static final String STATE_SELECTED_POSITION = "STATE_SELECTED_POSITION";
    private static final String DRAWER_INDICATOR_STATE = "DRAWER_INDICATOR_STATE";
    private static final int NO_CHECKED_ITEM = -1;

    protected DrawerLayout drawerLayout;
    protected NavigationView navDrawer;
    protected ActionBarDrawerToggle drawerToggle;
    protected GAKHomeActivity activity;
    /**
     * Runs 0→1 over 200 ms, and each frame is passed as a drawer slide offset, so the burger turns
     * into the arrow; reverse() turns it back.
     */
    protected ValueAnimator burgerAnim;

    /**
     * initDrawer must come first because the toggle is built on drawerLayout.
     */
    public GAKNavDrawerDelegate(GAKHomeActivity activity) {
        this.activity = activity;
        initDrawer();
        initDrawerToggle();
    }

    /**
     * Only a fresh start shows the first screen and may open the drawer; after a restore the
     * fragment and drawer state already exist.
     */
    public void loadFirstFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            autoCheckFirstItem();
            checkUserLearnedNavDrawer();
        }
    }

    /**
     * With nothing checked the position is -1, and the IndexOutOfBoundsException from getItem
     * falls back to item 0; finally then shows whichever item was obtained.
     */
    private void autoCheckFirstItem() {
        MenuItem menuItem = null;
        try {
           menuItem = navDrawer.getMenu().getItem(findFirstSelectedPosition());
        } catch (IndexOutOfBoundsException e) {
            menuItem = navDrawer.getMenu().getItem(0);
        } finally {
            showFragment(menuItem);
        }
    }

    private void checkItem(MenuItem menuItem) {
        if (menuItem != null) {
            menuItem.setChecked(true);
        }
    }

    /**
     * Only items that map to a fragment class get checked and shown, with no arguments and without
     * adding to the back stack.
     */
    private void showFragment(MenuItem menuItem) {
        Class<? extends Fragment> screenClass = getFragmentClassForMenuItemId(menuItem.getItemId());
        if (screenClass != null) {
            changeCheckedItem(menuItem);
            activity.showFragment(screenClass, null, false);
        }
    }

    /**
     * Unchecking everything first leaves a single checked item, which findFirstSelectedPosition
     * and getTitleCheckedItem rely on.
     */
    private void changeCheckedItem(MenuItem menuItem) {
        unCheckAllItems();
        checkItem(menuItem);
    }

    private void unCheckAllItems() {
        for (int i = 0; i < navDrawer.getMenu().size(); i++) {
            navDrawer.getMenu().getItem(i).setChecked(false);
        }
    }


    private void initDrawerToggle() {
        drawerToggle = buildActionBarDrawerToggle();
        drawerLayout.setDrawerListener(drawerToggle);
        // When the indicator is disabled the toggle shows the arrow, and tapping it acts as the
        // back button.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        setAnimationBurger();
    }

    /**
     * Subclasses can override this to supply their own toggle.
     */
    @NonNull
    protected GAKActionBarDrawerToggle buildActionBarDrawerToggle() {
        return new GAKActionBarDrawerToggle(activity, drawerLayout);
    }

    private void setAnimationBurger() {
        burgerAnim = ValueAnimator.ofFloat(0, 1);
        burgerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The offset goes from 0 (burger) to 1 (arrow).
                float slideOffset = (Float) valueAnimator.getAnimatedValue();
                drawerToggle.onDrawerSlide(drawerLayout, slideOffset);
            }

            @Override
            protected void finalize() throws Throwable {
                super.finalize();
            }
        });
        burgerAnim.setInterpolator(new LinearInterpolator());
        burgerAnim.setDuration(200);
    }

    private void initDrawer() {
        GenericAKAppProductEngine productEngine = (GenericAKAppProductEngine) GenericAKApplication.getInstance().getAppProductEngine();


        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        navDrawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        initMenuIcons();
        // If the product engine is not initialized yet, the tokens item stays visible until
        // refreshUIPremium is called later.
        if (productEngine.isInitialized()) {
            refreshUIPremium(productEngine.hasPremiumProduct());
        }
        navDrawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                return handleItemSelection(menuItem);
            }
        });

        // The header is inflated into the NavigationView before subclasses get it through
        // onHeaderInflated.
        View headerView = navDrawer.inflateHeaderView(R.layout.view_drawer_header);
        onHeaderInflated(headerView);
    }

    /**
     * Called when the navigation drawer header view has been inflated to allow subclasses to modify
     * them if needed.
     *
     * @param headerView
     */
    protected void onHeaderInflated(View headerView) {

    }

    private void initMenuIcons() {
        Menu menu = navDrawer.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            attemptSetIcon(menuItem);
        }
    }

    /**
     * Items whose id is not listed keep the icon from their menu definition.
     */
    private void attemptSetIcon(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.navigationDrawerRevise) {
            setImage(menuItem, R.drawable.ic_drawer_revise);
        } else if (itemId == R.id.navigationDrawerSimulation) {
            setImage(menuItem, R.drawable.ic_drawer_simulation);
        } else if (itemId == R.id.navigationDrawerMonitoring) {
            setImage(menuItem, R.drawable.ic_drawer_monitoring);
        } else if (itemId == R.id.navigationDrawerCourseRules) {
            setImage(menuItem, R.drawable.ic_drawer_course_rules);
        } else if (itemId == R.id.navigationDrawerTokens) {
            setImage(menuItem, R.drawable.ic_drawer_tokens);
        } else if (itemId == R.id.navigationDrawerOurApps) {
            setImage(menuItem, R.drawable.ic_drawer_our_apps);
        } else if (itemId == R.id.navigationDrawerShareApp) {
            setImage(menuItem, R.drawable.ic_drawer_share_app);
        } else if (itemId == R.id.navigationDrawerRating) {
            setImage(menuItem, R.drawable.ic_drawer_rating);
        } else if (itemId == R.id.navigationDrawerAbout) {
            setImage(menuItem, R.drawable.ic_drawer_about);
        }
    }

    protected void setImage(MenuItem menuItem, int iconId) {
        Drawable icon = MrVector.inflate(navDrawer.getResources(), iconId);
        menuItem.setIcon(icon);
    }

    /**
     * Share, Our apps and Rating start external activities and leave the checked item unchanged;
     * every other item goes through showFragment. The drawers are closed and true is returned in
     * every case, so the selection counts as handled.
     */
    private boolean handleItemSelection(MenuItem menuItem) {
        Context ctx = activity.getContext();
        int itemId = menuItem.getItemId();
        if (itemId == R.id.navigationDrawerShareApp) {
            activity.startActivity(GenericAKIntentUtils.getShareApplicationIntent(ctx));
        } else if (itemId == R.id.navigationDrawerOurApps) {
            Intent intent = GenericAKIntentUtils.getOurApplicationsIntent(ctx);
            // Our apps opens only when the activity reports Google Play available for this intent.
            if (activity.checkGooglePlayAvailable(intent)) {
                activity.startActivity(intent);
            }
        } else if (itemId == R.id.navigationDrawerRating) {
            Intent intent = GenericAKIntentUtils.getReviewAppIntent(ctx);

            try {
                // Rating goes through a chooser with request code 2; when no activity can handle
                // it, a toast shows instead.
                activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.mail_title_dialog)), 2);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(ctx, R.string.send_message_application_error, Toast.LENGTH_LONG).show();
            }
        } else {
            showFragment(menuItem);
        }
        drawerLayout.closeDrawers();
        return true;
    }

    /**
     * Animate the burger to {@code showUp}.
     *
     * @param showUp
     */
    public void setHomeAsUp(boolean showUp) {
        // The animation runs before the flag changes, because startBurgerAnimation reads the
        // current flag to choose a direction. For example, true while the burger shows plays
        // forward and then disables the indicator; a second true finds it disabled and does not
        // animate.
        startBurgerAnimation(showUp);
        drawerToggle.setDrawerIndicatorEnabled(!showUp);
    }

    private void startBurgerAnimation(boolean showUp) {
        if (showUp && drawerToggle.isDrawerIndicatorEnabled()) {
            burgerAnim.start();
        } else if (!showUp && !drawerToggle.isDrawerIndicatorEnabled()) {
            burgerAnim.reverse();
        }
    }

    private Class<? extends Fragment> getFragmentClassForMenuItemId(int itemId) {
        String menuItemIdName = activity.getResources().getResourceName(itemId);
        // Example: "pkg:id/navigationDrawerRevise" gives "navigationDrawerReviseClassName", a
        // string resource whose value must be a fully qualified class name. A class that cannot be
        // found is logged and null is returned, so nothing is shown.
        String className = menuItemIdName.substring(menuItemIdName.indexOf(":id/") + ":id/".length()) + "ClassName";
        Class screenClass = null;
        try {
            screenClass = Class.forName(activity.getString(activity.getResources().getIdentifier(className, "string", activity.getPackageName())));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return screenClass;
    }

    /**
     * Opens the drawer on the first screen while the preference says the user has not learned it.
     */
    private void checkUserLearnedNavDrawer() {
        if (!PreferencesUtils.isUserHasLearnedDrawer(activity.getContext(), false)) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Positions are menu indexes saved by onSaveInstance, applied to the current menu after
     * clearing all checks.
     */
    private void restoreSelectedPositions(ArrayList<Integer> positions) {
        Menu menu = navDrawer.getMenu();
        unCheckAllItems();
        for (int i = 0; i < positions.size(); i++) {
            menu.getItem(positions.get(i)).setChecked(true);
        }
    }

    private ArrayList<Integer> findSelectedPositions() {
        Menu menu = navDrawer.getMenu();
        int count = menu.size();
        ArrayList<Integer> result = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            if (menu.getItem(i).isChecked()) {
                result.add(i);
            }
        }

        return result;
    }

    private int findFirstSelectedPosition() {
        int result = NO_CHECKED_ITEM;
        Menu menu = navDrawer.getMenu();

        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isChecked()) {
                result = i;
                break;
            }
        }

        return result;
    }

    private MenuItem findItemByItemId(int resMenuId) {
        MenuItem menuItem = null;
        Menu menu = navDrawer.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == resMenuId) {
                menuItem = menu.getItem(i);
                break;
            }
        }

        return menuItem;
    }

    /**
     * Positions are saved only when some item is checked; the indicator state is always saved so
     * onPostCreate can restore the arrow or the burger.
     */
    public void onSaveInstance(Bundle outState) {
        ArrayList<Integer> positions = findSelectedPositions();
        if (positions.size() > 0) {
            outState.putIntegerArrayList(STATE_SELECTED_POSITION, positions);
        }

        outState.putBoolean(DRAWER_INDICATOR_STATE, drawerToggle.isDrawerIndicatorEnabled());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // savedInstanceState must be non-null here; without saved positions the checks are left as
        // they are.
        if (savedInstanceState.containsKey(STATE_SELECTED_POSITION)) {
            restoreSelectedPositions(savedInstanceState.getIntegerArrayList(STATE_SELECTED_POSITION));
        }
    }

    public void onPostCreate(Bundle savedInstanceState) {
        // The indicator is synced first and then overridden by the saved burger or arrow mode.
        drawerToggle.syncState();
        if (savedInstanceState != null) {
            drawerToggle.setDrawerIndicatorEnabled(savedInstanceState.getBoolean(DRAWER_INDICATOR_STATE));
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item);
    }

    /**
     * True means an open drawer was closed and the back press is used up; false leaves back
     * handling to the activity.
     */
    public boolean onBackPressed() {
        boolean isDrawerClosed;

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            isDrawerClosed = true;
        } else {
            isDrawerClosed = false;
        }

        return isDrawerClosed;
    }

    /**
     * Hides the tokens item for premium users. If tokens was the checked item, Revise is marked
     * checked instead; no fragment is shown here.
     */
    public void refreshUIPremium(boolean isPremium) {
        MenuItem tokenMenuItem = findItemByItemId(R.id.navigationDrawerTokens);
        if (tokenMenuItem != null) {
            tokenMenuItem.setVisible(!isPremium);
        }

        if (isPremium && findFirstSelectedPosition() != NO_CHECKED_ITEM) {

            final int menuItemId = navDrawer.getMenu().getItem(findFirstSelectedPosition()).getItemId();
            if (menuItemId == R.id.navigationDrawerTokens) {
                checkItem(findItemByItemId(R.id.navigationDrawerRevise));
            }
        }
    }

    /**
     * Title of the first checked item, or null when none is checked.
     */
    public CharSequence getTitleCheckedItem() {
        int itemId = findFirstSelectedPosition();
        return itemId == NO_CHECKED_ITEM ? null : navDrawer.getMenu().getItem(itemId).getTitle();
    }

    /**
     * Does nothing if the item is already selected; otherwise it takes the same path as a tap,
     * which includes closing the drawer.
     */
    public void clickOnDrawerItemByItemId(int itemId){
        if(getSelectedItemId()!=itemId) {
            handleItemSelection(findItemByItemId(itemId));
        }
    }

    /**
     * Returns Menu.NONE when no item is checked; otherwise it returns the id of the first checked
     * item.
     */
    private int getSelectedItemId(){
        int position = findFirstSelectedPosition();
        if (position == NO_CHECKED_ITEM) {
            return Menu.NONE;
        }
        return navDrawer.getMenu().getItem(position).getItemId();
    }
}
