/*
 * Builds a vertical layout with a month title, a row of short weekday names starting at the
 * locale's first weekday, and a fixed six-row list in which each row draws seven days. The shown
 * month lives in shownYear and shownMonth. showMonth updates the title and refreshes the adapter,
 * and each WeekView asks dayAt which date sits in each of its cells. The min, max and display-max
 * bounds decide which days draw in the normal colour and accept taps. Their setters and
 * addDecorator call invalidateAllWeekViews so the visible rows redraw. The swipe listener is
 * handed to the list, and nothing in this class changes the month on a swipe.
 */
package minesweeper.Button.Mines.CustomCalendar;

import Dalmelix.Button.Mines.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A month calendar: the month title, the weekday names and six week rows in a MyListView. A tap
 * on a day in range picks it; setDate changes the shown month. Decorators draw under the day
 * numbers, in the order they were added.
 */
public class MyCalendar extends LinearLayout {

    public interface OnDateChangeListener {
        void onSelectedDayChange(MyCalendar view, int year, int month, int dayOfMonth);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(MyCalendar widget, int year, int month);
    }

    private static final int WEEKS_SHOWN = 6;

    private final TextView monthTitle;
    private final MyListView weekList;
    private final WeekAdapter weekAdapter = new WeekAdapter();
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    /**
     * Read once at construction, so the header and grid follow the locale active at that time. The
     * value uses Calendar's 1 (Sunday) to 7 (Saturday).
     */
    private final int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    private final int textColor;
    private final int disabledTextColor;

    private CalendarDay currentDay;
    private CalendarDay minDate;
    private CalendarDay maxDate;
    /**
     * An extra upper bound that affects only drawing and taps; setDate clamps to minDate and
     * maxDate alone.
     */
    private CalendarDay displayMaxDate;
    // The shown month; the grid starts at the first day of that week.
    private int shownYear;
    private int shownMonth;

    private OnDateChangeListener onDateChangeListener;
    private OnMonthChangeListener onMonthChangeListener;

    public MyCalendar(Context context) {
        this(context, null);
    }

    public MyCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textColor = getResources().getColor(R.color.calendarText, null);
        disabledTextColor = getResources().getColor(R.color.calendarTextDisabled, null);

        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        monthTitle.setTextColor(textColor);
        monthTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        monthTitle.setTypeface(Typeface.DEFAULT_BOLD);
        addView(monthTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekDays = new LinearLayout(context);
        // getShortWeekdays is indexed by the Calendar day constants 1 to 7; index 0 is unused.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(textColor);
            // Rotates the names so they start at firstDayOfWeek. With Monday (2) first, i = 0
            // gives (1 + 0) % 7 + 1 = 2 (Monday) and i = 6 gives (1 + 6) % 7 + 1 = 1 (Sunday).
            name.setText(names[(firstDayOfWeek - 1 + i) % 7 + 1]);
            weekDays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        weekList = new MyListView(context);
        // The list is styled to look like a plain grid, with no dividers, no selection highlight,
        // no scroll bar and no overscroll glow.
        weekList.setDivider(null);
        weekList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        weekList.setVerticalScrollBarEnabled(false);
        weekList.setOverScrollMode(OVER_SCROLL_NEVER);
        weekList.setAdapter(weekAdapter);
        addView(weekList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Starts on today. shownYear and shownMonth are still 0, so showMonth sees a change, but
        // notify is false and no listener is set yet anyway.
        currentDay = CalendarDay.from(Calendar.getInstance());
        showMonth(currentDay.getYear(), currentDay.getMonth(), false);
    }

    public void setDisplayMaxDate(CalendarDay day) {
        displayMaxDate = day;
        invalidateAllWeekViews();
    }

    public CalendarDay getDisplayMaxDate() {
        return displayMaxDate;
    }

    public void setMinDate(long millis) {
        // Only the day is kept, so any time within that day compares equal to it.
        minDate = fromMillis(millis);
        invalidateAllWeekViews();
    }

    public void setMaxDate(long millis) {
        maxDate = fromMillis(millis);
        invalidateAllWeekViews();
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        onDateChangeListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    public void setOnSwipeListener(MyListView.SimpleSwipeListener listener) {
        weekList.setOnSwipeListener(listener);
    }

    /**
     * @return the current date: today at first, then the last date set or tapped
     */
    public CalendarDay getCalendarDay() {
        return currentDay;
    }

    /**
     * Adds a decorator. Its dates (if any) are taken from the decorators added before it, so the
     * newest one marks a day.
     */
    public void addDecorator(DayViewDecorator decorator) {
        // Each older decorator receives the new decorator's dates through processDates, so the
        // newest decorator owns those days. A decorator whose getDates returns null hands nothing
        // over.
        if (decorator.getDates() != null) {
            for (DayViewDecorator old : decorators) {
                old.processDates(decorator.getDates());
            }
        }
        decorators.add(decorator);
        invalidateAllWeekViews();
    }

    public void setDate(long date) {
        setDate(date, false, false);
    }

    /**
     * Makes the date (kept within the min and max dates) current and shows its month. The whole
     * month is always shown, so animate and center change nothing.
     */
    public void setDate(long date, boolean animate, boolean center) {
        CalendarDay day = fromMillis(date);
        // A date before minDate becomes minDate and one after maxDate becomes maxDate.
        // displayMaxDate is not applied, so the current day may lie past it.
        if (minDate != null && day.compareTo(minDate) < 0) day = minDate;
        if (maxDate != null && day.compareTo(maxDate) > 0) day = maxDate;
        currentDay = day;
        // notify is true, so programmatic changes also reach the month listener, but only when the
        // month actually differs from the one shown.
        showMonth(day.getYear(), day.getMonth(), true);
        invalidateAllWeekViews();
    }

    public void invalidateAllWeekViews() {
        // Only rows that currently exist as list children are invalidated. Rows the adapter builds
        // later draw from the current state anyway.
        for (int i = 0; i < weekList.getChildCount(); i++) {
            weekList.getChildAt(i).invalidate();
        }
        weekList.invalidate();
    }

    private void showMonth(int year, int month, boolean notify) {
        boolean changed = year != shownYear || month != shownMonth;
        shownYear = year;
        shownMonth = month;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        // "LLLL" is the stand-alone month name, which some locales spell differently from the
        // month inside a full date.
        monthTitle.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(c.getTime()));
        // The row count never changes. Notifying makes the list rebind its rows, so each WeekView
        // redraws for the new month.
        weekAdapter.notifyDataSetChanged();
        if (changed && notify && onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(this, year, month);
        }
    }

    private boolean isInRange(CalendarDay day) {
        if (minDate != null && day.compareTo(minDate) < 0) return false;
        if (maxDate != null && day.compareTo(maxDate) > 0) return false;
        // Example: with displayMaxDate set to today, future days within min and max still draw in
        // the disabled colour and ignore taps.
        return displayMaxDate == null || day.compareTo(displayMaxDate) <= 0;
    }

    private void onDayTapped(CalendarDay day) {
        // The shown month stays the same, because only cells inside the shown month can be tapped.
        currentDay = day;
        if (onDateChangeListener != null) {
            onDateChangeListener.onSelectedDayChange(this, day.getYear(), day.getMonth(), day.getDay());
        }
        invalidateAllWeekViews();
    }

    private static CalendarDay fromMillis(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return CalendarDay.from(c);
    }

    /**
     * @return the day in the given cell of the shown month's grid, or null for a cell outside it
     */
    private CalendarDay dayAt(int week, int column) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth, 1);
        // Gives the number of blank cells before day 1. Example: a month starting on Wednesday (4)
        // with Monday (2) first gives (4 - 2 + 7) % 7 = 2.
        int offset = (c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        // With that offset, row 0, column 2 gives 0 * 7 + 2 - 2 + 1 = 1. Cells before day 1 or
        // after the month's last day return null and draw empty.
        int day = week * 7 + column - offset + 1;
        if (day < 1 || day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) return null;
        return CalendarDay.from(shownYear, shownMonth, day);
    }

