/*
 * Pages trophies through a ViewPager and fits several per screen by giving each page a fraction of
 * the width. The cursor is set with swapCursor, which notifies only when a different cursor
 * arrives. Because getItemPosition returns POSITION_NONE, that notification makes the pager
 * rebuild every page. instantiateItem reads one row per page into a new TrophyView, and trophy
 * clicks are mapped back to a row position by scanning the cursor for the id.
 */
package com.garrino.genericak.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garrino.genericak.ui.widgets.TrophyView;

public class TrophyPagerCursorAdapter extends PagerAdapter implements TrophyView.OnItemTrophyClickListener {

	private static final String TAG = TrophyPagerCursorAdapter.class.getSimpleName();
	private static final boolean DEBUG_MODE = false;

	protected final LayoutInflater mInflater;
	protected final Context mContext;

	private final int mTrophiesPerScreen;

	private Cursor mCursor;
	
	AdapterView.OnItemClickListener mListener;

	public TrophyPagerCursorAdapter(Context context, int trophyPerScreen) {
		super();

		mContext = context;
		mInflater = LayoutInflater.from(context);
		mTrophiesPerScreen = trophyPerScreen;
	}

	public void swapCursor(Cursor c) {
		if (mCursor != c) {
			mCursor = c;
			notifyDataSetChanged();
		}
	}

	public Cursor getCursor() {
		return mCursor;
	}

	@Override
	public int getCount() {
		// moveToFirst fails on an empty cursor, so an empty or missing cursor gives zero pages;
		// the call also moves the cursor to its first row.
		return mCursor != null && mCursor.moveToFirst() ? mCursor.getCount() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TrophyView v = new TrophyView(mContext);
		v.setOnItemTrophyClickListener(this);
		
		// The resource passed is the one from column 2, together with the achieved flag from
		// column 4.
		if(mCursor.getCount() > position && mCursor.moveToPosition(position)) {
			int id = mCursor.getInt(0);
			String name = mCursor.getString(1);
			String resIdUnlocked = mCursor.getString(2);
			int isAchivied = mCursor.getInt(4);
			
			v.setContent(id, name, resIdUnlocked, isAchivied);
			v.setTag(mCursor.getPosition());
		}
		// The view is inserted at index 0 of the container and returned as the page key, which
		// isViewFromObject compares by identity.
		container.addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		mListener = l;
	}

	@Override
	public void onItemTrophyClick(View v, int id) {
		if (mListener != null) {
			mListener.onItemClick(null, v, getItemPositionFromId(id), id);
		}
	}

	public int getItemPositionFromId(int trophyId) {
		int position = AdapterView.INVALID_POSITION;

		int index = 0;
		if (mCursor != null && mCursor.moveToFirst()) {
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
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public float getPageWidth(int position) {
		// With 4 trophies per screen, each page takes 0.25 of the pager width.
		return (float) 1 / (float) mTrophiesPerScreen;
	}
	
	public int getItemIsAchieved(int position) {
		return mCursor != null && mCursor
				.moveToPosition(position) ? mCursor
						.getInt(4) : 0;
	}
}
