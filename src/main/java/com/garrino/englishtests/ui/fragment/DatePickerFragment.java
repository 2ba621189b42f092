/*
 * Dialog fragment for picking a date. It opens on the Calendar passed under KEY_date in its
 * arguments, or on today when none is given, blocks dates before today, and forwards the picked
 * date to a listener set through setListener.
 */
package com.garrino.englishtests.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.io.Serializable;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {


    public static final String KEY_date = "KEY_date";

    public static final String TAG = DatePickerFragment.class.getName();

    private DatePickerDialog.OnDateSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is built, and a non-null KEY_date value must be
        // a Calendar, since it is cast below.
        Serializable maybeSelectedDate = getArguments().getSerializable(KEY_date);

        Calendar currentSelectedDate = null;
        if (maybeSelectedDate != null) {
            currentSelectedDate = (Calendar) maybeSelectedDate;
        }
        return getPickerDialog(currentSelectedDate);

    }

    private DatePickerDialog getPickerDialog(Calendar currentSelectedDate) {
        Calendar today = Calendar.getInstance();
        return getSettedPickerDialog(today, currentSelectedDate);

    }

    private DatePickerDialog getSettedPickerDialog(Calendar today, Calendar currentSelectedDate) {
        int year;
        int month;
        int day;

        if (currentSelectedDate != null) {
            year = currentSelectedDate.get(Calendar.YEAR);
            month = currentSelectedDate.get(Calendar.MONTH);
            day = currentSelectedDate.get(Calendar.DAY_OF_MONTH);
        } else {

            year = today.get(Calendar.YEAR);
            month = today.get(Calendar.MONTH);
            day = today.get(Calendar.DAY_OF_MONTH);
        }

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // The minimum is the current instant, so earlier days cannot be picked; the month stays
        // zero-based as Calendar gives it, so March is 2.
        datePickerDialog.getDatePicker().setMinDate(today.getTimeInMillis());
        // Shows only the spinners, without the calendar view.
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        return datePickerDialog;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Without a listener, the picked date is ignored.
        if (listener != null) {
            listener.onDateSet(view, year, month, day);
        }
    }

}
