/*
 * Narrows the shared form fragment to one step, whose number comes from the arguments.
 * shouldDisplaySection keeps only the sections listed for that step. validateForm hands every step
 * but the last to the activity's next-step callback, and leaves the last step to the parent's
 * validation.
 */
package com.cyvivik.feedget.aklead.ui.fragments;

import android.os.Bundle;

import com.cyvivik.feedget.aklead.models.LeadForm;
import com.cyvivik.feedget.aklead.models.LeadSection;
import com.cyvivik.feedget.aklead.ui.activities.LeadFormActivity;

/**
 * One step of the form: only the sections of LeadFormActivity.STEP_SECTIONS_DISPLAYED[step]; its
 * button moves to the next step, and sends the form on the last one.
 */
public class LeadFormStepFragment extends LeadFormFragment {

	protected static final String EXTRA_STEP = "com.cyvivik.feedget.aklead.EXTRA_STEP";

	protected int mStep;

	public static LeadFormStepFragment newInstance(LeadForm form, int step) {
		LeadFormStepFragment frag = new LeadFormStepFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_FORM, form);
		bundle.putInt(EXTRA_STEP, step);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mStep = getArguments().getInt(EXTRA_STEP);
		}
	}

	@Override
	protected boolean shouldDisplaySection(LeadSection section) {
		// A step beyond the length of the table shows no section at all.
		if (mStep < LeadFormActivity.STEP_SECTIONS_DISPLAYED.length) {
			for (String identifier : LeadFormActivity.STEP_SECTIONS_DISPLAYED[mStep]) {
				if (identifier.equals(section.getIdentifier())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void validateForm() {
		// With 3 steps, steps 0 and 1 move on to the next step and step 2 runs super.validateForm;
		// a null form also falls through to super.
		if (mForm != null && mStep < mForm.getSteps().size() - 1) {
			if (getActivity() != null && !isDetached()) {
				((LeadFormFragmentListener) getActivity()).onDisplayNextStep(mStep);
			}
		} else {
			super.validateForm();
		}
	}
}