    private class WeekAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return WEEKS_SHOWN;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The list recycles rows. week is reassigned for every position, so a reused row draws
            // its new week.
            WeekView view = convertView instanceof WeekView ? (WeekView) convertView : new WeekView(getContext());
            view.week = position;
            view.invalidate();
            return view;
        }
    }

    /**
     * One row of seven days.
     */
    private class WeekView extends View {
        int week;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float downX, downY;

        WeekView(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height is 4/35 of the width, which is 4/5 of a cell's width: a row 700 px wide
            // is 80 px high.
            setMeasuredDimension(width, width * 4 / (7 * 5));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = getWidth() / 7f;
            // The text size is the smaller of cell width and row height, divided by 2.2. In a 700
            // x 80 row, min(100, 80) / 2.2 gives 36 px.
            int size = (int) (Math.min(cellWidth, getHeight()) / 2.2f);
            paint.setTextSize(size);
            // Putting the baseline a third of the text size below the middle roughly centres the
            // digits vertically: 40 + 36 / 3 = 52 in that row.
            int baseline = getHeight() / 2 + size / 3;
            for (int column = 0; column < 7; column++) {
                CalendarDay day = dayAt(week, column);
                if (day == null) continue;
                int x = (int) (cellWidth * column + cellWidth / 2);
                // Decorators draw before the number, so the number stays on top, and later
                // decorators draw over earlier ones.
                for (DayViewDecorator decorator : decorators) {
                    if (decorator.shouldDecorate(day)) {
                        decorator.decorate(canvas, x, baseline, size);
                    }
                }
                paint.setColor(isInRange(day) ? textColor : disabledTextColor);
                canvas.drawText(String.valueOf(day.getDay()), x, baseline, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every event is consumed, so this row keeps receiving the gesture after ACTION_DOWN.
            // MyListView's gesture detector still sees each event first in dispatchTouchEvent.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    // A swipe is not a tap.
                    if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                        return true;
                    }
                    // Maps the touch x to a column and clamps it to 0 to 6 for touches at the
                    // edges. In a 700 px row, x = 350 gives 350 * 7 / 700 = 3.
                    int column = Math.min(6, Math.max(0, (int) (event.getX() * 7 / getWidth())));
                    CalendarDay day = dayAt(week, column);
                    if (day != null && isInRange(day)) {
                        // performClick keeps accessibility click handling in step with this custom
                        // touch handling.
                        performClick();
                        onDayTapped(day);
                    }
                    return true;
            }
            return true;
        }
    }
}
