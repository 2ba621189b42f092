/*
 * A cursor-backed list adapter base that inflates each row from a layout chosen by a subclass and
 * hands per-row binding to a view holder that the subclass also supplies. newView inflates
 * getLayoutId() and stores the holder from getHolder as the row's tag. bindView later reads that
 * tag and passes it the cursor, so every row it binds must have come from newView. Each holder
 * receives this adapter and can read the list mode, the premium and generated flags, and the
 * optional media through the getters.
 */
package com.garrino.genericak.ui.quizListing.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.ui.quizListing.OLDBaseQuizItemViewHolder;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.ui.adapter.QuizListCursorAdapter;

public abstract class OLDGAKBaseQuizCursorAdapter extends QuizListCursorAdapter {
   private static final String TAG = OLDGAKBaseQuizCursorAdapter.class.getSimpleName();
   protected static final boolean DEBUG_MODE = false;
   protected final LayoutInflater mInflater;
   protected boolean mHasPremium;

   protected int itemBackgroundResId;
   private Media media;

   public OLDGAKBaseQuizCursorAdapter(Context context, boolean isGeneratedQuiz, int mode, boolean hasPremium, Media media) {
      // Chains to the four-argument constructor first, so the inflater and premium flag are set
      // before the media. Media stays null when that constructor is called directly.
      this(context, isGeneratedQuiz, mode, hasPremium);
      this.media = media;
   }

   public OLDGAKBaseQuizCursorAdapter(Context context, boolean isGeneratedQuiz, int mode, boolean hasPremium) {
      super(context, isGeneratedQuiz, mode);
      mInflater = LayoutInflater.from(context);
      this.mHasPremium = hasPremium;
   }

   protected abstract OLDBaseQuizItemViewHolder getHolder(OLDGAKBaseQuizCursorAdapter adapter, final View rowQuizView);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the row itself. The parent is still
        // passed so the row's layout params resolve against it.
        View rowCategoryView = (View) mInflater.inflate(getLayoutId(), parent, false);
        rowCategoryView.setTag(getHolder(this, rowCategoryView));
        return rowCategoryView;
    }

   @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        OLDBaseQuizItemViewHolder viewHolder = (OLDBaseQuizItemViewHolder) view.getTag();
        viewHolder.bindData(cursor);
    }

   public abstract int getLayoutId();

   public int getQuizListMode() {
      return mQuizListMode;
   }

   public Media getMedia(){
      return media;
   }

   public boolean isHasPremium() {
      return mHasPremium;
   }

   public boolean isGeneratedQuiz() {
      return mIsGeneratedQuiz;
   }
}
