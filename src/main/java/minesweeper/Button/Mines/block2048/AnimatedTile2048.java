package minesweeper.Button.Mines.block2048;

import android.graphics.Canvas;

/**
 * Base for a tile drawn over a fixed number of frames. Each onDraw consumes one tick, and the
 * animation counts as done once ticks drops below zero.
 */
public class AnimatedTile2048
{
	protected final DrawableTile2048 tile;
	/**
	 * Starts at -1, so a tile with no setTicks call is done from the first check.
	 */
	private int ticks = -1;

	public AnimatedTile2048(DrawableTile2048 tile)
	{
		this.tile = tile;
	}

	public void onDraw(Canvas canvas)
	{
		tile.onDraw(canvas);
		// The decrement follows the draw, so setTicks(n) gives n + 1 draws before isAnimationDone
		// turns true.
		--ticks;
	}

	public boolean isAnimationDone()
	{
		return ticks < 0;
	}

	public void setTicks(int ticks)
	{
		this.ticks = ticks;
	}

	public int getTicks()
	{
		return ticks;
	}

	/**
	 * Линейная интерполяция между a и b.
	 *
	 * @param a начальное значение
	 * @param b конечное значение
	 * @param t доля пути [0; 1.0f]
	 * @return промежуточное значение
	 */
	public static float lerp(float a, float b, float t)
	{
		return a + (b - a) * t;
	}
}
