/*
 * A concrete list adapter that builds quiz rows from the item_quiz layout and binds each one
 * through a list view holder. It uses the four-argument base constructor, so getMedia returns
 * null.
 */
package com.garrino.genericak.ui.quizListing.adapters;

import android.content.Context;
import android.view.View;

import com.garrino.genericak.R;
import com.garrino.genericak.ui.quizListing.OLDBaseQuizItemViewHolder;
import com.garrino.genericak.ui.quizListing.OLDListQuizItemViewHolder;

public class OLDGAKQuizListCursorAdapter extends OLDGAKBaseQuizCursorAdapter {

    public OLDGAKQuizListCursorAdapter(Context context, boolean isGeneratedQuiz,  int mode, boolean hasPremium) {
        super(context, isGeneratedQuiz , mode, hasPremium);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_quiz;
    }

    @Override
    protected OLDBaseQuizItemViewHolder getHolder(OLDGAKBaseQuizCursorAdapter adapter, final View rowQuizView) {
        // A fresh holder is created for each inflated row, and the base adapter keeps it as that
        // row's tag.
        return new OLDListQuizItemViewHolder(adapter, rowQuizView);
    }
}
