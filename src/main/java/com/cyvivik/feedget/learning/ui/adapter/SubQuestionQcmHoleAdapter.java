/*
 * Lists the answer strings for one hole as simple text rows; swapAdapter replaces the list and
 * refreshes the rows.
 */
package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The choices of one hole, one text row each.
 */
public class SubQuestionQcmHoleAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected ArrayList<String> mAnswers;

    public SubQuestionQcmHoleAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void swapAdapter(ArrayList<String> answers) {
        mAnswers = answers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAnswers != null ? mAnswers.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // Returns null instead of throwing for a null list or an out-of-range position.
        return mAnswers != null && position >= 0 && position < mAnswers.size() ? mAnswers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same string gets a different id if it moves in a new
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the root of android.R.layout.simple_list_item_1 is a TextView,
        // and recycled views come from the same layout.
        TextView view = (TextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getItem(position));
        return view;
    }
}
