package com.talnono.vvmanager.tools;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Themed date picker for "yyyy-MM-dd" dates; monthOfYear is 0-based.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    /**
     * monthOfYear is 0-based: 0 is January and 11 is December, matching Calendar.MONTH.
     */
    public MyDatePickerDialog(Context context, int theme, OnDateSetListener listener,
                              int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
    }
}
