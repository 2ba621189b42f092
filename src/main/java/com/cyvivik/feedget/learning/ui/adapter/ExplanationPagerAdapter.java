/*
 * Pages a list of explanations: each page's view comes from a wrapper that the application's quiz
 * view engine creates for one explanation and the shared quiz configuration. The view itself is
 * the page key, so isViewFromObject compares by identity and destroyItem removes that view from
 * the container.
 */
package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.wrappers.ExplanationViewWrapper;

import java.util.ArrayList;

/**
 * One page per explanation, built by the application's quiz view engine.
 */
public class ExplanationPagerAdapter extends PagerAdapter {

    protected Context mContext;
    protected QuizConfiguration mQuizConfiguration;
    protected ArrayList<Explanation> mExplanations;

    public ExplanationPagerAdapter(Context context, QuizConfiguration quizConfiguration) {
        mContext = context;
        mQuizConfiguration = quizConfiguration;
    }

    /**
     * Passing null empties the pager, since getCount then returns 0.
     */
    public void setExplanations(ArrayList<Explanation> explanations) {
        mExplanations = explanations;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mExplanations != null ? mExplanations.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ExplanationViewWrapper wrapper = KTLearningApplication.getInstance().getQuizViewEngine()
                .createExplanationViewWrapper(mExplanations.get(position), container, mQuizConfiguration);
        // initView and then fillView run on the wrapper before its view is read and added to the
        // pager.
        wrapper.initView();
        wrapper.fillView();
        View view = wrapper.getView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged, so a
     * new list from setExplanations shows even at positions that already had pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
