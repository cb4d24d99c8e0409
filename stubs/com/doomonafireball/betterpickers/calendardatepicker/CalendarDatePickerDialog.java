// Stand-in for betterpickers' com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog:
// a support DialogFragment showing the platform date picker (limited to the year range) with OK and
// Cancel; OK reports the date (month 0-based) to the listener and is the date shown next time.
package com.doomonafireball.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * setYearRange stores any pair unchecked, whereas the betterpickers dialog rejects an end year not
 * above the start with IllegalArgumentException; the stored range bounds the platform picker from
 * January 1 of startYear to December 31 of endYear.
 */
public class CalendarDatePickerDialog extends DialogFragment {
    private OnDateSetListener listener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private int startYear = 1900;
    private int endYear = 2100;

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public static CalendarDatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
            int dayOfMonth) {
        CalendarDatePickerDialog dialog = new CalendarDatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    public void setYearRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                CalendarDatePickerDialog.this.year = year;
                CalendarDatePickerDialog.this.monthOfYear = monthOfYear;
                CalendarDatePickerDialog.this.dayOfMonth = dayOfMonth;
                if (listener != null) {
                    listener.onDateSet(CalendarDatePickerDialog.this, year, monthOfYear, dayOfMonth);
                }
            }
        }, year, monthOfYear, dayOfMonth);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(startYear, Calendar.JANUARY, 1);
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        calendar.clear();
        calendar.set(endYear, Calendar.DECEMBER, 31);
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        return dialog;
    }
}
