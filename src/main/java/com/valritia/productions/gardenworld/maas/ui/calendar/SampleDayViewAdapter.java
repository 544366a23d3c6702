/*
 * Builds each calendar day cell from the day_view_custom layout. The inflated view is added to the
 * cell, and its day_view TextView is registered as the cell's day-of-month label, so the calendar
 * library writes the date number there.
 */
package com.valritia.productions.gardenworld.maas.ui.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maaslib.R;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.DayViewAdapter;

public class SampleDayViewAdapter implements DayViewAdapter {
    @Override
    public void makeCellView(CalendarCellView parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.day_view_custom, null);
        parent.addView(view);
        parent.setDayOfMonthTextView((TextView) view.findViewById(R.id.day_view));
    }
}
