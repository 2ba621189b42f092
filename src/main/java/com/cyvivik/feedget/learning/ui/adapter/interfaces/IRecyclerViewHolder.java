/*
 * Callback told which row holder was clicked and at which data position.
 */
package com.cyvivik.feedget.learning.ui.adapter.interfaces;

import com.cyvivik.feedget.learning.ui.viewHolder.ViewHolderAbstract;

public interface IRecyclerViewHolder {
    void OnViewHolderClickListener(ViewHolderAbstract viewHolder, int position);
}
