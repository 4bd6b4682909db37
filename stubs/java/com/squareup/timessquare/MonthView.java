/*
 * A small replacement for the month view of the "times-square" calendar, which no registry serves
 * in the form this app uses (with MonthView.MonthSwitcher). Written from its callers (NewsFragment,
 * ArticlesListActivity, through CalendarPickerView): one month as a header with previous/next
 * buttons and the month's name, a row of weekday names and a grid of day cells, built in code.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the month {@link CalendarPickerView} asks for; a tap on a selectable day goes back to it.
 */
public class MonthView extends LinearLayout {

    /**
     * Told when the previous or next month button is tapped; the caller then shows another month.
     */
    public interface MonthSwitcher {

        void onPreviousMonthButtonClick();

        void onNextMonthButtonClick();
    }

    private static final int TEXT_COLOR = 0xFF333333;

    private static final int DISABLED_TEXT_COLOR = 0xFFBBBBBB;

    private static final int SELECTED_COLOR = 0xFF3A8FD8;

    private final CalendarPickerView picker;

    private final TextView title;

    private final LinearLayout grid;

    private MonthSwitcher monthSwitcher;

    MonthView(Context context, CalendarPickerView picker) {
        super(context);
        this.picker = picker;
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        TextView previous = createCell("\u2039");
        previous.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (monthSwitcher != null) {
                    monthSwitcher.onPreviousMonthButtonClick();
                }
            }
        });
        title = createCell("");
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView next = createCell("\u203A");
        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (monthSwitcher != null) {
                    monthSwitcher.onNextMonthButtonClick();
                }
            }
        });
        header.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    void setMonthSwitcher(MonthSwitcher monthSwitcher) {
        this.monthSwitcher = monthSwitcher;
    }

    /**
     * Rebuilds the grid for the month of {@code month}, weeks starting on the locale's first day.
     */
    void show(Calendar month, Date selected) {
        title.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(month.getTime()));
        grid.removeAllViews();

        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfWeek = day.getFirstDayOfWeek();
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        LinearLayout row = newRow();
        for (int i = 0; i < 7; i++) {
            TextView name = addCell(row, weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]);
            name.setTextColor(DISABLED_TEXT_COLOR);
        }

        int thisMonth = day.get(Calendar.MONTH);
        int blanks = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        row = newRow();
        for (int i = 0; i < blanks; i++) {
            addCell(row, "");
        }
        while (day.get(Calendar.MONTH) == thisMonth) {
            if (row.getChildCount() == 7) {
                row = newRow();
            }
            final Date date = day.getTime();
            TextView cell = addCell(row, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            if (date.equals(selected)) {
                cell.setBackgroundColor(SELECTED_COLOR);
                cell.setTextColor(0xFFFFFFFF);
            }
            if (picker.isSelectable(date)) {
                cell.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        picker.onDayClicked(date);
                    }
                });
            } else {
                cell.setEnabled(false);
                if (!date.equals(selected)) {
                    cell.setTextColor(DISABLED_TEXT_COLOR);
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        while (row.getChildCount() < 7) {
            addCell(row, "");
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addCell(LinearLayout row, String text) {
        TextView cell = createCell(text);
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    private TextView createCell(String text) {
        TextView cell = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(TEXT_COLOR);
        cell.setText(text);
        return cell;
    }
}
