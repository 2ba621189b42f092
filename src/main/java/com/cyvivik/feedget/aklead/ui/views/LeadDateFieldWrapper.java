package com.cyvivik.feedget.aklead.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.models.LeadDateField;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadList;
import com.cyvivik.feedget.aklead.utils.LeadPreferencesHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LeadDateFieldWrapper extends LeadFieldWrapper implements View.OnClickListener {

	/** Cast of mField that is always a LeadDateField type */
	protected LeadDateField mDateField;
	/** The field view where the date picker is located and from which we launch the date picker window */
    protected EditText mDatePickerView;

    /** The date format allowing from a field date to tranform it to a readable format */
    protected SimpleDateFormat mDateFormat;

	/**
	 * Dates are shown and parsed as dd-MM-yyyy in the default locale: day 5 of month 3 shows as
	 * 05-03 followed by the four-digit year.
	 */
	public LeadDateFieldWrapper(LeadField field, ViewGroup fieldsView, HashMap<String, LeadList> lists) {
		super(field, fieldsView, lists);

		// Ensure that field received in the constructor are of the correct type
		if (!(field instanceof LeadDateField)) {
			// This check guarantees the cast below succeeds. mField is already set by the super
			// constructor.
			throw new IllegalArgumentException(
					"LeadField should be of type LeadDateField : but is :" + mField.getClass().getSimpleName());
		}

		// Save the field at its correct type
		mDateField = (LeadDateField) mField;

        // Instantiates the date formatter
        mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
	}

	@Override
	public void fillFieldView() {
		
		// Ensure correct type
		if (mField.getType() != LeadField.LeadFieldType.DATE) {
			throw new IllegalStateException("mField should be of type LeadFieldType.DATE");
		}

		// Fill the view containing the date picker view
		mDatePickerView = (EditText) mFieldView.findViewById(R.id.field_date);
		mDatePickerView.setOnClickListener(this);


        // Get the value from a previous view instances
        String savedDate = LeadPreferencesHelper.getLeadKeyValue(mDatePickerView.getContext(), mDateField.getIdentifier());

        // A stored string takes precedence over the model value. It parses to midnight local time
        // in milliseconds and is written into the field. A string that fails to parse is skipped,
        // and the model value is kept.
        if (!TextUtils.isEmpty(savedDate)) {
            try {
                // Save the date in milliseconds
                long dateTime = mDateFormat.parse(savedDate).getTime();
                // Set the text of the new field
                mDatePickerView.setText(savedDate);
                // Store the date in milliseconds inside the field
                mDateField.setUserValue(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Update the field with the current user entered value
        if (mDateField.getUserValue() > 0) {
            // Create a date based on the existing timestamp
            Date date = new Date(mDateField.getUserValue());
            // Use the default date formatter to transform the date
            mDatePickerView.setText(mDateFormat.format(date));
        } else {
            // Set the placeHolder text in the view
            mDatePickerView.setHint(mField.getPlaceHolder());
        }

		fillImageView();
	}

	/*==========================================
     * Listener :: View.OnClickListener
     *========================================*/
	@Override
	public void onClick(View v) {
		// Listen to the click on the date picker input in order to open the date picker dialog
		if (v == mDatePickerView) {
			if (mListener != null) {
				// Notify the listener of the click if it is registered
				mListener.onOpenDatePickerClick(this, mField, mFieldView);
			}
		}
	}

    @Override
    public void updateValue() {
        // The super call runs first so validity is re-checked, and the view refreshed on a change,
        // before the text is rewritten. format accepts the long timestamp as a Number of
        // milliseconds.
        super.updateValue();
        // Update the value with the right format
        String date = mDateFormat.format(mDateField.getUserValue());
        mDatePickerView.setText(date);
    }

	@Override
	public void refreshFieldView() {
		super.refreshFieldView();
		// A null view means no layout was inflated. The error text is shown on the date input
		// itself and cleared when the field is valid.
		if (mFieldView != null) {
			// If validity is true, let's remove the error
			if (mField.isValid()) {
				mDatePickerView.setError(null);
			} else {
				// If there is an invalid value, let's update the error
				Context context = mFieldView.getContext();
				mDatePickerView.setError(context.getResources().getString(R.string.lead_field_error_date));
			}
		}
	}

}
