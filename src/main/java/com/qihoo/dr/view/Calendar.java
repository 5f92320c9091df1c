/*
 * Shows one month at a time as a grid of 42 day cells built in the constructor, within the range
 * startDate..endDate; days outside it are shown disabled. showDays fills the grid from shownMonth,
 * selectedDate and markDates; every method that changes them redraws through showDays or
 * showMonth, and showMonth also reports the shown month and any selection in it to the
 * calendar-changed listener. A tap selects a date only if it is in range and marked; an unmarked
 * in-range tap goes to the not-custom-mark listener.
 */
package com.qihoo.dr.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.necer.calendar.BaseCalendar;
import com.necer.enumeration.SelectedModel;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.listener.OnCalendarSelectListener;
import com.necer.listener.OnCalendarStateChangedListener;
import com.necer.listener.OnNotCustomMarkClickListener;

import org.joda.time.LocalDate;

import java.util.HashSet;
import java.util.Set;

/**
 * Month calendar over a date range. Days in the custom-mark set can be selected; a tap on another
 * day of the range goes to the not-custom-mark listener. Paging to another month keeps the
 * selection (single selection, nothing selected on page change). Months only: no week view.
 */
public class Calendar extends BaseCalendar {

    private static final int ROWS = 6;
    private static final int DAYS_OF_WEEK = 7;

    /**
     * Six rows of seven cover any month: a 31-day month starting on a Saturday takes offset 6 plus
     * 31 cells, 37 of the 42.
     */
    private final TextView[] dayViews = new TextView[ROWS * DAYS_OF_WEEK];

    private LocalDate startDate = new LocalDate(1901, 1, 1);
    private LocalDate endDate = new LocalDate(2099, 12, 31);
    /** First day of the month shown. */
    private LocalDate shownMonth = new LocalDate().withDayOfMonth(1);
    private LocalDate selectedDate;
    /**
     * contains relies on LocalDate equality, so entries must be LocalDate values to match a day.
     */
    private Set<Object> markDates = new HashSet<Object>();

    private boolean canSwitchWeekCalendar = true;
    private SelectedModel selectedMode = SelectedModel.SINGLE_UNSELECTED;

    private OnCalendarStateChangedListener onCalendarStateChangedListener;
    private OnCalendarChangedListener onCalendarChangedListener;
    private OnCalendarSelectListener onCalendarSelectListener;
    private OnNotCustomMarkClickListener onNotCustomMarkClickListener;

    public Calendar(Context context) {
        this(context, null);
    }

