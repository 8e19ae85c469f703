/*
 * Draws a highlight drawable behind exactly one day, the one stored through setSelectedDay, with
 * the calendar matching days via shouldDecorate. While no day is set, nothing matches.
 * processDates ignores its input, and getDates returns null instead of a set.
 */
package minesweeper.Button.Mines.dailychallenge.decorators;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.HashSet;

import minesweeper.Button.Mines.CustomCalendar.CalendarDay;
import minesweeper.Button.Mines.CustomCalendar.DayViewDecorator;

public class SelectorDecorator implements DayViewDecorator {

    private final Drawable drawable;
    private CalendarDay selectedDay;

    public SelectorDecorator(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return (selectedDay != null && selectedDay.equals(day));
    }

    @Override
    public void decorate(Canvas canvas, int x, int y, int size) {
        if (drawable != null) {
            // Builds a square about 1.8 × size wide, centred size/3 above y. For size 44: the
            // half-width is (int)40.0 = 40 and the offset is −14, giving a box from (x−40, y−54)
            // to (x+40, y+26).
            int marginLeftRight = (int) (size / 1.1f);
            int marginBottomTop = - (int) (size / 3f);
            int adjY = y + marginBottomTop;
            drawable.setBounds(x - marginLeftRight, adjY - marginLeftRight, x + marginLeftRight, adjY + marginLeftRight);
            drawable.draw(canvas);
        }
    }

    @Override
    public void processDates(HashSet<CalendarDay> days) {

    }

    @Override
    public HashSet<CalendarDay> getDates() {
        return null;
    }

    public CalendarDay getSelectedDay() {
        return selectedDay;
    }

    public void setSelectedDay(CalendarDay selectedDay) {
        this.selectedDay = selectedDay;
    }

}
