/*
 * Declares a factory callback that builds a ViewHolderAbstract row from an inflater, a parent
 * group and a view type.
 */
package com.cyvivik.feedget.learning.ui.adapter.interfaces;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.ui.viewHolder.ViewHolderAbstract;

public interface IRecyclerAdapter {

    ViewHolderAbstract OnCreateViewHolderListener(LayoutInflater inflater, ViewGroup viewGroup, int viewType);

}
