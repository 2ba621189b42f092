/*
 * Builds row holders for a cursor-backed quiz RecyclerView; the base adapter moves the cursor and
 * hands each row to its holder. An optional factory is asked first for each holder, and when it is
 * absent or returns null a QuizViewHolder on the title layout is made with this adapter, the
 * holder bundle and the click listener.
 */
package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.QuizViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.ViewHolderAbstract;

/**
 * Quiz rows; the holder comes from the factory, or is a plain name row when it gives none. The
 * holder bundle tells the rows whether the quizzes are generated and the list mode.
 */
public class QuizRecyclerCursorAdapter extends RecyclerViewCursorAdapter {

    protected final IRecyclerViewHolder mClickListener;
    protected final IRecyclerAdapter mHolderFactory;
    protected final Bundle mHolderArgs;

    public QuizRecyclerCursorAdapter(Context context, Cursor cursor, IRecyclerViewHolder clickListener, IRecyclerAdapter holderFactory, Bundle holderArgs) {
        super(context, cursor);
        mClickListener = clickListener;
        mHolderFactory = holderFactory;
        // A null bundle becomes an empty one so default holders always get a bundle; the same
        // instance is shared by all of them.
        mHolderArgs = holderArgs != null ? holderArgs : new Bundle();
    }

    @Override
    public ViewHolderAbstract onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolderAbstract holder = null;
        if (mHolderFactory != null) {
            // Only the factory receives viewType.
            holder = mHolderFactory.OnCreateViewHolderListener(inflater, parent, viewType);
        }
        if (holder == null) {
            holder = new QuizViewHolder(inflater.inflate(R.layout.row_title, parent, false), this, mHolderArgs, mClickListener);
        }
        return holder;
    }
}
