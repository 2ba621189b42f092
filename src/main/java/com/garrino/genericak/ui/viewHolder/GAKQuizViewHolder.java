/*
 * A quiz row holder that adds a status label to each of the three row states: start, continue or
 * restart. Each label is set after the parent has drawn the icon and score for that state.
 */
package com.garrino.genericak.ui.viewHolder;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.QuizRecyclerCursorAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerViewHolder;

public class GAKQuizViewHolder extends GAKGeneratedQuizViewHolder {
    private TextView startStatus;

    public GAKQuizViewHolder(Context ctx,
                                   final View rowQuizView,
                                   QuizRecyclerCursorAdapter adapter,
                                   Bundle bundle,
                                   IRecyclerViewHolder listener) {
        super(ctx, rowQuizView, adapter, bundle, listener);

        // Looked up once per holder. Every row layout used with this class must contain this id
        // for the show methods to set the label.
        startStatus = (TextView) rowQuizView.findViewById(R.id.startStatus);
    }

    @Override
    public void showInProgress() {
        super.showInProgress();
        startStatus.setText(R.string.continueButton);
    }

    @Override
    public void showHasNeverStarted() {
        super.showHasNeverStarted();
        startStatus.setText(R.string.startButton);

    }

    @Override
    public void showWithResult(Cursor cursor) {
        super.showWithResult(cursor);
        startStatus.setText(R.string.restartButton);
    }
}
