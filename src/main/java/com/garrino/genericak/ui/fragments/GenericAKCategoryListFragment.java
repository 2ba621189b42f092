/*
 * Lists the categories under a parent category, acting as its own IRecyclerAdapter to create
 * GAKCatergoryViewHolder rows. For the category list loader it excludes the special category ids
 * configured for the app through a NOT IN selection with bound arguments. When none are
 * configured, the loader is unfiltered. Tapping a row opens GAKQuizReviseFragment in the home
 * activity with that category's id, name and media, and may log an analytics view.
 */
package com.garrino.genericak.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.loaders.GAKCategoryListCursorLoader;
import com.garrino.genericak.model.ContestType;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.viewHolder.GAKCatergoryViewHolder;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.garrino.genericak.utils.PreferencesUtils;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.ui.CategoryListActivity;
import com.cyvivik.feedget.learning.ui.CategoryRecyclerFragment;
import com.cyvivik.feedget.learning.ui.adapter.CategoryRecyclerCursorAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerAdapter;
import com.cyvivik.feedget.learning.ui.viewHolder.ViewHolderAbstract;

public class GenericAKCategoryListFragment extends CategoryRecyclerFragment implements IRecyclerAdapter{

    /**
     * Stores the same keys as buildBundle, with the mode kept as its int value.
     */
    public static GenericAKCategoryListFragment newInstance(int categoryId, CategoryListActivity.Mode mode) {
        GenericAKCategoryListFragment frag = new GenericAKCategoryListFragment();
        Bundle b = new Bundle();
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE", mode.value());
        frag.setArguments(b);
        return frag;
    }

    /**
     * Empty bundle, so the category id and mode are not set in it.
     */
    public static Bundle buildDefaultBundle() {
        return new Bundle();
    }

    public static Bundle buildBundle(int categoryId, CategoryListActivity.Mode mode) {
        Bundle b = new Bundle();
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE", mode.value());
        return b;
    }

    @Override
    protected CategoryRecyclerCursorAdapter buildAdapter() {
        // Passes this fragment as IRecyclerAdapter, so rows come from OnCreateViewHolderListener.
        return new CategoryRecyclerCursorAdapter(getActivity(), null, null, this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_recycler_list;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader loader;

        // Other loader ids, or a missing or detached activity, fall back to the base loader.
        if(id == getLoaderCategoryListId() && getActivity() != null && !isDetached()) {
            // -1 means no special category list is configured.
            int specialIdsListId = GAK_ResourcesHelper.getDataConfigResId(getActivity(), R.styleable.GAK_dataConfig_GAK_specialCategories);

            // Special categories configured for the app are excluded from the list
            if(specialIdsListId != -1) {
                String[] idList = getActivity().getResources().getStringArray(specialIdsListId);
                String selection = makeSelectionArgsPlaceholders(idList);

                // An empty id array yields a null selection and falls through to the unfiltered
                // loader.
                if (!TextUtils.isEmpty(selection)) {
                    setActivityRefreshingState(true);
                    return new GAKCategoryListCursorLoader(getActivity(), mCategoryId, selection, idList);
                }
            }

            loader = new GAKCategoryListCursorLoader(getActivity(), mCategoryId);
        } else {
            loader = super.onCreateLoader(id, bundle);
        }

        return loader;
    }

    /**
     * Example: three ids give "?,?,?", so the selection is "category.id NOT IN (?,?,?)" and the
     * ids are bound as arguments rather than written into the SQL. An empty array returns null.
     */
    protected String makeSelectionArgsPlaceholders(String[] specialIdList) {
        final int idArgNumber = specialIdList.length;
        String selection = null;

        if (specialIdList.length < 1) {
            selection = null;
        } else {
            // The capacity of 2n-1 is the exact length of the placeholder list.
            StringBuilder selectionBuilder = new StringBuilder(idArgNumber * 2 - 1);
            selectionBuilder.append("?");
            for (int i = 1; i < idArgNumber; ++i) {
                selectionBuilder.append(",?");
            }

            selection = "category.id NOT IN (" + selectionBuilder.toString() + ")";
        }

        return selection;
    }

    /*               !!! IRecyclerAdapter !!!                                   */
    @Override
    public ViewHolderAbstract OnCreateViewHolderListener(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_category, parent, false);
        return new GAKCatergoryViewHolder(getActivity(), itemView, mAdapter, this);
    }

    @Override
    public void OnViewHolderClickListener(ViewHolderAbstract viewHolder, int position) {
        Cursor cursor = mAdapter.getCursor();
        // Ignores the tap when there is no cursor or the position is out of range.
        if(cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        // Column 0 holds the category id and column 2 its name in the loader's projection.
        int categoryId = cursor.getInt(0);
        String categoryName = cursor.getString(2);
        Media categoryMedia = ((GAKCatergoryViewHolder) viewHolder).getMedia();
        // The host activity must be a GAKHomeActivity for this cast.
        GAKHomeActivity activity = ((GAKHomeActivity) getActivity());
        activity.showFragment(GAKQuizReviseFragment.class, GAKQuizReviseFragment.buildBundle(categoryId, categoryName, categoryMedia), true);
        ContestType contestType = PreferencesUtils.getCurrentContestType(getActivity());
        // Tracking runs only when the GAK_analytic flag is set, and the view name is built from
        // the contest type name and the category name.
        if( getResources().getBoolean(R.bool.GAK_analytic) ) {
            ((GenericAKApplication) getActivity().getApplication()).analyticsTrackView( getString(R.string.appTrackingViewCategoryChoose, contestType.getName(), categoryName ));
        }
    }
}
