package com.cyvivik.feedget.aklead.ui.views;

import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.models.LeadBooleanField;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadList;

import java.util.HashMap;

/**
 * Wrapper around the view holding a boolean field.
 */
public class LeadBooleanFieldWrapper extends LeadFieldWrapper implements CompoundButton.OnCheckedChangeListener {

	/** Cast of mField that is always a LeadBooleanField type */
	protected LeadBooleanField mBooleanField;
	/** Text view representing the placeholder that says what is the field about */
	protected TextView mPlaceholder;
	/** Switch holding the boolean value of the field */
	protected SwitchCompat mFieldSwitch;

	public LeadBooleanFieldWrapper(LeadField field, ViewGroup fieldsView, HashMap<String, LeadList> lists) {
		// The super constructor has already assigned mField, so the error message can read it.
		// This check guarantees the cast below succeeds.
		super(field, fieldsView, lists);
		
		// Ensure that field received in the constructor are of the correct type
		if (!(field instanceof LeadBooleanField)) {
			throw new IllegalArgumentException(
					"LeadField should be of type LeadBooleanField : but is :" + mField.getClass().getSimpleName());
		}

		// Save the field at its correct type
		mBooleanField = (LeadBooleanField) mField;
	}

	@Override
	public void fillFieldView() {

		// The class and the declared type must agree. A LeadBooleanField that reports another type
		// is rejected here.
		if (mField.getType() != LeadField.LeadFieldType.BOOLEAN) {
			throw new IllegalStateException("mField should be of type LeadFieldType.BOOLEAN");
		}

		// Set the placeholder text
		mPlaceholder = (TextView) mFieldView.findViewById(R.id.boolean_placeholder);
		mPlaceholder.setText(mField.getPlaceHolder());

		// Create the switch
		mFieldSwitch = (SwitchCompat) mFieldView.findViewById(R.id.field_switch);
		// The value is set before the listener is attached, so filling the view neither writes it
		// back nor refreshes.
		mFieldSwitch.setChecked(mBooleanField.getUserValue());
		mFieldSwitch.setOnCheckedChangeListener(this);
	}

	/*==========================================
	 * Listener :: OnCheckedChangeListener
	 *========================================*/
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Change the user value with the switch
		mBooleanField.setUserValue(isChecked);

		// Refresh the field view
		refreshFieldView();
	}

}
