/*
 * Plain list variant of the quiz row. A finished quiz is drawn with the same icon as a
 * never-started one, theme updates do nothing, and the token icon is icon_quiz_token3, loaded
 * untinted.
 */
package com.garrino.genericak.ui.quizListing;

import android.database.Cursor;
import android.view.View;

import com.garrino.genericak.R;
import com.garrino.genericak.ui.quizListing.adapters.OLDGAKBaseQuizCursorAdapter;

public class OLDListQuizItemViewHolder extends OLDBaseQuizItemViewHolder{
    public OLDListQuizItemViewHolder(OLDGAKBaseQuizCursorAdapter adapter, View rowCategoryView) {
        super(adapter, rowCategoryView);
    }

    @Override
    public void updateForTheme() {
    }

    @Override
    public void showWithResult(@SuppressWarnings("UnusedParameters") Cursor cursor){
        super.showHasNeverStarted();
    }

    @Override
    protected int getTokenImageResId(){
        return R.drawable.icon_quiz_token3;
    }
}
