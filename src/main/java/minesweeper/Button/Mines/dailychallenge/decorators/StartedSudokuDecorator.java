/*
 * Marks each day in its copied set with a small filled dot, red by default. Days passed to
 * processDates are removed from the set, and getDates returns that same live set. No drawable is
 * used, only the circle.
 */
package minesweeper.Button.Mines.dailychallenge.decorators;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Collection;
import java.util.HashSet;

import minesweeper.Button.Mines.CustomCalendar.CalendarDay;
import minesweeper.Button.Mines.CustomCalendar.DayViewDecorator;

public class StartedSudokuDecorator implements DayViewDecorator {

    private final HashSet<CalendarDay> dates;
    private final Paint paint;

    public StartedSudokuDecorator(Collection<CalendarDay> dates) {
        this(Color.RED, dates);
    }

    public StartedSudokuDecorator(int color, Collection<CalendarDay> dates) {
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
        // Integer division with a 3 px floor: size 44 gives radius 5, which is smaller than the
        // solved marker's 8. The dot sits at the same spot, size/3 below y.
        float radius = Math.max(3, size / 8);
        canvas.drawCircle(x + 1, y + size / 3, radius, paint);
    }

    @Override
    public void processDates(HashSet<CalendarDay> days) {
        // Each given day is removed, so it stops getting a dot.
        for(CalendarDay day: days) {
            dates.remove(day);
        }
    }

    @Override
    public HashSet<CalendarDay> getDates() {
        return dates;
    }
}