    public Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int r = 0; r < ROWS; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < DAYS_OF_WEEK; c++) {
                TextView dayView = new TextView(context);
                dayView.setGravity(Gravity.CENTER);
                // Minimum cell height of 36 dp, converted with the display density; the weight of
                // 1 in the row gives the seven cells equal widths.
                dayView.setMinHeight((int) (36 * getResources().getDisplayMetrics().density));
                dayView.setOnClickListener(dayClickListener);
                dayViews[r * DAYS_OF_WEEK + c] = dayView;
                row.addView(dayView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Fills the grid for the current month before any range or marks are set.
        showDays();
    }

    private final View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LocalDate date = (LocalDate) v.getTag();
            // Blank cells have a null tag; cells outside the range keep their date tag, so the
            // range is checked again.
            if (date == null || !isInRange(date)) {
                return;
            }
            if (!markDates.contains(date)) {
                if (onNotCustomMarkClickListener != null) {
                    onNotCustomMarkClickListener.onNotCustomMarkClick(date);
                }
                // An unmarked day is never selected, even when the listener is unset.
                return;
            }
            selectedDate = date;
            // The grid is redrawn before the select listener runs, so the new selection is already
            // shown.
            showDays();
            if (onCalendarSelectListener != null) {
                onCalendarSelectListener.onCalendarSelect(Calendar.this, date);
            }
        }
    };

    public void setCanSwitchWeekCalendar(boolean canSwitchWeekCalendar) {
        this.canSwitchWeekCalendar = canSwitchWeekCalendar;
    }

    public void setSelectedMode(SelectedModel selectedMode) {
        this.selectedMode = selectedMode;
    }

    public void setOnCalendarStateChangedListener(OnCalendarStateChangedListener listener) {
        onCalendarStateChangedListener = listener;
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        onCalendarChangedListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        onCalendarSelectListener = listener;
    }

    public void setOnNotCustomMarkClickListener(OnNotCustomMarkClickListener listener) {
        onNotCustomMarkClickListener = listener;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    /**
     * Limits the calendar to [start, end] and shows the month of initializeDate. A selection
     * outside the new range is dropped.
     */
    public void setDateRange(LocalDate start, LocalDate end, LocalDate initializeDate) {
        if (start == null || end == null || start.isAfter(end)) {
            // Null ends and a start after the end fail the same way, before any field changes.
            throw new IllegalArgumentException("start must not be after end");
        }
        startDate = start;
        endDate = end;
        if (selectedDate != null && !isInRange(selectedDate)) {
            selectedDate = null;
        }
        // An initializeDate that is null or outside the range falls back to the month of end.
        LocalDate month = initializeDate != null && isInRange(initializeDate) ? initializeDate : end;
        // always = true makes the changed listener fire even when that month is already shown.
        showMonth(month.withDayOfMonth(1), true);
    }

    /** Selects the date and shows its month. Dates outside the range are ignored. */
    public void setSelect(LocalDate date) {
        if (date == null || !isInRange(date)) {
            return;
        }
        selectedDate = date;
        showMonth(date.withDayOfMonth(1), true);
    }

    /** The days that carry a custom mark (LocalDate values); only they can be selected. */
    public void setCustomMarkDate(Set<Object> dates) {
        // A null set means no marks; the given set itself is kept and read at each redraw.
        markDates = dates == null ? new HashSet<Object>() : dates;
        showDays();
    }

    public boolean isFirstMonth() {
        // Compared by the first days of months, so any month up to and including the start month
        // counts as first.
        return !shownMonth.isAfter(startDate.withDayOfMonth(1));
    }

    public boolean isLastMonth() {
        return !shownMonth.isBefore(endDate.withDayOfMonth(1));
    }

    public void previousMonth() {
        if (!isFirstMonth()) {
            showMonth(shownMonth.minusMonths(1), false);
        }
    }

    public void nextMonth() {
        if (!isLastMonth()) {
            showMonth(shownMonth.plusMonths(1), false);
        }
    }

    /** Shows the given month (1-12); a month outside the range throws IllegalArgumentException. */
    public void jumpToMonth(int year, int month) {
        LocalDate first = new LocalDate(year, month, 1);
        if (first.isBefore(startDate.withDayOfMonth(1)) || first.isAfter(endDate.withDayOfMonth(1))) {
            throw new IllegalArgumentException("month out of the date range: " + year + "-" + month);
        }
        // Jumping to the month already shown neither redraws nor calls the listener.
        if (!first.equals(shownMonth)) {
            showMonth(first, false);
        }
    }

    private boolean isInRange(LocalDate date) {
        return !date.isBefore(startDate) && !date.isAfter(endDate);
    }

    private void showMonth(LocalDate firstDay, boolean always) {
        // The grid is redrawn every time, but the listener is called only on a real month change
        // unless always is set.
        boolean changed = !firstDay.equals(shownMonth);
        shownMonth = firstDay;
        showDays();
        if ((changed || always) && onCalendarChangedListener != null) {
            // The listener gets the selected date only when it lies in the shown month, otherwise
            // null.
            LocalDate selectedInMonth = selectedDate != null
                    && selectedDate.withDayOfMonth(1).equals(shownMonth) ? selectedDate : null;
            onCalendarChangedListener.onCalendarChange(this, shownMonth.getYear(), shownMonth.getMonthOfYear(), selectedInMonth);
        }
    }

    /** Lays the shown month out in week rows starting on Sunday. */
    private void showDays() {
        // Joda: Monday is 1 ... Sunday is 7, so Sunday gives an offset of 0.
        int offset = shownMonth.getDayOfWeek() % DAYS_OF_WEEK;
        int days = shownMonth.dayOfMonth().getMaximumValue();
        for (int i = 0; i < dayViews.length; i++) {
            TextView dayView = dayViews[i];
            // With a month starting on Wednesday (Joda 3), offset is 3: cells 0 to 2 are blank and
            // cell 3 shows day 1.
            int day = i - offset + 1;
            if (day < 1 || day > days) {
                // Blank cells lose their tag, text, selection and colour, so the click listener
                // ignores them and no text or highlight of an earlier month stays.
                dayView.setTag(null);
                dayView.setText("");
                dayView.setSelected(false);
                dayView.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            LocalDate date = shownMonth.withDayOfMonth(day);
            boolean selected = date.equals(selectedDate);
            dayView.setTag(date);
            dayView.setText(String.valueOf(day));
            // Out-of-range days are disabled and drawn light grey.
            dayView.setEnabled(isInRange(date));
            dayView.setSelected(selected);
            dayView.setTypeface(null, markDates.contains(date) ? Typeface.BOLD : Typeface.NORMAL);
            dayView.setTextColor(selected ? Color.WHITE : (isInRange(date) ? Color.BLACK : Color.LTGRAY));
            // The selected day gets white text on a solid fill colour; all others are transparent.
            dayView.setBackgroundColor(selected ? 0xFF2D8CF0 : Color.TRANSPARENT);
        }
    }
}
