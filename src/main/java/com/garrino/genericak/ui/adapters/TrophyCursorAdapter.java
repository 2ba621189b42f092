/*
 * Shows one TrophyView per cursor row and turns trophy clicks into AdapterView item clicks. Column
 * 0 holds the id, 1 the name, 2 and 3 the unlocked and locked resource strings, and 4 the achieved
 * flag. Each created view reports clicks back to this adapter. The adapter looks up the row of the
 * clicked id and forwards it to the registered listener with a null parent.
 */
package com.garrino.genericak.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garrino.genericak.ui.widgets.TrophyView;

public class TrophyCursorAdapter extends CursorAdapter implements TrophyView.OnItemTrophyClickListener {

	private static final String TAG = TrophyCursorAdapter.class.getSimpleName();
	private static final boolean DEBUG_MODE = false;

	protected final LayoutInflater mInflater;
	AdapterView.OnItemClickListener mListener;

	public TrophyCursorAdapter(Context context) {
		this(context, null);
	}

	public TrophyCursorAdapter(Context context, Cursor c) {
		super(context, c, 0);
		mInflater = LayoutInflater.from(context);
	}

	public void setOnItemClickListenenr(AdapterView.OnItemClickListener l) {
		mListener = l;
	}

	@Override
	public long getItemId(int position) {
		// Column 0 is the id; the result is 0 when the data is invalid or the position cannot be
		// reached.
		return mDataValid && mCursor != null && mCursor.moveToPosition(position) ? mCursor
				.getLong(0) : 0;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		TrophyView v = new TrophyView(mContext);
		v.setOnItemTrophyClickListener(this);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int id = cursor.getInt(0);
		String name = cursor.getString(1);
		String resIdUnlocked = cursor.getString(2);
		String resIdLocked = cursor.getString(3);
		int isAchivied = cursor.getInt(4);
		
		// Only a flag of exactly 1 selects the unlocked resource; any other value uses the locked
		// one.
		String resId = isAchivied == 1 ? resIdUnlocked : resIdLocked;

		
		TrophyView v = (TrophyView) view;

		v.setContent(id, name, resId, isAchivied);
		v.setTag(cursor.getPosition());
	}

	@Override
	public void onItemTrophyClick(View v, int id) {
		if (mListener != null) {
			mListener.onItemClick(null, v, getItemPositionFromId(id), id);
		}
	}

	public int getItemPositionFromId(int trophyId) {
		int position = AdapterView.INVALID_POSITION;

		// The scan moves the shared cursor, and an id that is not found yields 0, the same result
		// as the first row.
		if (mDataValid && mCursor != null && mCursor.moveToFirst()) {
			int index = 0;
			do {
				int id = mCursor.getInt(0);
				if (trophyId == id) {
					position = index;
					break;
				}
				index++;
			} while (mCursor.moveToNext());

		}

		return position != AdapterView.INVALID_POSITION ? position : 0;
	}
	
	public int getItemIsAchieved(int position) {
		return mDataValid && mCursor != null && mCursor
				.moveToPosition(position) ? mCursor
						.getInt(4) : 0;
	}
}
