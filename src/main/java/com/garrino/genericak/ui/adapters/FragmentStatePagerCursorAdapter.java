/*
 * Backs a pager with a cursor, one fragment per row, which subclasses build in getItem. Fragments
 * are tracked by position as the pager instantiates and destroys them, so getFragment can reach a
 * page currently alive. swapCursor changes the data and, since getItemPosition answers
 * POSITION_NONE, makes the pager discard and rebuild every page.
 */
package com.garrino.genericak.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * One fragment page per cursor row.
 */
public abstract class FragmentStatePagerCursorAdapter extends FragmentStatePagerAdapter {

    protected Context mContext;
    protected Cursor mCursor;
    /**
     * Holds only instantiated pages, keyed by position; entries are added in instantiateItem and
     * removed in destroyItem.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public FragmentStatePagerCursorAdapter(Context context, FragmentManager fragmentManager, Cursor cursor) {
        super(fragmentManager);
        mContext = context;
        mCursor = cursor;
    }

    @Override
    public abstract Fragment getItem(int position);

    @Override
    public int getCount() {
        // A null cursor gives an empty pager instead of failing.
        return mCursor != null ? mCursor.getCount() : 0;
    }

    /**
     * A swapped cursor may hold other rows: every page is rebuilt.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public Cursor swapCursor(Cursor cursor) {
        // The previous cursor is returned, not closed, so the caller decides its fate.
        Cursor old = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        return old;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a restored fragment rather than a new one; either way it is
        // the one recorded.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass detaches it, so getFragment never returns a page being
        // destroyed.
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The live page at this position, or null when it is not instantiated.
     */
    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }
}
