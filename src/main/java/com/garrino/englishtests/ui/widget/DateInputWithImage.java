/*
 * A text input whose value is a date picked in a dialog, shown with one date format and stored in
 * preferences as the contest date. transformFromPref and transformToPref convert between the save
 * format and the display format, and they leave the text unchanged when parsing fails.
 * ensureFormatter creates both formatters lazily, so subclasses can change them by overriding
 * getSaveFormatter and getDisplayFormatter. Overriding isMaximumDate decides whether today is the
 * picker's upper or lower bound.
 */
package com.garrino.englishtests.ui.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import com.garrino.genericak.utils.PreferencesUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateInputWithImage extends DialogInputWithImage<String> {

    private DateFormat displayFormat;
    private DateFormat saveFormat;

    private DatePickerDialog.OnDateSetListener onDateSelected = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // GregorianCalendar months are zero-based like the picker's monthOfYear, so a picked
            // month of 0 passes through unchanged as January.
            Date date = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
            setDate(date);
        }
    };

    public DateInputWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected AlertDialog buildDialog() {
        return DatePickerDialogCustom.build(getContext(), onDateSelected, isMaximumDate());
    }

    protected boolean isMaximumDate() {
        return false;
    }

    @Override
    protected String transformFromPref(String preferenceValue) {
        // Every entry point that formats or parses calls ensureFormatter first, because the
        // formatters stay null until they are first needed.
        ensureFormatter();
        try {
            // Text that cannot be parsed with the save format is returned as is.
            preferenceValue = displayFormat.format(saveFormat.parse(preferenceValue));
        } catch (ParseException e) {
        }
        return preferenceValue;
    }

    @Override
    protected String transformToPref(String visibleValue) {
        ensureFormatter();
        try {
            visibleValue = saveFormat.format(displayFormat.parse(visibleValue));
        } catch (ParseException e) {
        }
        return visibleValue;
    }

    public void setDate(Date date) {
        ensureFormatter();
        setText(displayFormat.format(date));
    }

    /**
     * Each formatter is built at most once per view and then reused by every conversion.
     */
    private void ensureFormatter() {
        if (displayFormat == null) {
            displayFormat = getDisplayFormatter();
        }
        if (saveFormat == null) {
            saveFormat = getSaveFormatter();
        }
    }

    protected DateFormat getSaveFormatter() {
        return SimpleDateFormat.getDateInstance();
    }

    protected DateFormat getDisplayFormatter() {
        return SimpleDateFormat.getDateInstance();
    }

    @Override
    protected String getFromPref(String key) {
        ensureFormatter();
        Calendar prefValue = PreferencesUtils.getContestTypeDate(getContext());
        // The key is not used, and the value always comes from the contest date preference. A
        // missing date gives an empty string, which then stays empty after transformFromPref and
        // is skipped by refreshEditTextFromPref.
        return prefValue != null ? saveFormat.format(prefValue.getTime()) : "";
    }

    @Override
    protected void putToPref(String key, String value) {
        ensureFormatter();
        try {
            GregorianCalendar cal = new GregorianCalendar();
            // The value is parsed with the display format because the text watcher passes the
            // visible text. Calendar.MONTH is zero-based and is stored that way. If parsing fails,
            // nothing is saved.
            cal.setTime(displayFormat.parse(value));
            PreferencesUtils.setContestDate(getContext(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
