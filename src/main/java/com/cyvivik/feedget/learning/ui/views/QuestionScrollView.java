package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.LinkedList;
import java.util.Queue;

/**
 * ScrollView that scrolls to queued views one after another.
 */
public class QuestionScrollView extends ScrollView {

    /**************************************************************************
     *
     * ATTRIBUTES
     *
     *************************************************************************/

    /**
     * View to scroll to
     */
    protected Queue<View> mViewToAnimateTo;

    /**
     * Whether the scrolling runnable is still posted, guarded by the queue lock
     */
    private boolean mAnimationRunning;

    /**************************************************************************
     *
     * LIFECYCLE
     *
     *************************************************************************/
    public QuestionScrollView(Context context) {
        super(context);
        init();
    }

    public QuestionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuestionScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Init the view
     */
    protected void init() {
        // The queue is shared between callers and the posted runnable, so every access holds its
        // lock.
        mViewToAnimateTo = new LinkedList<View>();
    }

    /**************************************************************************
     *
     * SPECIFIC METHODS
     *
     *************************************************************************/

    /**
     * Scroll to a given view. Scrolling is made by a delayed runnable.
     *
     * @param v
     */
    public void scrollTo(final View v) {
        boolean shouldLaunchAnimation;
        synchronized (mViewToAnimateTo) {
            // Only the call that finds no runnable running starts it; later calls just queue
            // their view.
            shouldLaunchAnimation = !mAnimationRunning;
            mAnimationRunning = true;
            mViewToAnimateTo.offer(v);
        }


        if (shouldLaunchAnimation) {
            post(new Runnable() {

                @Override
                public void run() {
                    View v;
                    synchronized (mViewToAnimateTo) {
                        v = mViewToAnimateTo.poll();
                        mAnimationRunning = (v != null);
                    }
                    if (v != null) {
                        scrollToView(v);
                        // The runnable re-posts itself every 500 ms. It stops when it polls an
                        // empty queue, so views are reached in order.
                        postDelayed(this, 500);
                    }
                }
            });
        }
    }

    /**
     * Scroll to a view by finding the relative top position in order to scroll
     * to the right place successfully
     *
     * @param v view to scroll to
     */
    protected void scrollToView(View v) {
        int scrollY = getRelativeTop(v);
        smoothScrollTo(0, scrollY);
    }

    /**
     * Find the relative position of a given view in order to scroll to the right place successfully
     *
     * @param myView view to scroll to
     * @return relative position
     */
    protected int getRelativeTop(View myView) {
        // Sums the tops of all parents up to this view, the root, or a detached parent. A view at
        // top 10 inside a child at top 200 gives 210.
        if (myView.getParent() == myView.getRootView() || myView.getParent() == this || myView.getParent() == null)
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }
}
