/*
 * Makes a tile appear by growing it from a tenth of its width to full size around the same centre
 * over five draws. After that it puts the original rectangle back, while the base class counts
 * ticks down once per draw.
 */
package minesweeper.Button.Mines.block2048;

import android.graphics.Canvas;
import android.graphics.RectF;

public class AppearTile2048 extends AnimatedTile2048
{
	private final float startSize;
	private final float initialSize;
	private final RectF init;
	private final RectF animatedRectF;
	private final int maxTicks;

	public AppearTile2048(DrawableTile2048 tile)
	{
		super(tile);

		init = tile.getTileRectF();
		initialSize = init.right - init.left;
		startSize = initialSize*0.1f;

		maxTicks = 5;
		setTicks(maxTicks);

		animatedRectF = new RectF();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		final int ticks = getTicks();
		if (ticks <= 0)
		{
			tile.setTileRectF(init);
		}else
		{
			// Example with width 100: at ticks 5 the size is 10, and at ticks 3 it is 10 + 90 *
			// 0.4 = 46, so delta insets each side by 27.
			final float size = lerp(startSize, initialSize, (float) (maxTicks-ticks) / maxTicks);
			final float delta = (initialSize-size)/2;

			animatedRectF.left = init.left + delta;
			animatedRectF.right = init.right - delta;
			animatedRectF.top = init.top + delta;
			animatedRectF.bottom = init.bottom - delta;

			tile.setTileRectF(animatedRectF, false);
		}

		super.onDraw(canvas);
	}
}
