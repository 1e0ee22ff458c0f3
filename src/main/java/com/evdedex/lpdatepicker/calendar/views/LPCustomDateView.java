package com.evdedex.lpdatepicker.calendar.views;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One day of the date picker's month grid.
 */
public class LPCustomDateView extends AppCompatTextView {

    public LPCustomDateView(Context context) {
        super(context);
    }
}
