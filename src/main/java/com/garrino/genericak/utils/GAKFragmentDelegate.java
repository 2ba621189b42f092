package com.garrino.genericak.utils;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.fragments.GAKPagerSlidingTabFragment;

/**
 * Shows screens in the home activity's fragment container and keeps the burger/up indicator in
 * step with the back stack.
 */
public class GAKFragmentDelegate {

    private GAKHomeActivity activity;
    private boolean hasAlreadyFragment = false;

    public GAKFragmentDelegate(GAKHomeActivity activity) {
        this.activity = activity;
        setupBackStackListener();
    }

    public void showFragment(Class screenClass, @Nullable Bundle fragmentArgs, boolean shouldAdd) {
        showFragment(null, screenClass, fragmentArgs, R.id.fragmentContainer, shouldAdd);
    }

    /**
     * Apply the changes shown by the fragment passed in parameter,
     * @param fragmentParent, if you want to replace a fragment by a new one inside another fragment
     * fill the fragmentParent param with the parent fragment. Otherwise you can let this param null.
     * @param shouldAdd if you add the new fragment to the older one you need to let this param true.
     * Otherwise you can let this param false (example : navigation drawer case).
     */
    public void showFragment(Fragment fragmentParent, Class screenClass, @Nullable Bundle fragmentArgs, @IdRes int containerViewId,
                             boolean shouldAdd) {
        // Reuses a fragment already tagged with the class's simple name in the activity's manager,
        // unless it is already added and would be stacked again.
        // A reused fragment keeps its own arguments; fragmentArgs only reach new instances.
        Fragment fragment = getFragment(fragmentParent, screenClass, fragmentArgs);
        if (fragment != null && shouldAdd && fragment.isAdded()) {
            fragment = Fragment.instantiate(activity, screenClass.getCanonicalName(), fragmentArgs);
        }
        if (fragment != null) {
            if (shouldAdd) {
                // Stacked screen: show the up arrow.
                activity.setHomeAsUp(true);
            } else {
                activity.setHomeAsUp(false);
                // Root screen: empty the back stack first so old entries cannot reappear above the
                // new root.
                clearBackStack();
            }
            innerShowFragment(fragmentParent, fragment, screenClass.getSimpleName(), containerViewId, shouldAdd);
        }
    }

    private void innerShowFragment(Fragment fragmentParent, Fragment fragment, String tagName, @IdRes int containerViewId,
                                   boolean shouldAdd) {
        FragmentTransaction transaction;
        if (fragmentParent == null) {
            transaction = activity.getSupportFragmentManager().beginTransaction();
        } else {
            // Nested case: containerViewId must be a view inside the parent fragment, since its
            // child manager is used.
            transaction = fragmentParent.getChildFragmentManager().beginTransaction();
        }
        if (shouldAdd) {
            addFragment(transaction, fragment, containerViewId, tagName);
        } else {
            replaceFragment(transaction, fragment, containerViewId, tagName);
        }
        transaction.commit();

    }

    /**
     * Enter slides in from the bottom and, when Back pops it, exits to the bottom; the arguments
     * are enter, exit, popEnter, popExit.
     */
    private void addFragment(FragmentTransaction transaction, Fragment fragment, @IdRes int containerViewId, String tagName) {
        transaction
                .setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom)
                .addToBackStack(tagName)
                .add(containerViewId, fragment, tagName);
    }

    private void replaceFragment(FragmentTransaction transaction, Fragment fragment, @IdRes int containerViewId, String tagName) {
        // Are we actually replacing an existing Fragment?
        if (hasAlreadyFragment) {
            transaction.setCustomAnimations(R.anim.abc_slide_in_top, 0);
        }

        transaction.replace(containerViewId, fragment, tagName);
        hasAlreadyFragment = true;
    }

    private void clearBackStack() {
        // popBackStackImmediate runs synchronously, so the count drops on each pass and the loop
        // ends with an empty stack.
        while (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    private Fragment getFragment(Fragment fragmentParent, Class screenClass, Bundle fragmentArgs) {
        String classTag = screenClass.getSimpleName();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(classTag);
        // A parent fragment always gets a new instance, because the lookup above only searches the
        // activity's manager.
        if (fragment == null || fragmentParent != null) {
            fragment = Fragment.instantiate(activity, screenClass.getCanonicalName(), fragmentArgs);
        }
        return fragment;
    }

    private void setupBackStackListener() {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // After every back stack change, a tabbed fragment on top resyncs its action bar
                // elevation.
                Fragment topFragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
                if (topFragment != null && topFragment instanceof GAKPagerSlidingTabFragment) {
                    GAKPagerSlidingTabFragment fragment = (GAKPagerSlidingTabFragment) topFragment;
                    fragment.syncActionBarElevation();
                }
            }
        });
    }
}
