/*
 * Shows trophies from a cursor in a grid built by hand: each list row is a horizontal layout of
 * itemsPerRow TrophyViews. getView maps a row and slot to a cursor position, reads id, name,
 * unlocked or locked image and the achieved flag from fixed column indexes, and hides slots past
 * the last trophy. Each trophy's click comes back through onItemTrophyClick, which forwards it to
 * the listener given in setOnItemClickListener.
 */
package com.garrino.genericak.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garrino.genericak.ui.widgets.TrophyView;

/**
 * Lays the trophy cursor out as rows of itemsPerRow TrophyViews. A click on a trophy reaches the
 * listener with the trophy's cursor position and its id.
 */
public class MultiItemRowTrophyAdapter extends BaseAdapter implements TrophyView.OnItemTrophyClickListener {

	protected final Context mContext;
	protected final int mItemsPerRow;
	protected final int mSpacing;
	protected Cursor mCursor;
	private AdapterView.OnItemClickListener mListener;

	public MultiItemRowTrophyAdapter(Context context, int itemsPerRow, int spacing) {
		mContext = context;
		// Clamped to at least 1 so that getCount never divides by zero.
		mItemsPerRow = Math.max(1, itemsPerRow);
		mSpacing = spacing;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
	}

	public Cursor swapCursor(Cursor cursor) {
		Cursor old = mCursor;
		mCursor = cursor;
		notifyDataSetChanged();
		return old;
	}

	@Override
	public int getCount() {
		// Rounded up, so a partial last row still counts: 7 trophies at 3 per row give (7 + 2) / 3
		// = 3 rows.
		return mCursor == null ? 0 : (mCursor.getCount() + mItemsPerRow - 1) / mItemsPerRow;
	}

	@Override
	public Object getItem(int row) {
		// Items are rows, so the row index itself serves as item and id.
		return row;
	}

	@Override
	public long getItemId(int row) {
		return row;
	}

	/**
	 * 1 when the trophy at this cursor position is achieved.
	 */
	public int getItemIsAchieved(int position) {
		// A null cursor or a position past the end gives 0.
		return mCursor != null && mCursor.moveToPosition(position) ? mCursor.getInt(4) : 0;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		// A recycled row is assumed to be one built here, with mItemsPerRow TrophyView children.
		LinearLayout rowView = (LinearLayout) convertView;
		if (rowView == null) {
			rowView = new LinearLayout(mContext);
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			// Half spacing as padding plus half as each trophy's margin gives a full spacing at
			// the edges and between trophies: with spacing 8, 4 + 4 = 8 either way.
			rowView.setPadding(mSpacing / 2, mSpacing / 2, mSpacing / 2, mSpacing / 2);
			for (int i = 0; i < mItemsPerRow; i++) {
				TrophyView trophyView = new TrophyView(mContext);
				trophyView.setOnItemTrophyClickListener(this);
				// Zero width with weight 1 splits the row equally among its slots.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
				lp.setMargins(mSpacing / 2, 0, mSpacing / 2, 0);
				rowView.addView(trophyView, lp);
			}
		}
		for (int i = 0; i < mItemsPerRow; i++) {
			TrophyView trophyView = (TrophyView) rowView.getChildAt(i);
			// Row 2 with 3 per row and slot 1 reads cursor position 2 * 3 + 1 = 7.
			int position = row * mItemsPerRow + i;
			if (mCursor.moveToPosition(position)) {
				// Image name: unlocked (column 2) when achieved, else locked (column 3).
				int isAchieved = mCursor.getInt(4);
				trophyView.setContent(mCursor.getInt(0), mCursor.getString(1), isAchieved == 1 ? mCursor.getString(2) : mCursor.getString(3), isAchieved);
				// The position is kept on the view because onItemTrophyClick only gets the view
				// and the trophy id.
				trophyView.setTag(position);
				trophyView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the empty slot's width, so a short last row
				// lines up with the full rows.
				trophyView.setVisibility(View.INVISIBLE);
			}
		}
		return rowView;
	}

	@Override
	public void onItemTrophyClick(View view, int id) {
		if (mListener != null) {
			// There is no AdapterView here, so the parent argument is null; position comes from
			// the tag and id is the trophy id.
			mListener.onItemClick(null, view, (Integer) view.getTag(), id);
		}
	}
}
