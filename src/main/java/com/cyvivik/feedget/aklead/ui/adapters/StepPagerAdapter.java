/*
 * Pages a LeadForm by step. The page count and titles come from the form's steps, and each page is
 * a LeadFormStepFragment built for its position. instantiateItem and destroyItem keep mFragments
 * in line with the pages the pager holds now, so getFragment can reach a live page.
 */
package com.cyvivik.feedget.aklead.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.cyvivik.feedget.aklead.models.LeadForm;
import com.cyvivik.feedget.aklead.ui.fragments.LeadFormStepFragment;

/**
 * One page per step of the form, each showing that step's sections.
 */
public class StepPagerAdapter extends FragmentPagerAdapter {

	protected LeadForm mForm;
	/** The pages the pager holds now, by position */
	protected final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	public StepPagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
	}

	public void setLeadForm(LeadForm form) {
		mForm = form;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no page exists yet for the position.
		return LeadFormStepFragment.newInstance(mForm, position);
	}

	/** The live page at that position, or null */
	public Fragment getFragment(int position) {
		return mFragments.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super may return a page restored by the fragment manager instead of one from getItem, so
		// the map records whatever super returns.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return mForm == null ? 0 : mForm.getSteps().size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mForm == null ? null : mForm.getSteps().get(position);
	}
}
