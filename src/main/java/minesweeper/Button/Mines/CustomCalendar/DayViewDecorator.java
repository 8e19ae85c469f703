package minesweeper.Button.Mines.CustomCalendar;

import android.graphics.Canvas;

import java.util.HashSet;

/**
 * Draws something under a day's number in MyCalendar.
 */
public interface DayViewDecorator {

    /**
     * @return true if decorate should be called for this day
     */
    boolean shouldDecorate(CalendarDay day);

    /**
     * @param x    the horizontal centre of the day number
     * @param y    the baseline of the day number
     * @param size the text size of the day number in pixels
     */
    void decorate(Canvas canvas, int x, int y, int size);

    /**
     * Called with the days of a decorator added later: those days are now that decorator's.
     */
    void processDates(HashSet<CalendarDay> days);

    /**
     * @return the days this decorator marks, or null if they are not handed to older decorators
     */
    HashSet<CalendarDay> getDates();
}
