/*
 * Feeds a list field's values to a spinner. getCount and getItem read the list passed to setData.
 * getView and getDropDownView share bindLabel and differ only in the platform layout they inflate.
 * Each row shows the value's label, and the item id is simply the position.
 */
package com.cyvivik.feedget.aklead.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvivik.feedget.aklead.models.LeadListValue;

import java.util.ArrayList;

/**
 * Shows the labels of a list field's values in its spinner.
 */
public class SpinnerFieldAdapter extends BaseAdapter {

	protected final LayoutInflater mInflater;
	protected ArrayList<LeadListValue> mData;

	public SpinnerFieldAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
	}

	/** Keeps the very list given: getData returns the same instance */
	public void setData(ArrayList<LeadListValue> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public ArrayList<LeadListValue> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		// Before setData is called, or when it is given null, the spinner is empty.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position gives null instead of throwing, and bindLabel then shows no
		// text.
		return mData == null || position < 0 || position >= mData.size() ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindLabel(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindLabel(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bindLabel(int position, View convertView, ViewGroup parent, int layout) {
		// A recycled view is reused as it is, so the inflated layout must have a TextView as its
		// root, which both platform spinner layouts do.
		TextView view = (TextView) (convertView != null ? convertView : mInflater.inflate(layout, parent, false));
		LeadListValue value = (LeadListValue) getItem(position);
		view.setText(value != null ? value.getValue() : null);
		return view;
	}
}
