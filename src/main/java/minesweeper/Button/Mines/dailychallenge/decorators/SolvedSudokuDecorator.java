/*
 * Marks the days in a given set with an optional drawable plus a filled dot, in green unless
 * another colour is passed. The constructor copies the dates into its own set, and shouldDecorate
 * tests membership in that set. processDates deletes days from it, and getDates hands out the same
 * live set, so changes through either one alter what is drawn.
 */
package minesweeper.Button.Mines.dailychallenge.decorators;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.Collection;
import java.util.HashSet;

import minesweeper.Button.Mines.CustomCalendar.CalendarDay;
import minesweeper.Button.Mines.CustomCalendar.DayViewDecorator;

public class SolvedSudokuDecorator implements DayViewDecorator {

    private final Drawable drawable;
    private final HashSet<CalendarDay> dates;
    private final Paint paint;

    public SolvedSudokuDecorator(Collection<CalendarDay> dates, Drawable drawable) {
        this(Color.GREEN, dates, drawable);
    }

    public SolvedSudokuDecorator(int color, Collection<CalendarDay> dates, Drawable drawable) {
        this.drawable = drawable;
        // Copying means later changes to the caller's collection do not affect this decorator.
        this.dates = new HashSet<>(dates);
        this.paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(Canvas canvas, int x, int y, int size) {
        if (drawable != null) {
            // Uses the same box as SelectorDecorator, about 1.8 × size wide and centred size/3
            // above y, so the two drawables line up on the same cell.
            int marginLeftRight = (int) (size / 1.1f);
            int marginBottomTop = - (int) (size / 3f);
            int adjY = y + marginBottomTop;
            drawable.setBounds(x - marginLeftRight, adjY - marginLeftRight, x + marginLeftRight, adjY + marginLeftRight);
            drawable.draw(canvas);
        }

        // size/5 is integer division, with a floor of 5 px. For size 44 the radius is 8; for size
        // 20 it is max(5, 4) = 5. The dot sits size/3 below y.
        float radius = Math.max(5, size / 5);
        canvas.drawCircle(x + 1, y + size / 3, radius, paint);
    }

    @Override
    public void processDates(HashSet<CalendarDay> days) {
        // Removing the given days means shouldDecorate returns false for them afterwards.
        for(CalendarDay day: days) {
            dates.remove(day);
        }
    }

    @Override
    public HashSet<CalendarDay> getDates() {
        return dates;
    }
}
