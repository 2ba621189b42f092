/*
 * Static helpers that put a fragment into a container by class name, either by replacing what is
 * there or by also pushing a back stack entry, and then commit.
 */
package com.garrino.genericak.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class FragmentManagerUtils {

    /**
     * Builds, but does not commit, a replace that instantiates the fragment from its class name
     * and tags it with that same name, so findFragmentByTag(name) finds it later. The caller must
     * commit.
     */
    public static FragmentTransaction switchToFragmentTransaction(AppCompatActivity activity, String fragmentCanonicalName, int idContainer) {
        FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(idContainer, Fragment.instantiate(activity, fragmentCanonicalName), fragmentCanonicalName);
        return transaction;
    }

    public static FragmentTransaction addFragmentTransaction(AppCompatActivity activity, String fragmentCanonicalName, int idContainer) {
        FragmentTransaction transaction = switchToFragmentTransaction(activity, fragmentCanonicalName, idContainer);
        // The back stack entry uses the same name, so pressing back pops this replace and restores
        // the previous fragment.
        return transaction.addToBackStack(fragmentCanonicalName);
    }

    public static void displayFragment(AppCompatActivity activity, Class<? extends Fragment> fragmentClass, int idContainer) {
        FragmentTransaction transaction = switchToFragmentTransaction(activity, fragmentClass.getCanonicalName(),idContainer);
        transaction.commit();
    }

    public static void displayOnTopFragment(AppCompatActivity activity, Class<? extends Fragment> fragmentClass, int idContainer) {
        FragmentTransaction transaction = addFragmentTransaction(activity, fragmentClass.getCanonicalName(), idContainer);
        transaction.commit();
    }

    /**
     * The string must be a fully qualified class name, because Fragment.instantiate loads the
     * class from it.
     */
    public static void displayFragment(AppCompatActivity activity, String fragmentClassName, int idContainer) {
        FragmentTransaction transaction = switchToFragmentTransaction(activity, fragmentClassName, idContainer);
        transaction.commit();
    }

    public static void displayOnTopFragment(AppCompatActivity activity, String fragmentClassName, int idContainer) {
        FragmentTransaction transaction = addFragmentTransaction(activity, fragmentClassName, idContainer);
        transaction.commit();
    }

}
