/*
 * Builds one lesson detail fragment per cursor row, taking the lesson id from column 0 and pairing
 * it with the category id given through setCategoryId. getItem and getItemId use the same bounds
 * check, so any position outside the cursor gets -1 as its lesson id.
 */
package com.garrino.genericak.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garrino.genericak.ui.fragments.GenericAKLessonDetailFragment;

public class GenericAKLessonPagerCursorAdapter extends FragmentStatePagerCursorAdapter {

    /**
     * Stays -2 until setCategoryId is called, and it is read when each fragment is created, so it
     * should be set before pages are built.
     */
    protected int mCategoryId = -2;

    public GenericAKLessonPagerCursorAdapter(FragmentManager fragmentManager) {
        super(null, fragmentManager, null);
    }

    @Override
    public Fragment getItem(int position) {
        mCursor.getCount();
        mCursor.moveToPosition(position);

        Fragment f;
        if (mCursor != null
                && position >= 0
                && position < mCursor.getCount()
                && mCursor.moveToPosition(position)) {

            int id = mCursor.getInt(0);

            f = GenericAKLessonDetailFragment.newInstance(
                    mCategoryId,
                    id,
                    position);

        } else {
            // A position outside the cursor still gets a page, built with lesson id -1.
            f = GenericAKLessonDetailFragment.newInstance(
                    mCategoryId,
                    -1,
                    position);
        }
        return f;
    }

    public int getItemId(int position) {
        return mCursor != null
                && position >= 0
                && position < mCursor.getCount()
                && mCursor.moveToPosition(position)
                ? (int) mCursor.getInt(0) : -1;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }
}
