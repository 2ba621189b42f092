/*
 * Maps a list position to the view type used for that row.
 */
package com.cyvivik.feedget.learning.ui.adapter.interfaces;

public interface IRecyclerViewType {

    int getViewType(int position);
}
