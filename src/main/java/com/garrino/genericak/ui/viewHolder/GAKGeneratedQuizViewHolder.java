/*
 * A quiz row view holder that picks a state icon and score text from the cursor row. setData first
 * lets the parent bind the shared fields, then branches on two cursor values: never started,
 * started but unfinished, or finished with a score. Icons are inflated as vectors and tinted with
 * the filter set through setTintColor, and the plain drawable is used if inflation throws. The
 * show methods are the points that subclasses override to add their own text.
 */
package com.garrino.genericak.ui.viewHolder;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.QuizRecyclerCursorAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.QuizViewHolder;
import com.telly.mrvector.MrVector;

public class GAKGeneratedQuizViewHolder extends QuizViewHolder {
    public static final String BUNDLE_PREMIUM_QUIZ = "com.garrino.genericak.BUNDLE_PREMIUM_QUIZ";
    protected TextView mResultScore;
    protected ImageView mStateIv;
    protected Context mContext;
    protected boolean mHasPremium;
    protected PorterDuffColorFilter mIvColorFilter;

    public GAKGeneratedQuizViewHolder(Context ctx,
                                      final View rowQuizView,
                                      QuizRecyclerCursorAdapter adapter,
                                      Bundle bundle,
                                      IRecyclerViewHolder listener) {
        super(rowQuizView, adapter, bundle, listener);
        this.mContext = ctx;
        mResultScore = (TextView) rowQuizView.findViewById(R.id.resultScore);
        mStateIv = (ImageView) rowQuizView.findViewById(R.id.row_quiz_state_iv);
    }

    @Override
    protected void setDataFromBundle(Bundle bundle) {
        super.setDataFromBundle(bundle);
        // A missing key gives false, so rows whose bundle lacks the flag are treated as not
        // premium.
        mHasPremium = bundle.getBoolean(BUNDLE_PREMIUM_QUIZ, false);
    }

    @Override
    public void setData(Cursor cursor) {
        super.setData(cursor);

        int quizUserId = cursor.getInt(12);

        // A quizUserId above zero means the user has an attempt for this quiz. Zero or less means
        // the quiz was never started.
        if ( quizUserId > 0) {
            long quizUserEnd = cursor.getLong(6);
            // A positive end value marks the attempt as finished. Zero or less means it is still
            // in progress.
            if( quizUserEnd > 0 ){
                showWithResult(cursor);
            }else{
                showInProgress();
            }
        } else {
            showHasNeverStarted();
        }
    }

    public void showInProgress() {
        mStateIv.setImageDrawable(getIconDrawable(R.drawable.icon_quiz_inprogress, true));
        // INVISIBLE rather than GONE keeps the score's space, so the row layout does not shift
        // between states.
        mResultScore.setVisibility(View.INVISIBLE);
    }

    public void showHasNeverStarted() {
        // Premium users and non-generated quizzes get the tinted premium icon. Only generated
        // quizzes for non-premium users show the untinted token icon.
        if (mHasPremium || !mIsGeneratedQuiz) {
            mStateIv.setImageDrawable(getIconDrawable(R.drawable.icon_quiz_premium, true));
        } else {
            mStateIv.setImageDrawable(getIconDrawable(R.drawable.icon_quiz_token3, false));
        }

        mResultScore.setVisibility(View.INVISIBLE);
    }

    public void showWithResult(Cursor cursor) {
        mStateIv.setImageDrawable(getIconDrawable(R.drawable.icon_quiz_result, true));
        mResultScore.setText(getResultMessage(cursor));
        mResultScore.setVisibility(View.VISIBLE);
    }

    private Spannable getResultMessage(Cursor cursor) {
        float quizTotalMark = cursor.getFloat(11);
        float quizBestMark = cursor.getFloat(10);
        // Marks are truncated to int before formatting, so a best mark of 7.8 out of 10.0 is shown
        // as 7 and 10.
        String scoreStr = mContext.getString(R.string.text_tv_rate, (int) quizBestMark, (int) quizTotalMark);
        Spannable sbr = new SpannableString(scoreStr);
        // The text before the first slash, which is the best mark, is drawn at twice the normal
        // size. This needs the formatted string to contain a slash.
        sbr.setSpan(new RelativeSizeSpan(2f), 0, scoreStr.indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
        return sbr;
    }

    public void setTintColor(PorterDuffColorFilter ivColorFilter) {
        // Must be set before binding for the tint to apply to the icons drawn during that bind.
        this.mIvColorFilter = ivColorFilter;
    }

    protected Drawable getIconDrawable(int itemId, boolean shouldBeColored) {
        Resources resources = mContext.getResources();
        Drawable result;
        try {
            result = MrVector.inflate(resources, itemId);
            if (shouldBeColored) {
                // If no tint has been set, the filter is null, and setColorFilter(null) clears any
                // color filter.
                result.setColorFilter(mIvColorFilter);
            }
        } catch (Exception e) {
            // Any exception while inflating or tinting falls back to the plain drawable, which is
            // returned untinted.
            result = ContextCompat.getDrawable(mContext, itemId);
        }
        return result;
    }
}
