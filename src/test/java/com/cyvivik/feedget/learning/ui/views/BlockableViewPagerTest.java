/*
 * Drives a BlockableViewPager over a three-page adapter with synthetic touch swipes and checks
 * which page it lands on. setUp attaches the pager to an activity and lays it out at 480 by 800
 * pixels, so a swipe has a real page width to be measured against. Each test sets a limit, swipes
 * with swipeToNext and reads getCurrentItem. The tests expect a swipe to stop at the page given to
 * setCurrentMaxPage, setCurrentItem to go past that page, and no swipe to move the pager once
 * paging is disabled.
 */
package com.cyvivik.feedget.learning.ui.views;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quiz pager: the user swipes only up to the question being answered, or not at all. */
@RunWith(RobolectricTestRunner.class)
public class BlockableViewPagerTest {

    private BlockableViewPager mPager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mPager = new BlockableViewPager(activity);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        activity.setContentView(mPager);
        // Runs whatever setContentView left pending on the main looper before the size is fixed
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed size, so the swipe's 340-pixel travel is weighed against a 480-pixel page.
        mPager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mPager.layout(0, 0, 480, 800);
    }

    /** A quick swipe of the finger to the left, towards the next page. */
    private void swipeToNext() {
        long t = SystemClock.uptimeMillis();
        // x falls from 400 to 60 at a fixed y of 400: 340 pixels leftwards, about 70 percent of
        // the page width.
        float[] xs = {400, 350, 250, 150, 60};
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last UP, and the three between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the down time t and come 10 ms apart, so the gesture lasts 40 ms
            // and reads as a fast fling.
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, xs[i], 400, 0);
            mPager.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void swipingStopsAtTheMaxPageButCodeMovesOn() {
        mPager.setCurrentMaxPage(1);
        swipeToNext();
        assertEquals(1, mPager.getCurrentItem());
        // A second swipe from page 1 is expected to be held at the limit.
        swipeToNext();
        assertEquals(1, mPager.getCurrentItem());
        // Moving by code is not held back by the max page.
        mPager.setCurrentItem(2, false);
        assertEquals(2, mPager.getCurrentItem());
    }

    @Test
    public void noSwipingWhenPagingIsOff() {
        mPager.setIsPagingEnabled(false);
        swipeToNext();
        assertEquals(0, mPager.getCurrentItem());
    }
}
