/*
 * Builds a date picker dialog that opens on today's month and day in a fixed default year. On API
 * 11 and later, the current moment becomes the picker's maximum date when isMaxDate is set, and
 * its minimum date otherwise. The calendar view is shown only from Lollipop on.
 */
package com.garrino.englishtests.ui.widget;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialogCustom extends DatePickerDialog {

    private static final int DEFAULT_YEAR = 2000;

    private DatePickerDialogCustom(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }

    public static DatePickerDialogCustom build(Context context, OnDateSetListener listener, boolean isMaxDate) {
        Calendar today = Calendar.getInstance();
        // Only the year is fixed; the month and day come from today.
        int year = DEFAULT_YEAR;
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        DatePickerDialogCustom dialog = new DatePickerDialogCustom(context, listener, year, month, day);
        setupMaxDate(today, dialog, isMaxDate);
        return dialog;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setupMaxDate(Calendar calendar, DatePickerDialog datePickerDialog, boolean isMaxDate) {
        // getDatePicker, setMinDate and setMaxDate need API 11, so older versions get a picker
        // with no bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final DatePicker datePicker = datePickerDialog.getDatePicker();
            // The bound is the exact current time in milliseconds, time of day included, not
            // midnight.
            long timestamp = calendar.getTimeInMillis();
            if (isMaxDate) {
                datePicker.setMaxDate(timestamp);
            } else {
                datePicker.setMinDate(timestamp);
            }
            datePicker.setCalendarViewShown(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        }
    }

}
