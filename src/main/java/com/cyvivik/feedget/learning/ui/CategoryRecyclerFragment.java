/*
 * Shows the categories from a loader cursor as a vertical RecyclerView list and opens the next
 * screen when a row is tapped. The view gets its layout manager and adapter from overridable
 * factory methods. The adapter starts without a cursor, so the list stays empty until one of the
 * two category-list loaders finishes. Clicks and the child check both read the adapter's shared
 * cursor. A row with child categories opens another category list that keeps the current mode and
 * level, and any other row opens a quiz or lesson list.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.ui.adapter.CategoryRecyclerCursorAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.ViewHolderAbstract;
import com.cyvivik.feedget.learning.utils.IntentUtils;


public class CategoryRecyclerFragment extends CategoryListFragmentAbstract implements IRecyclerViewHolder {

    public static final String TAG = CategoryRecyclerFragment.class.getSimpleName();

    protected RecyclerView mRecyclerView;
    protected CategoryRecyclerCursorAdapter mAdapter;

    /**
     * Stores the ids and the mode's int value in the arguments, under the same keys the click
     * handler puts on child-list intents.
     */
    public static CategoryRecyclerFragment newInstance(int categoryId, int levelId, CategoryListActivity.Mode mode) {
        CategoryRecyclerFragment frag = new CategoryRecyclerFragment();

        Bundle b = new Bundle();
        b.putInt("com.cyvivik.feedget.learning.EXTRA_LEVEL_ID", levelId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE", mode.value());
        frag.setArguments(b);
        return frag;

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_category_recycler;
    }

    @Override
    protected void bindView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setHasFixedSize(true);
        // Built with a null cursor; onLoadFinished supplies the data later.
        mAdapter = buildAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }
    protected RecyclerView.LayoutManager getLayoutManager(){
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    protected CategoryRecyclerCursorAdapter buildAdapter(){
        return new CategoryRecyclerCursorAdapter(getActivity(), null, this, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    	// Only the two category-list loaders feed this adapter; results from any other loader id
    	// are ignored here.
    	if (loader.getId() == getLoaderCategoryListId() || loader.getId() == getLoaderCategoryListIdAndLevel() ) {
            setActivityRefreshingState(false);
            mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    	if (loader.getId() == getLoaderCategoryListId() || loader.getId() == getLoaderCategoryListIdAndLevel() ) {
            setActivityRefreshingState(false);
            // Drops the adapter's reference to the cursor the loader is about to release.
            mAdapter.swapCursor(null);
        }
    }

    @Override
    protected boolean isChildCategory(int position) {
        // Moves the adapter's shared cursor to the position as a side effect; with no cursor yet,
        // every row counts as having no children.
        Cursor cursor = mAdapter.getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);
            // column 7 holds the number of child categories
            int countChild = cursor.getInt(7);
            return countChild > 0;
        }
        return false;

    }

    @Override
    public void OnViewHolderClickListener(ViewHolderAbstract viewHolder, int position) {
        if (mAdapter != null) {
            Cursor cursor = mAdapter.getCursor();
            if (cursor != null) {
                cursor.moveToPosition(position);
                // column 0 holds the category id
                int categoryId = cursor.getInt(0);
                Intent intent;
                // isChildCategory moves the cursor to the same row again, so the id read above
                // still matches. For example, a count of 3 in column 7 opens a child list, while 0
                // opens the quiz or lesson list.
                if (isChildCategory(position)) {
                    intent = IntentUtils.getCategoryListIntent(categoryId);
                    // Carries the current mode and level forward to the nested list, under the
                    // same keys newInstance uses.
                    intent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE", mMode.value());
                    intent.putExtra("com.cyvivik.feedget.learning.EXTRA_LEVEL_ID", mLevelId);
                } else {
                    intent = getQuizListOrLessonListIntent(categoryId);
                }
                startActivity(intent);
            }
        }
    }
}
