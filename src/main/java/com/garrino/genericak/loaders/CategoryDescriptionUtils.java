/*
 * Connects a LoaderManager to a listener. Registered as the callbacks under
 * LOADER_CATEGORY_DESCRIPTION, it creates a CategoryDescriptionCursorLoader for its category id.
 * When the cursor arrives, it passes the first row's name and parent id, along with the stored
 * category id, to the listener. The listener can be swapped or cleared with setListener between
 * loads.
 */
package com.garrino.genericak.loaders;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * Loads the description of a category and passes it to a listener.
 * 
 *
 */
public class CategoryDescriptionUtils implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader id; onCreateLoader and onLoadFinished act only when the loader carries this id.
	 */
	public static final int LOADER_CATEGORY_DESCRIPTION = 1309231452;

	private final FragmentActivity mActivity;
	private CategoryDescriptionListener mListener;
	private final int mCategoryId;

	public CategoryDescriptionUtils(FragmentActivity activity, int categoryId, CategoryDescriptionListener listener) {
		mActivity = activity;
		mCategoryId = categoryId;
		mListener = listener;
	}

	public void setListener(CategoryDescriptionListener listener) {
		this.mListener = listener;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader = null;
		switch (id) {
		case LOADER_CATEGORY_DESCRIPTION:
			loader = new CategoryDescriptionCursorLoader(mActivity, mCategoryId);
			break;
		}
		// Any other id falls through the switch, so this returns null.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {

		case LOADER_CATEGORY_DESCRIPTION:{
			// The result is dropped silently when the cursor is null or empty, or when no listener
			// is set; only the first row is read.
			if(cursor != null && cursor.moveToFirst() && mListener != null){
				final String categoryName = cursor.getString(CategoryDescriptionCursorLoader.PROJ_ITEM.NAME);
				final int categoryParentId = cursor.getInt(CategoryDescriptionCursorLoader.PROJ_ITEM.PARENT_CATEGORY_ID);
				mListener.onCategoryDescriptionLoaded(mCategoryId, categoryName, categoryParentId);
			}
			break;
		}
		}
	}

	/**
	 * This class keeps no reference to the cursor, so there is nothing to release on reset.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	public static interface CategoryDescriptionListener{

		public void onCategoryDescriptionLoaded(int categoryId, String categoryName,
				int categoryParentId);
	}
}
