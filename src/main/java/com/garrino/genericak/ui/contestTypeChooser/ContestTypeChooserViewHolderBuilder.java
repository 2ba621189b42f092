/*
 * Inflates a contest type chooser row and wraps it in a view holder, letting the hosting Context
 * override both when it implements ContestTypeChooserItemCustomization. build inflates the layout
 * chosen by getItemLayout, picks the holder through getViewHolder, then gives the holder the
 * parent's context so it can inflate icons.
 */
package com.garrino.genericak.ui.contestTypeChooser;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.garrino.genericak.R;

/**
 * Class allowing the creation of {@link ContestTypeChooserViewHolder}
 */
class ContestTypeChooserViewHolderBuilder {

    private final Context context;
    private final RecyclerView parent;

    public ContestTypeChooserViewHolderBuilder (RecyclerView parent) {
        this.context = parent.getContext();
        this.parent = parent;
    }

    public ContestTypeChooserViewHolder build() {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params without adding it; the RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(getItemLayout(context), parent, false);

        ContestTypeChooserViewHolder result = getViewHolder(view);
        result.setContext(context);

        return result;
    }

    private ContestTypeChooserViewHolder getViewHolder(View view) {
        ContestTypeChooserViewHolder holder;
        // A customizing context that returns null still gets the default holder, while the layout
        // it chose is kept.
        if (viewIsCustomizable()) {
            holder = ((ContestTypeChooserItemCustomization) context).onGetContestTypeConfigItemViewHolder(view);
            if (holder != null) {
                return holder;
            }
        }

        holder = new ContestTypeChooserViewHolder(view);
        return holder;
    }

    private int getItemLayout(Context context) {
        return viewIsCustomizable()
                ? ((ContestTypeChooserItemCustomization)context).onGetContestTypeChooserItemResId()
                : R.layout.item_contest_type_chooser;
    }

    /**
     * Customization is decided by the type of the RecyclerView's context, checked again on each
     * call.
     */
    private boolean viewIsCustomizable() {
        return context instanceof ContestTypeChooserItemCustomization;
    }
}
