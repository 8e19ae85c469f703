/*
 * Holds a date as a year, a 0-based month and a day. It supports ordering, equality and a
 * "yyyy-MM-dd" text form that can be read back. from(int,int,int) and from(Calendar) accept any
 * values unchecked. Only the string parser rejects months outside 1 to 12 and days outside 1 to
 * 31.
 */
package minesweeper.Button.Mines.CustomCalendar;

import java.util.Calendar;
import java.util.Locale;

/**
 * One calendar day: year, 0-based month and day of month. Immutable.
 */
public final class CalendarDay implements Comparable<CalendarDay> {

    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    public static CalendarDay from(Calendar calendar) {
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static CalendarDay from(CalendarDay day) {
        return new CalendarDay(day.year, day.month, day.day);
    }

    /**
     * Reads the form written by getDate ("2024-01-05" for 2024, month 0, day 5); returns null for
     * null, empty or malformed text.
     */
    public static CalendarDay from(String date) {
        if (date == null) return null;
        // Text that does not split on dashes into exactly three parts returns null.
        String[] parts = date.trim().split("-");
        if (parts.length != 3) return null;
        try {
            int y = Integer.parseInt(parts[0]);
            // The text holds 1-based months, so "2024-03-05" gives month 2. The day is only
            // checked against 31, so "2024-02-30" is accepted.
            int m = Integer.parseInt(parts[1]) - 1;
            int d = Integer.parseInt(parts[2]);
            if (m < 0 || m > 11 || d < 1 || d > 31) return null;
            return new CalendarDay(y, m, d);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getYear() {
        return year;
    }

    /**
     * @return the 0-based month, as in Calendar.MONTH
     */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * @return the day as "yyyy-MM-dd" with a 1-based month; from(String) reads it back
     */
    public String getDate() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    public Calendar toCalendar() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear zeroes the time fields first, so the result is midnight of that day. A Calendar is
        // lenient by default, so out-of-range values roll over into the next month or year.
        c.set(year, month, day);
        return c;
    }

    @Override
    public int compareTo(CalendarDay other) {
        if (year != other.year) return year < other.year ? -1 : 1;
        if (month != other.month) return month < other.month ? -1 : 1;
        if (day != other.day) return day < other.day ? -1 : 1;
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CalendarDay)) return false;
        CalendarDay that = (CalendarDay) o;
        return year == that.year && month == that.month && day == that.day;
    }

    @Override
    public int hashCode() {
        // Example: year 2024, month 0, day 5 gives (24288 + 0) * 32 + 5 = 777221. In-range days
        // never collide, because months stay below 12 and days below 32.
        return (year * 12 + month) * 32 + day;
    }

    @Override
    public String toString() {
        return "CalendarDay{" + getDate() + "}";
    }
}
