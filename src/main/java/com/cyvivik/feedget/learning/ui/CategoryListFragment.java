/*
 * Shows child categories in a ListView backed by a cursor adapter, which is filled by the loader
 * the parent class starts. Arguments set in newInstance are read back by the parent's onCreate,
 * which also derives the loader ids. The load callbacks accept either id and swap the cursor into
 * the adapter. A tap opens another category list for a parent category, or the quiz or lesson list
 * for any other row, based on a flag column in the cursor.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.ui.adapter.CategoryCursorAdapter;
import com.cyvivik.feedget.learning.utils.IntentUtils;

public class CategoryListFragment extends CategoryListFragmentAbstract
		implements AdapterView.OnItemClickListener {

	//region Constants

	/** Use to identify the fragment. */
	public static final String TAG = CategoryListFragment.class.getSimpleName();

	//endregion

	//region Members

	protected ListView mListView;
	protected CategoryCursorAdapter mAdapter;

	//endregion

	//region Constructor

	public static CategoryListFragment newInstance(int categoryId, int levelId, CategoryListActivity.Mode mode) {
		// The three values are passed as arguments rather than fields so they survive fragment
		// recreation, and the parent's onCreate reads them back with the same keys.
		final CategoryListFragment frag = new CategoryListFragment();

		final Bundle b = new Bundle();
		b.putInt(CategoryListFragmentAbstract.EXTRA_LEVEL_ID, levelId);
		b.putInt(CategoryListFragmentAbstract.EXTRA_CATEGORY_ID, categoryId);
		b.putInt(CategoryListFragmentAbstract.EXTRA_CATEGORY_MODE, mode.value());
		frag.setArguments(b);

		return frag;
	}

	//endregion

	//region BaseFragment methods

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_category_list;
	}

    @Override
    protected void bindView(View view) {
		mListView = (ListView) view.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);

		// The adapter starts with no cursor, so rows appear only once onLoadFinished swaps one in.
		mAdapter = new CategoryCursorAdapter(getActivity());
		mListView.setAdapter(mAdapter);
    }

	//endregion

	//region LoaderManager.LoaderCallbacks<Cursor> method

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Only one of the two ids is computed for the current mode, and the other stays 0, so a
		// match on either id identifies this fragment's own category loader.
		if (loader.getId() == getLoaderCategoryListId() || loader.getId() == getLoaderCategoryListIdAndLevel()) {
			setActivityRefreshingState(false);
			mAdapter.swapCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == getLoaderCategoryListId() || loader.getId() == getLoaderCategoryListIdAndLevel()) {
			setActivityRefreshingState(false);
			// Swapping in null drops the adapter's reference to the cursor the loader is about to
			// release.
			mAdapter.swapCursor(null);
		}
	}

	//endregion


	//region AdapterView.OnItemClickListener method

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (mAdapter != null) {
			final Object item = mAdapter.getItem(position);
			if (item != null) {
				final Cursor cursor = (Cursor) item;
				if (cursor != null) {
					// Column 0 of the row is taken as the category id.
					final int categoryId = cursor.getInt(0);

					Intent intent = null;
					// A parent category opens another instance of the category list and passes on
					// the same mode and level, so the listing style is kept.
					if (isChildCategory(position)) {
						intent = IntentUtils.getCategoryListIntent(categoryId);
						intent.putExtra(CategoryListFragment.EXTRA_CATEGORY_MODE, mMode.value());
						intent.putExtra(CategoryListFragment.EXTRA_LEVEL_ID, mLevelId);
					} else {
						intent = getQuizListOrLessonListIntent(categoryId);
					}

					startActivity(intent);
				}
			}
		}
	}
	//endregion

	//region CategoryListFragmentAbstract method

	/**
	 * Look into the current cursor if the category at {@code position} has children.
	 * @return true if the category must open a new activity with category_list-list fragment else false.
	 */
	@Override
	protected boolean isChildCategory(int position) {
		final Cursor cursor = mAdapter.getCursor();

		if (cursor != null) {
			// This moves the adapter's own cursor to the tapped row before reading it.
			cursor.moveToPosition(position);
			final int IS_PARENT_IDX_WITHOUT_LEVEL_ID = 7;
			// Any value above 0 in column 7 marks the row as a parent, and a null cursor counts as
			// not a parent.
			if (cursor.getInt(IS_PARENT_IDX_WITHOUT_LEVEL_ID) > 0) {
				return true;
			}
		}

		return false;
	}
	//endregion

}
