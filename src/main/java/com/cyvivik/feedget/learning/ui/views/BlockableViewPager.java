package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off, or limited to the pages up to a maximum page.
 * setCurrentItem from code is never limited.
 */
public class BlockableViewPager extends ViewPager {

    protected boolean mIsPagingEnabled = true;
    protected int mCurrentMaxPage = Integer.MAX_VALUE;
    private float mDownX;

    public BlockableViewPager(Context context) {
        super(context);
    }

    public BlockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The user can swipe up to this page, not beyond it.
     */
    public void setCurrentMaxPage(int currentMaxPage) {
        mCurrentMaxPage = currentMaxPage;
    }

    public void setIsPagingEnabled(boolean isPagingEnabled) {
        mIsPagingEnabled = isPagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mIsPagingEnabled || isSwipeBeyondMaxPage(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsPagingEnabled) {
            return false;
        }
        if (isSwipeBeyondMaxPage(ev)) {
            // swallowed: the pager stays on the max page
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * True for a move towards the next page while the current page is the max page.
     */
    private boolean isSwipeBeyondMaxPage(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                return false;
            case MotionEvent.ACTION_MOVE:
                return getCurrentItem() >= mCurrentMaxPage && ev.getX() < mDownX;
            default:
                return false;
        }
    }
}
