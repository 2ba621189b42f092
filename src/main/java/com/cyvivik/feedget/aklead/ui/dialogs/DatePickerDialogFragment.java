package com.cyvivik.feedget.aklead.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.models.LeadDateField;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.ui.views.LeadFieldWrapper;

import java.util.Calendar;

/**
 * Lets the user pick the date of a date field, past dates included; the choice goes to the
 * target fragment through {@link DatePickerDialogFragmentContract}.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public static final String TAG = DatePickerDialogFragment.class.getSimpleName();

	public interface DatePickerDialogFragmentContract {
		void onDateSet(long timeStamp, LeadField field);

		void onDateDismiss(LeadField field);
	}

	/** The field the date is for: the very instance the target fragment's wrappers hold */
	protected LeadDateField mField;
	protected boolean mDateSet = false;

	/** Shows the picker for a date field; null for any other field */
	public static DatePickerDialogFragment showDialog(Fragment target, LeadField field, LeadFieldWrapper wrapper) {
		if (!(field instanceof LeadDateField) || target.getFragmentManager() == null) {
			return null;
		}
		DatePickerDialogFragment dialog = new DatePickerDialogFragment();
		dialog.mField = (LeadDateField) field;
		dialog.show(target.getFragmentManager(), TAG);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mField == null) {
			// recreated without its field: nothing to pick for
			setShowsDialog(false);
			dismissAllowingStateLoss();
			return super.onCreateDialog(savedInstanceState);
		}
		Calendar calendar = Calendar.getInstance();
		if (mField.getUserValue() != -1) {
			calendar.setTimeInMillis(mField.getUserValue());
		}
		return new DatePickerDialog(getActivity(), R.style.AKLeadDateDialogStyle, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, monthOfYear, dayOfMonth);
		mDateSet = true;
		if (getTargetFragment() instanceof DatePickerDialogFragmentContract) {
			((DatePickerDialogFragmentContract) getTargetFragment()).onDateSet(calendar.getTimeInMillis(), mField);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (!mDateSet && mField != null && getTargetFragment() instanceof DatePickerDialogFragmentContract) {
			((DatePickerDialogFragmentContract) getTargetFragment()).onDateDismiss(mField);
		}
	}
}
