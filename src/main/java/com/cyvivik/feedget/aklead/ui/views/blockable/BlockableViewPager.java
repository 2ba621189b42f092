package com.cyvivik.feedget.aklead.ui.views.blockable;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose user can't swipe past its current max page (the last step reached).
 */
public class BlockableViewPager extends ViewPager {

	protected int mCurrentMaxPage = 0;
	private float mDownX;

	public BlockableViewPager(Context context) {
		super(context);
	}

	public BlockableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentMaxPage(int maxPage) {
		mCurrentMaxPage = maxPage;
	}

	public int getCurrentMaxPage() {
		return mCurrentMaxPage;
	}

	/** True while the gesture pulls towards a page beyond the max page */
	private boolean isBlocked(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			return false;
		}
		return getCurrentItem() >= mCurrentMaxPage && ev.getX() < mDownX;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !isBlocked(ev) && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isBlocked(ev) || super.onTouchEvent(ev);
	}
}
