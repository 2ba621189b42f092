/*
 * A quiz row holder variant that changes only the never-started state. After the parent sets the
 * start label, it swaps the non-premium generated-quiz icon for a different token icon while
 * keeping the premium icon rule and the hidden score.
 */
package com.garrino.genericak.ui.viewHolder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.QuizRecyclerCursorAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerViewHolder;

public class GAKMiniQuizViewHolder extends GAKQuizViewHolder {
    public GAKMiniQuizViewHolder(Context context,
                                 final View rowQuizView,
                                 QuizRecyclerCursorAdapter adapter,
                                 Bundle bundle,
                                 IRecyclerViewHolder listener) {
        super(context, rowQuizView, adapter, bundle, listener);
    }

    @Override
    public void showHasNeverStarted() {
        // The parent call is still needed because it sets the start label. The icon and score
        // visibility it also sets are overwritten just below.
        super.showHasNeverStarted();
        if (mHasPremium || !mIsGeneratedQuiz) {
            mStateIv.setImageDrawable(getIconDrawable(R.drawable.icon_quiz_premium, true));
        } else {
            mStateIv.setImageDrawable(getIconDrawable(R.drawable.icon_quiz_token1, false));
        }
        mResultScore.setVisibility(View.INVISIBLE);
    }
}
