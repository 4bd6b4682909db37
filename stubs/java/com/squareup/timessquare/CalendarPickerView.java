/*
 * A small replacement for the "times-square" CalendarPickerView, which no registry serves in the
 * form this app uses (init with a list of available days and a mode, month switcher buttons).
 * Written from its callers (NewsFragment, ArticlesListActivity): it shows the month of the selected
 * day and lets a day between the minimum (inclusive) and the maximum (exclusive) be picked; in
 * mode 1 only the listed available days can be picked.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * One-month date picker. All days it holds and reports are midnights in the default time zone.
 */
public class CalendarPickerView extends LinearLayout {

    /** Mode in which only the available days can be picked. */
    public static final int MODE_AVAILABLE_DAYS = 1;

    /**
     * Told the day the user picked.
     */
    public interface OnDateSelectedListener {

        void onDateSelected(Date date);
    }

    private final MonthView monthView;

    private final Set<Long> availableDays = new HashSet<Long>();

    private Calendar month;

    private Date selectedDate;

    private Date minDate;

    private Date maxDate;

    private int mode;

    private OnDateSelectedListener onDateSelectedListener;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // One month view only, unlike the times-square picker, which is a scrolling list showing
        // every month from the minimum to the maximum day.
        monthView = new MonthView(context, this);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the month of {@code selected} with that day selected. Days before {@code min} or from
     * {@code max} on cannot be picked, nor, in mode 1, days missing from {@code available}.
     */
    public void init(Date selected, Date min, Date max, ArrayList<Date> available, int mode) {
        // Nothing is checked here, unlike times-square, whose init throws IllegalArgumentException
        // when the selected day lies outside the minimum and maximum. In this stub such a day is
        // still shown, but it cannot be picked.
        selectedDate = toDay(selected);
        minDate = toDay(min);
        maxDate = toDay(max);
        this.mode = mode;
        availableDays.clear();
        for (Date date : available) {
            availableDays.add(toDay(date).getTime());
        }
        month = Calendar.getInstance();
        month.setTime(selectedDate);
        monthView.show(month, selectedDate);
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public void clearSelectedDate() {
        selectedDate = null;
        monthView.show(month, null);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public void setOnMonthSwitcherButtons(MonthView.MonthSwitcher monthSwitcher) {
        monthView.setMonthSwitcher(monthSwitcher);
    }

    boolean isSelectable(Date day) {
        if (day.before(minDate) || !day.before(maxDate)) {
            return false;
        }
        return mode != MODE_AVAILABLE_DAYS || availableDays.contains(day.getTime());
    }

    void onDayClicked(Date day) {
        selectedDate = day;
        monthView.show(month, selectedDate);
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(new Date(day.getTime()));
        }
    }

    private static Date toDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
