package com.cyvivik.feedget.aklead.ui.views.blockable;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.TabPageIndicator;

/**
 * The step tabs of a {@link BlockableViewPager}: the max page set here is the last page the
 * user may swipe to.
 */
public class BlockableTabPageIndicator extends TabPageIndicator {

	protected BlockableViewPager mBlockableViewPager;

	public BlockableTabPageIndicator(Context context) {
		super(context);
	}

	public BlockableTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBlockableViewPager(BlockableViewPager viewPager) {
		mBlockableViewPager = viewPager;
		setViewPager(viewPager);
	}

	public void setCurrentMaxPage(int maxPage) {
		if (mBlockableViewPager != null) {
			mBlockableViewPager.setCurrentMaxPage(maxPage);
		}
	}
}
