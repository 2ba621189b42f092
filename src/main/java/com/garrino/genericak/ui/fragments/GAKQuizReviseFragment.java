/*
 * Shows the category's quizzes in a two-column vertical grid and sets the app background image on
 * the root view after the base binding.
 */
package com.garrino.genericak.ui.fragments;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrino.genericak.ui.activities.GAKActivityHelper;

public class GAKQuizReviseFragment extends GAKQuizRecyclerFragment {
    @Override
    protected void bindView(View view) {
        super.bindView(view);
        GAKActivityHelper.setBackgroundImage(view);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
    }
}
