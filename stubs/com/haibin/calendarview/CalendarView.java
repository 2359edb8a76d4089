/*
 * Stand-in for the CalendarView library's CalendarView (com.haibin.calendarview.CalendarView).
 * Not served; this is a small replacement on plain views. The month view is a week-day row and a
 * grid of the month's days: days with a scheme show in its colour, the selected day is marked; a
 * tap on a day in the range selects it, one outside is reported out of range. A horizontal swipe
 * turns to the next or the previous month. The year view shows the twelve months of a year; a
 * swipe turns the year, a tap opens that month.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED_BG = 0x3340db25;

    private final LinearLayout monthView;
    private final LinearLayout yearView;
    private final GestureDetector gestureDetector;
    private Calendar minDate;
    private Calendar maxDate;
    private Map<String, Calendar> schemes = new HashMap<String, Calendar>();
    private Calendar selected;
    private int shownYear;
    private int shownMonth;
    private OnCalendarSelectListener onCalendarSelectListener;
    private OnMonthChangeListener onMonthChangeListener;
    private OnYearChangeListener onYearChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * The library's own layout attributes, such as its colours and year range, are not read here,
     * while the real view applies them, so the range must be given through setRange.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthView = new LinearLayout(context);
        monthView.setOrientation(VERTICAL);
        yearView = new LinearLayout(context);
        yearView.setOrientation(VERTICAL);
        yearView.setVisibility(GONE);
        addView(monthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(yearView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        java.util.Calendar now = java.util.Calendar.getInstance();
        selected = day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        shownYear = selected.getYear();
        shownMonth = selected.getMonth();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                int step = e2.getX() < e1.getX() ? 1 : -1;
                if (yearView.getVisibility() == VISIBLE) {
                    showYearSelectLayout(shownYear + step);
                    if (onYearChangeListener != null) {
                        onYearChangeListener.onYearChange(shownYear);
                    }
                } else {
                    int month = shownYear * 12 + shownMonth - 1 + step;
                    showMonth(month / 12, month % 12 + 1);
                }
                return true;
            }
        });
        buildMonth();
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || ev.getAction() == MotionEvent.ACTION_DOWN;
    }

    /** The days that can be selected, months 1..12. */
    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        minDate = day(minYear, minYearMonth, minYearDay);
        maxDate = day(maxYear, maxYearMonth, maxYearDay);
        buildMonth();
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates == null ? new HashMap<String, Calendar>() : schemeDates;
        buildMonth();
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** Shows today's month with today selected. */
    public void scrollToCurrent() {
        selected = day(getCurYear(), getCurMonth(), getCurDay());
        yearView.setVisibility(GONE);
        monthView.setVisibility(VISIBLE);
        showMonth(selected.getYear(), selected.getMonth());
        if (onCalendarSelectListener != null) {
            onCalendarSelectListener.onCalendarSelect(selected, false);
        }
    }

    public void setYearViewHeight(int height) {
        ViewGroup.LayoutParams lp = yearView.getLayoutParams();
        lp.height = height;
        yearView.setLayoutParams(lp);
    }

    /** Shows the twelve months of the year in place of the month view. */
    public void showYearSelectLayout(int year) {
        shownYear = year;
        yearView.removeAllViews();
        LinearLayout row = null;
        for (int month = 1; month <= 12; month++) {
            if ((month - 1) % 3 == 0) {
                row = new LinearLayout(getContext());
                yearView.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            TextView cell = cell(month + "月");
            final int m = month;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    yearView.setVisibility(GONE);
                    monthView.setVisibility(VISIBLE);
                    showMonth(shownYear, m);
                }
            });
            row.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        monthView.setVisibility(GONE);
        yearView.setVisibility(VISIBLE);
    }

    private void showMonth(int year, int month) {
        boolean changed = year != shownYear || month != shownMonth;
        shownYear = year;
        shownMonth = month;
        buildMonth();
        if (changed && onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(year, month);
        }
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        cell.setText(text);
        return cell;
    }

    private boolean inRange(Calendar calendar) {
        return (minDate == null || calendar.toInt() >= minDate.toInt())
                && (maxDate == null || calendar.toInt() <= maxDate.toInt());
    }

    private void buildMonth() {
        monthView.removeAllViews();
        LinearLayout week = new LinearLayout(getContext());
        for (String w : WEEK) {
            week.addView(cell(w), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        monthView.addView(week);
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(shownYear, shownMonth - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int i = 0; i < 42; i++) {
            if (i % 7 == 0) {
                if (i - offset >= days) {
                    break;
                }
                row = new LinearLayout(getContext());
                monthView.addView(row);
            }
            int d = i - offset + 1;
            TextView cell = cell(d >= 1 && d <= days ? String.valueOf(d) : "");
            row.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (d < 1 || d > days) {
                continue;
            }
            final Calendar calendar = day(shownYear, shownMonth, d);
            Calendar scheme = schemes.get(calendar.toString());
            if (scheme != null) {
                calendar.setScheme(scheme.getScheme());
                calendar.setSchemeColor(scheme.getSchemeColor());
                cell.setTextColor(scheme.getSchemeColor());
            } else if (!inRange(calendar)) {
                cell.setTextColor(Color.LTGRAY);
            }
            if (calendar.equals(selected)) {
                cell.setBackgroundColor(SELECTED_BG);
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!inRange(calendar)) {
                        if (onCalendarSelectListener != null) {
                            onCalendarSelectListener.onCalendarOutOfRange(calendar);
                        }
                        return;
                    }
                    selected = calendar;
                    buildMonth();
                    if (onCalendarSelectListener != null) {
                        onCalendarSelectListener.onCalendarSelect(calendar, true);
                    }
                }
            });
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        onCalendarSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        onYearChangeListener = listener;
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }
}
