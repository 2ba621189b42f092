/*
 * Binds one quiz row of a cursor-backed list. bindData sets the title and chooses one of three
 * states (never started, in progress or finished) from two cursor columns, and each state sets the
 * row's state icon. Logical column ids become cursor positions through getIndexForColumn, which
 * reads the adapter's list mode and generated-quiz flag. Icons are loaded as vector drawables when
 * possible and may be tinted with the theme's primary color. Subclasses supply the token icon, the
 * finished-state display and the theme behavior.
 */
package com.garrino.genericak.ui.quizListing;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.garrino.genericak.ui.quizListing.adapters.OLDGAKBaseQuizCursorAdapter;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.cyvivik.feedget.learning.ui.QuizListActivity;
import com.telly.mrvector.MrVector;

public abstract class OLDBaseQuizItemViewHolder {
    protected final Context mContext;
    protected final OLDGAKBaseQuizCursorAdapter mAdapter;
    protected final View mItemView;

    protected TextView mName;
    protected ImageView mStateIv;

    /**
     * Built once per holder from the theme's primary color and shared by every tinted drawable
     * this holder loads.
     */
    private final PorterDuffColorFilter appPrimaryColorFilter;

    /**
     * Logical ids passed to getIndexForColumn, not cursor positions themselves.
     */
    protected static final int COLUMN_NAME = 0;
    protected static final int COLUMN_TYPE = 1;
    protected static final int COLUMN_USER_QUIZ = 2;
    protected static final int COLUMN_END_QUIZ = 3;
    protected static final int COLUMN_BEST_MARK = 4;
    protected static final int COLUMN_TOTAL_MARK = 5;
    protected static final int COLUMN_PASS_MARK = 6;
    protected static final int COLUMN_NB_QUESTION = 7;

    public OLDBaseQuizItemViewHolder(OLDGAKBaseQuizCursorAdapter adapter, View rowCategoryView) {
        mContext = rowCategoryView.getContext();
        mAdapter = adapter;
        mItemView = rowCategoryView;

        mName = (TextView) rowCategoryView.findViewById(R.id.row_title_tv);
        mStateIv = (ImageView) rowCategoryView.findViewById(R.id.row_quiz_state_iv);

        appPrimaryColorFilter = new PorterDuffColorFilter(GAK_ResourcesHelper.GAKColorPrimary(mContext.getTheme()), PorterDuff.Mode.SRC_IN);
    }

    public void bindData(Cursor cursor) {

        mName.setText(cursor.getString(getIndexForColumn(COLUMN_NAME)));

        // Both tests require a value strictly greater than zero, so 0 or a negative value means
        // not started or not finished. For example, user quiz 5 with end 0 shows the in-progress
        // icon.
        int quizUserId = cursor.getInt(getIndexForColumn(COLUMN_USER_QUIZ));
        if (quizUserId > 0) { // Déjà commencé
            long endForm = cursor.getLong(getIndexForColumn(COLUMN_END_QUIZ));
            if (endForm > 0) { // Déjà terminé
                showWithResult(cursor);
            } else {
                showInProgress(cursor);
            }
        } else {
            showHasNeverStarted();
        }
    }

    public abstract void updateForTheme();

    public void showHasNeverStarted() {
       if(shouldShowPremiumIcon())
           mStateIv.setImageDrawable(loadDrawable(R.drawable.icon_quiz_premium, true));
       else
           mStateIv.setImageDrawable(loadDrawable(getTokenImageResId(), false));
    }

    /**
     * The token icon is shown only for a generated quiz when the adapter reports no premium; every
     * non-generated quiz gets the premium icon.
     */
    private boolean shouldShowPremiumIcon(){
        return (mAdapter.isHasPremium() || !mAdapter.isGeneratedQuiz());
    }

    /**
     * Does nothing here, so mStateIv is left untouched for a finished quiz unless a subclass
     * overrides this method.
     */
    @SuppressWarnings("UnusedParameters")
    public void showWithResult(Cursor cursor){

    }

    public void showInProgress(Cursor cursor) {
        mStateIv.setImageDrawable(loadDrawable(R.drawable.icon_quiz_inprogress, true));
    }

    protected abstract int getTokenImageResId();

    /**
     * MrVector.inflate is tried first, and any exception falls back to Resources.getDrawable for
     * the same id. When tint is set, SRC_IN keeps the drawable's shape and alpha but paints it in
     * the primary color.
     */
    Drawable loadDrawable(int imgId, boolean tint){
        Drawable imgDrawable;

        try{
            imgDrawable = MrVector.inflate(mContext.getResources(), imgId);
        }catch (Exception ex){
            imgDrawable = mContext.getResources().getDrawable(imgId);
        }

        if(tint){
            imgDrawable.setColorFilter(appPrimaryColorFilter);
        }
        return imgDrawable;
    }

    /**
     * Unknown ids map to -1, which is not a valid cursor column. Example: COLUMN_END_QUIZ resolves
     * to position 6 in lesson mode and in every other mode.
     */
    public int getIndexForColumn(int columnId) {
        int quizTypeFromTab = mAdapter.getQuizListMode();
        boolean genererateQuiz = mAdapter.isGeneratedQuiz();
        int index;

        switch (columnId) {

            case COLUMN_NAME:
                index = 1;
                break;

            case COLUMN_TYPE:
                index = quizTypeFromTab == QuizListActivity.MODE_LESSON ? 3 : genererateQuiz ? 3 : 3; // Ces 3 lignes étant semblables, la condition est inutile.
                break;

            case COLUMN_USER_QUIZ:
                index = quizTypeFromTab == QuizListActivity.MODE_LESSON ? 12 : genererateQuiz ? 12 : 12;
                break;

            case COLUMN_END_QUIZ:
                index = quizTypeFromTab == QuizListActivity.MODE_LESSON ? 6 : 6;
                break;

            case COLUMN_BEST_MARK:
                index = quizTypeFromTab == QuizListActivity.MODE_LESSON ? 10 : genererateQuiz ? 10 : 10;
                break;

            case COLUMN_TOTAL_MARK:
                index = quizTypeFromTab == QuizListActivity.MODE_LESSON ? 11 : genererateQuiz ? 11 : 11;
                break;

            case COLUMN_PASS_MARK:
                index = quizTypeFromTab == QuizListActivity.MODE_LESSON ? 2 : 2;
                break;

            case COLUMN_NB_QUESTION:
                index = quizTypeFromTab == QuizListActivity.MODE_LESSON ? 4 : 4;
                break;

            default:
                index = -1;
        }

        return index;
    }
}
