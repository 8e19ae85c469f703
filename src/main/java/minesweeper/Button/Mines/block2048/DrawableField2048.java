/*
 * Renders an Android Canvas view of a square 2048 board, with toolbar icons, score and record
 * text, empty slots, number tiles and swipe animations. The caller supplies layout, bitmaps and
 * palettes through the setters, then calls sync with a Model2048 to rebuild the tile list and,
 * when animating, to work out which old tiles slide where and which tiles appear. onDraw then runs
 * the animation in phases, first moving tiles and then appearing ones, before falling back to
 * static tiles. onTouchDownEvent maps a touch to a toolbar action using the same bitmap positions
 * that onDraw uses.
 */
package minesweeper.Button.Mines.block2048;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class DrawableField2048 {

	/**
	 * Palette layout: index 0 is the field colour and index 1 is the empty-slot colour. From index
	 * 2 on, each tile value takes a pair of entries, its fill colour followed by its text colour.
	 * formDrawableTile computes the pair index.
	 */
	public static final int COLOR_FIELD_INDEX = 0;
	public static final int COLOR_BACKGROUND_TILE_INDEX = 1;
	public static final int COLOR_TILE_START_INDEX = 2;
	private boolean animation;
	private final int swipeDeltaSteps = 5;  // из сколько частей разбивается ячейка при анимации

	private final RectF fieldRectF;
	private final Paint fieldBackgroundPaint;
	private final List<DrawableTile2048> tiles;
	private final List<AnimatedTile2048> movingTiles;      // перемещаемые ячейки
	private final List<AnimatedTile2048> appearedTiles;    // появившиеся ячейки
	/**
	 * Indexed [x][y] and reused between moves. In each cell, tile1 holds the tile that sat there
	 * before the swipe. fillAnimationFields reallocates the array only when the board size
	 * changes.
	 */
	private AnimatedCell[][] movingAnimationField;         // поле для формирования перемещения ячеек
	/**
	 * Indexed [x][y]. Marks cells that get an AppearTile2048 this move, so onDraw skips the static
	 * tile at that spot during the appear phase.
	 */
	private AnimatedCell[][] appearingAnimationField;      // поле для формирования появления ячеек
	/**
	 * Scratch list that is refilled for each row or column. It holds the non-empty cells in swipe
	 * order: the cell nearest the edge the tiles move towards comes first.
	 */
	private final List<AnimatedCell> merge;                // столбцы ячеек

	private Bitmap recordCup;
	private Bitmap bitmapPause;
	private Bitmap bitmapExit;
	private Bitmap bitmapUndo;
	private float undoPositionX;
	private float undoPositionY;
	private float scoreTextX;
	private  float scoreTextY;
	private float recordTextX;
	private float recordTextY;
	private float pausePositionX;          // координаты кнопки паузы
	private float pausePositionY;
	private float exitPositionX;           // координаты кнопки выхода
	private float exitPositionY;
	private final RectF pauseRectF;        // область границ для кнопки паузы
	private final RectF exitRectF;         // область границ для кнопки выхода
	private final RectF undoRectF;         // область границ для кнопки UndoArrow
	private int primaryColor;
	private int scoreFontSize = 80;


	private int score;                     // текущий счёт
	private int record;                    // рекорд
	private float tileSize;                // размер ячейки
	private int textSize;                  // размер текста, отображаемого в ячейке
	private float tileDx;                  // размер промежутка между ячейками
	private float fieldStartX;             // x - координата левого верхнего угла поля на котором отображаются ячейки
	private float fieldStartY;             // y
	private int tilesNumber;               // квадратов по вертикали и горизонтали
	private int[][] palettes;              // цветовая палитра
	private int[] currentPalette;          // текущий набор цветов палитры
	private int mergeMaxValue;             // значение последнего слияния (от 32 и выше)
	/**
	 * Set by setMergeTileEvent when a merge reaches 32 or more. It is read and reset in the first
	 * onDraw frame of the appear phase, so the merge sound plays once per move.
	 */
	private boolean mergeTiles;            // для задания звука

	private Block2048Activity block2048Activity;

	private String scoreText = "";
	private String recordText = "";
	private float rx = 10;
	private float ry = 10;
	private int fieldColor = 0xffBBADA0;
	private int backgroundTileColor = 0xffD6CDC4;

	public DrawableField2048() {

		fieldBackgroundPaint = new Paint();
		fieldBackgroundPaint.setAntiAlias(true);
		fieldBackgroundPaint.setStyle(Paint.Style.FILL);
		fieldBackgroundPaint.setColor(fieldColor);
		fieldBackgroundPaint.setTextSize(scoreFontSize);
		fieldRectF = new RectF();
		pauseRectF = new RectF();
		exitRectF = new RectF();
		undoRectF = new RectF();
		tiles = new ArrayList<>();
		movingTiles = new ArrayList<>();
		appearedTiles = new ArrayList<>();
		merge = new ArrayList<>();
	}

	public RectF getFieldRectF() {
		return fieldRectF;
	}

	/**
	 * Copies the four edges into the owned RectF, so a later change to the caller's object does
	 * not move the field.
	 */
	public void setFieldRectF(RectF rectF) {
		this.fieldRectF.left = rectF.left;
		this.fieldRectF.top = rectF.top;
		this.fieldRectF.right = rectF.right;
		this.fieldRectF.bottom = rectF.bottom;
	}

	public void setFieldRectF(float left, float top, float right, float bottom) {
		this.fieldRectF.left = left;
		this.fieldRectF.top = top;
		this.fieldRectF.right = right;
		this.fieldRectF.bottom = bottom;
	}

	public void setRxRy(float rx, float ry) {
		this.rx = rx;
		this.ry = ry;
	}

	public void setFieldColor(int color) {
		fieldColor = color;
	}

	public void addDrawableTile(DrawableTile2048 tile) {
		tiles.add(tile);
	}

	public void clearDrawableTiles() {
		tiles.clear();
	}

	public void setRecordCup(Bitmap bitmap){
		recordCup = bitmap;
	}

	public void setRecordCupXY(float x, float y){
		recordCupX = x;
		recordCupY = y;
	}
	private float recordCupX;
	private float recordCupY;

	public void setBitmapPause(Bitmap bitmap) {
		bitmapPause = bitmap;
	}

	public void setPausePositionXY(float x, float y) {
		pausePositionX = x;
		pausePositionY = y;
	}

	public void setBitmapExit(Bitmap bitmap) {
		bitmapExit = bitmap;
	}

	public void setExitPositionXY(float x, float y) {
		exitPositionX = x;
		exitPositionY = y;
	}

	public void setBitmapUndo(Bitmap bitmap) {
		bitmapUndo = bitmap;
	}

	public void setUndoPositionXY(float x, float y) {
		undoPositionX = x;
		undoPositionY = y;
	}

	public void setScoreTextXY(float x, float y) {
		scoreTextX = x;
		scoreTextY = y;
	}

	public void setRecordTextXY(float x, float y) {
		recordTextX = x;
		recordTextY = y;
	}

	public void setPrimaryColor(int primaryColor){
		this.primaryColor = primaryColor;
	}


	/**
	 * Also applies the size to the shared paint, because score and record text are drawn with
	 * fieldBackgroundPaint.
	 */
	public void setScoreFontSize(int size){

		scoreFontSize = size;
		fieldBackgroundPaint.setTextSize(size);
	}

	public float getTileDx() {
		return tileDx;
	}

	public void setTileDx(float tileDx) {
		this.tileDx = tileDx;
	}

	public float getTileSize() {
		return tileSize;
	}

	public void setTileSize(float tileSize) {
		this.tileSize = tileSize;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int size) {
		this.textSize = size;
	}

	public float getFieldStartX() {
		return fieldStartX;
	}

	public void setFieldStartX(float startX) {
		this.fieldStartX = startX;
	}

	public float getFieldStartY() {
		return fieldStartY;
	}

	public void setFieldStartY(float startY) {
		this.fieldStartY = startY;
	}

	public void setBackgroundTileColor(int color) {
		backgroundTileColor = color;
	}

	public void setTilesNumber(int number) {
		tilesNumber = number;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		// The text is cached here so that each frame draws a ready string.
		this.score = score;
		scoreText = String.valueOf(score);
	}

	public int getRecord() {
		return record;
	}

	public void setRecord(int record) {
		this.record = record;
		recordText = String.valueOf(record);
	}

	public void setPalettes(int[][] palettes) {
		this.palettes = palettes;
	}

	public void setCurrentPalette(int index) {
		// A null palette set or an out-of-range index is ignored, and the previously selected
		// palette stays in use.
		if (palettes != null && index >= 0 && index < palettes.length) currentPalette = palettes[index];
	}

	public int getColor(int type) {
		// An index past the end of the palette falls back to a fixed colour. For example, a tile
		// value too large for the palette's pairs gets this colour instead of failing.
		if (currentPalette != null && type >= 0 && type < currentPalette.length) return currentPalette[type];
		return 0xffA39282;
	}

	public int getTextColor(int type) {
		// Same index check as getColor, but the fallback is opaque white for text.
		if (currentPalette != null && type >= 0 && type < currentPalette.length) return currentPalette[type];
		return 0xffffffff;
	}

	public boolean isAnimation() {
		return animation;
	}

	public void setAnimation(boolean animation) {
		this.animation = animation;
	}

	public void setBlock2048Activity(Block2048Activity block2048Activity) {
		this.block2048Activity = block2048Activity;
	}

	// класс ячейки для анимации
	private static class AnimatedCell {

		/**
		 * tile1 is the tile at this position before the move, and tile2 is the neighbour that
		 * merges into it. appearTile is only used in appearingAnimationField.
		 */
		private MovingTile2048 tile1;
		private MovingTile2048 tile2;
		private AppearTile2048 appearTile;

		public AnimatedCell() {
			clear();
		}

		public void clear() {
			this.tile1 = null;
			this.tile2 = null;
			this.appearTile = null;
		}

		public boolean isEmpty() {
			return tile1 == null && tile2 == null && appearTile == null;
		}

		public MovingTile2048 getTile1() {
			return tile1;
		}

		public void setTile1(MovingTile2048 tile) {
			this.tile1 = tile;
		}

		public MovingTile2048 getTile2() {
			return tile2;
		}

		public void setTile2(MovingTile2048 tile) {
			this.tile2 = tile;
		}

		public AppearTile2048 getAppearTile() {
			return appearTile;
		}

		public void setAppearTile(AppearTile2048 tile) {
			this.appearTile = tile;
		}

	}

	// прорисовка сцены
	public void onDraw(Canvas canvas) {
		// рисуем поле и фоновые ячейки (плашки)
		drawFieldBackground(canvas);
		// Three phases. While any moving tile exists, only moving tiles are drawn, and the list is
		// cleared once every one reports done. On later frames the appearing tiles are drawn over
		// the static tiles. When both lists are empty, only static tiles are drawn.
		final int size = movingTiles.size();
		if (size > 0) {  // анимация перемещения плиток
			boolean anyIncompleteTiles = false;
			for (AnimatedTile2048 movingTile : movingTiles) {
				movingTile.onDraw(canvas);
				if (!movingTile.isAnimationDone()) anyIncompleteTiles = true;
			}
			// The list is emptied only after all tiles have finished. On the next frame the appear
			// phase starts.
			if (!anyIncompleteTiles) movingTiles.clear();
		} else {
			final int appearedSize = appearedTiles.size();
			if (appearedSize > 0) {  // анимация появления плиток
				boolean anyIncompleteTiles = false;
				for (AnimatedTile2048 appearedTile : appearedTiles) {
					appearedTile.onDraw(canvas);
					if (!appearedTile.isAnimationDone()) anyIncompleteTiles = true;
				}
				// Keeps isAnimation true until every appear effect has finished, then clears the
				// list so the next frame takes the plain branch.
				setAnimation(anyIncompleteTiles);

				if (!anyIncompleteTiles) appearedTiles.clear();
				// A static tile is skipped when an appear tile is registered at its cell, so a new
				// or merged tile is not painted twice. If appearingAnimationField was never
				// created, no static tile is drawn in this phase.
				for (DrawableTile2048 tile : tiles) {
					// проверка задана ли ячейка для рисования (чтоб не прорисовть дважды)
					if (appearingAnimationField != null && appearingAnimationField[tile.getX()][tile.getY()].getAppearTile() == null) tile.onDraw(canvas);
				}
				// Runs on the first appear-phase frame after a merge of 32 or more. The flag is
				// then reset, so the sound does not repeat on later frames.
				if (mergeTiles && block2048Activity != null) block2048Activity.playSoundMerge();
				mergeTiles = false;
			} else {
				// No animation lists are left, so the animation flag is cleared before drawing the
				// board as-is.
				setAnimation(false);
				// анимации нет - прорисовываем обычным способом
				for (DrawableTile2048 tile : tiles) tile.onDraw(canvas);
			}
		}
	}

	// рисуем поле и фоновые ячейки (плашки)
	private void drawFieldBackground(Canvas canvas) {
		// задаётся основной цвет палитры
		fieldBackgroundPaint.setColor(primaryColor);

		//прорисовка иконок на текущем тулбаре
		canvas.drawBitmap(recordCup, recordCupX, recordCupY, fieldBackgroundPaint);
		// All four icons share the paint, whose colour was just set to primaryColor. The colour is
		// reset at the start of every frame because the steps below change it.
		canvas.drawBitmap(bitmapPause, pausePositionX, pausePositionY, fieldBackgroundPaint);
		canvas.drawBitmap(bitmapExit, exitPositionX, exitPositionY, fieldBackgroundPaint);
		canvas.drawBitmap(bitmapUndo, undoPositionX, undoPositionY, fieldBackgroundPaint);
		canvas.drawBitmap(recordCup, recordCupX, recordCupY, fieldBackgroundPaint);

		// вывод счёта
		fieldBackgroundPaint.setTextAlign(Paint.Align.RIGHT);
		// Right alignment makes scoreTextX the right edge of the score, so longer numbers grow
		// leftwards. Record text is left-aligned, so recordTextX is its left edge.
		canvas.drawText(scoreText, scoreTextX, scoreTextY, fieldBackgroundPaint);
		// записываем рекорд
		fieldBackgroundPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(recordText, recordTextX, recordTextY, fieldBackgroundPaint);
		// задание цвета фона прямоугольника (поля)
		fieldBackgroundPaint.setColor(fieldColor);
		// рисуем основной прямоугольник
		canvas.drawRoundRect(fieldRectF, rx, ry, fieldBackgroundPaint);
		// задание цвета фона ячеек поля
		fieldBackgroundPaint.setColor(backgroundTileColor);
		// рисуем пустые фоновые ячейки (квадратики)
		final int n = tilesNumber;
		final float tilePositionDx = tileDx;
		float left, top;
		final float startX = fieldStartX;
		final float startY = fieldStartY;
		final float tileSize = this.tileSize;
		RectF rectF = new RectF();
		// Draws tilesNumber × tilesNumber empty slots using the same formula as formTileRectF. A
		// gap comes before every slot, including the first. For example, with startX 0, tileDx 10
		// and tileSize 100, column 2 spans 230 to 330.
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				// левый край
				left = startX + tilePositionDx * (x + 1) + tileSize * x;
				// верхний край
				top = startY + tilePositionDx * (y + 1) + tileSize * y;
				rectF.left = left;
				rectF.top = top;
				rectF.right = left + tileSize;
				rectF.bottom = top + tileSize;
				canvas.drawRoundRect(rectF, rx, ry, fieldBackgroundPaint);
			}
		}
	}

	// определяет, попадает ли пользователь своим нажатием в какой либо его интерфейса (кнопки)
	public Actions2048 onTouchDownEvent(float touchX, float touchY) {
		// Rectangles are rebuilt from the current positions and bitmap sizes on every touch, so
		// they follow later calls to the position setters. Checks run in the order pause, exit,
		// undo, and the first hit wins. All three bitmaps must be set before this is called.
		this.pauseRectF.left = pausePositionX;
		this.pauseRectF.top = pausePositionY;
		this.pauseRectF.right = pausePositionX + bitmapPause.getWidth();
		this.pauseRectF.bottom = pausePositionY + bitmapPause.getHeight();
		if (pauseRectF.contains(touchX, touchY)) {
			return Actions2048.ShowPauseDialog;
		}
		this.exitRectF.left = exitPositionX;
		this.exitRectF.top = exitPositionY;
		this.exitRectF.right = exitPositionX + bitmapExit.getWidth();
		this.exitRectF.bottom = exitPositionY + bitmapExit.getHeight();
		if (exitRectF.contains(touchX, touchY)) {
			return Actions2048.HomeButtonClick;
		}
		this.undoRectF.left = undoPositionX;
		this.undoRectF.top = undoPositionY;
		this.undoRectF.right = undoPositionX + bitmapUndo.getWidth();
		this.undoRectF.bottom = undoPositionY + bitmapUndo.getHeight();
		if (undoRectF.contains(touchX, touchY)) {
			return Actions2048.Undo;
		}
		return Actions2048.None;
	}

	// на входе объект модели.
	// animation - режим анимации
	public void sync(Model2048 model, boolean animation) {
		// The static tile list is always rebuilt from scratch. In animation mode the moves are
		// formed first, from the model's previous field. Otherwise any leftover animation lists
		// are dropped, so the board snaps to the new state. Layout values must be set beforehand,
		// because every rectangle is computed from them.
		clearDrawableTiles();
		final float startX = fieldStartX;
		final float startY = fieldStartY;
		if (animation) {  // режим анимации
			formTransitionAnimation(model);
		} else {
			appearedTiles.clear();
			movingTiles.clear();
		}

		// The slot count for the background is taken from the model on each sync.
		final int fieldSize = model.getFieldSize(); // находим размер поля
		setTilesNumber(fieldSize);
		RectF rectF = new RectF();
		int count = 0;
		// записываем в массив ненулевые ячейки поля
		for (int y = 0; y < fieldSize; y++) {
			for (int x = 0; x < fieldSize; x++) {
				count = model.getFieldTileValue(x, y);
				if (count > 0) {
					this.addDrawableTile(formDrawableTile(rectF, x, y, startX, startY, count));
				}
			}
		}
		// Newly spawned tiles get an appear effect only in animation mode. Each is registered in
		// appearingAnimationField so onDraw does not also draw its static copy.
		final List<Model2048.Tile> newTiles = model.getAddedTiles();
		if (newTiles.size() > 0 && animation) {  // добавляем на поле ячейку с появляющимися эффектами
			for (Model2048.Tile newTile : newTiles) {
				final DrawableTile2048 tile = formDrawableTile(rectF, newTile.getX(), newTile.getY(), startX, startY, newTile.getValue());
				final AppearTile2048 drawableAppearTile = new AppearTile2048(tile);
				appearedTiles.add(drawableAppearTile);
				if (appearingAnimationField != null) appearingAnimationField[newTile.getX()][newTile.getY()].setAppearTile(drawableAppearTile);
			}
		}
		// Clearing the model's added tiles after use means the next sync does not animate the same
		// spawn again.
		model.clearAddedTiles();
	}

	// на входе объект модели
	// формируем анимированные перемещения на поле
	private void formTransitionAnimation(Model2048 model) {
		final List<Model2048.Tile> previousTiles = model.getPreviousField();   // ячейки на предыдущем шаге
		final int fieldSize = model.getFieldSize();                            // находим размер поля
		// With no previous field, nothing moves. The animation fields are left untouched and the
		// animation flag is not set.
		if (previousTiles == null || previousTiles.size() == 0) return;
		// Only the first previous tile's swipe value is read, and it selects the direction for the
		// whole move.
		final Actions2048 swipe = previousTiles.get(0).getToSwipe();           // значение, записанное в первой ячейки указывает на направление смывки
		// Must run before the direction builders, which expect both fields at the current size and
		// holding the previous tiles.
		fillAnimationFields(previousTiles, fieldSize);
		switch (swipe) {
			case SwipeUp:
				formSwipeUpAnimation();
				break;
			case SwipeDown:
				formSwipeDownAnimation();
				break;
			case SwipeLeft:
				formSwipeLeftAnimation();
				break;
			case SwipeRight:
				formSwipeRightAnimation();
				break;
		}
		// The flag stays true until onDraw sees both animation lists finish.
		setAnimation(true);
	}

	// формирование анимации при смывке влево
	private void formSwipeLeftAnimation() {
		final Actions2048 swipe = Actions2048.SwipeLeft;
		// Each row is scanned left to right, so merge starts at the left edge. After merging, the
		// list index is the destination column. For example, the row [2,2,_,4] becomes [(2,2),4]:
		// the merged pair goes to column 0 and the 4 goes to column 1.
		final int length = movingAnimationField.length;
		int k;
		MovingTile2048 tile1;
		MovingTile2048 tile2;
		RectF rectF = new RectF();
		for (int y = 0; y < length; y++) {
			merge.clear();
			for (int x = 0; x < length; x++) {
				AnimatedCell cell = movingAnimationField[x][y]; // ячейка
				if (!cell.isEmpty()) merge.add(cell);
			}
			final int size = merge.size();
			if (size > 0) {
				mergeAnimatedCell(merge);
				// The list is shorter after merging, so only merge.size() columns are filled.
				// Every cell in it has tile1 set, because the moving field only ever receives
				// tile1 from fillAnimationFields.
				for (int x = 0; x < merge.size(); x++) {
					k = 0;
					AnimatedCell cell = merge.get(x);        // ячейка
					if ((tile1 = cell.getTile1()) != null) { // первая плитка ячейки
						tile1.setToX(x);
						tile1.setToY(tile1.getY());
						tile1.setSwipe(swipe);
						formMovingTile(tile1);      // формируем перемещающиеся плитки (анимация)
						movingTiles.add(tile1);
						k++;
					}
					if ((tile2 = cell.getTile2()) != null) {
						// The absorbed tile slides to the same target as tile1, so both end on one
						// cell.
						tile2.setToX(tile1.getToX());
						tile2.setToY(tile1.getToY());
						tile2.setSwipe(swipe);
						formMovingTile(tile2);
						movingTiles.add(tile2);
						k++;
					}
					// Two tiles in one cell means a merge. A new tile with the summed value is
					// queued to appear at the destination once the moves finish.
					if (k == 2) {  // слияние плиток
						setMergeTileEvent(tile2);
						DrawableTile2048 tile = formDrawableTile(rectF, tile2.getToX(), tile2.getToY(), fieldStartX, fieldStartY, tile2.getToValue());
						final AppearTile2048 drawableAppearTile = new AppearTile2048(tile);
						appearedTiles.add(drawableAppearTile);
						if (appearingAnimationField != null) appearingAnimationField[tile.getX()][tile.getY()].setAppearTile(drawableAppearTile);
					}
				}
			}
		}
	}

	// формирование анимации при смывке вправо
	private void formSwipeRightAnimation() {
		final Actions2048 swipe = Actions2048.SwipeRight;
		final int length = movingAnimationField.length;
		int k;
		MovingTile2048 tile1;
		MovingTile2048 tile2;
		RectF rectF = new RectF();
		for (int y = 0; y < length; y++) {
			merge.clear();
			for (int x = 0; x < length; x++) {
				AnimatedCell cell = movingAnimationField[x][y]; // ячейка
				// Inserting at the front reverses the row, so the rightmost tile is first and
				// merging starts from the right edge. For example, [2,_,2,4] is built as [4,2,2]
				// and merges to [4,(2,2)].
				if (!cell.isEmpty()) merge.add(0, cell);
			}
			final int size = merge.size();
			if (size > 0) {
				mergeAnimatedCell(merge);
				k = 0;
				// k counts list entries while x walks from the right edge, so entry k lands in
				// column length-1-k. For a length of 4 in the example above, the 4 goes to column
				// 3 and the merged pair to column 2. Columns beyond the list size are skipped by
				// the bounds check.
				for (int x = length - 1; x >= 0; x--) {
					if (k >= 0 && k < merge.size()) {
						AnimatedCell cell = merge.get(k);    // ячейка
						int i = 0;
						if ((tile1 = cell.getTile1()) != null) // первая плитка ячейки
						{
							tile1.setToX(x);
							tile1.setToY(tile1.getY());
							tile1.setSwipe(swipe);
							formMovingTile(tile1);   // формируем перемещающиеся плитки (анимация)
							movingTiles.add(tile1);
							i++;
						}
						if ((tile2 = cell.getTile2()) != null) {
							tile2.setToX(tile1.getToX());
							tile2.setToY(tile1.getToY());
							tile2.setSwipe(swipe);
							formMovingTile(tile2);
							movingTiles.add(tile2);
							i++;
						}
						if (i == 2)  // слияние плиток
						{
							setMergeTileEvent(tile2);
							DrawableTile2048 tile = formDrawableTile(rectF, tile2.getToX(), tile2.getToY(), fieldStartX, fieldStartY, tile2.getToValue());
							final AppearTile2048 drawableAppearTile = new AppearTile2048(tile);
							appearedTiles.add(drawableAppearTile);
							if (appearingAnimationField != null) appearingAnimationField[tile.getX()][tile.getY()].setAppearTile(drawableAppearTile);
						}
					}
					k++;
				}
			}
		}
	}

	// формирование анимации при смывке наверх
	private void formSwipeUpAnimation() {
		final Actions2048 swipe = Actions2048.SwipeUp;
		final int length = movingAnimationField.length;
		int k;
		MovingTile2048 tile1;
		MovingTile2048 tile2;
		RectF rectF = new RectF();
		// Same as the left swipe but per column. Cells are collected top to bottom, and the list
		// index becomes the destination row, while x stays unchanged.
		for (int x = 0; x < length; x++) {
			merge.clear();
			for (int y = 0; y < length; y++) {
				AnimatedCell cell = movingAnimationField[x][y]; // ячейка
				if (!cell.isEmpty()) merge.add(cell);
			}
			final int size = merge.size();
			if (size > 0) {
				mergeAnimatedCell(merge);
				for (int y = 0; y < merge.size(); y++) {
					k = 0;
					AnimatedCell cell = merge.get(y);        // ячейка
					if ((tile1 = cell.getTile1()) != null) { // первая плитка ячейки
						tile1.setToY(y);
						tile1.setToX(tile1.getX());
						tile1.setSwipe(swipe);
						formMovingTile(tile1);     // формируем перемещающиеся плитки (анимация)
						movingTiles.add(tile1);
						k++;
					}
					if ((tile2 = cell.getTile2()) != null) {
						tile2.setToX(tile1.getToX());
						tile2.setToY(tile1.getToY());
						tile2.setSwipe(swipe);
						formMovingTile(tile2);
						movingTiles.add(tile2);
						k++;
					}
					if (k == 2)  // слияние плиток
					{
						setMergeTileEvent(tile2);
						final DrawableTile2048 tile = formDrawableTile(rectF, tile2.getToX(), tile2.getToY(), fieldStartX, fieldStartY, tile2.getToValue());
						final AppearTile2048 drawableAppearTile = new AppearTile2048(tile);
						appearedTiles.add(drawableAppearTile);
						if (appearingAnimationField != null) appearingAnimationField[tile.getX()][tile.getY()].setAppearTile(drawableAppearTile);
					}
				}
			}
		}
	}

	// формирование анимации при смывке вниз
	private void formSwipeDownAnimation() {
		final Actions2048 swipe = Actions2048.SwipeDown;
		final int length = movingAnimationField.length;
		int k;
		MovingTile2048 tile1;
		MovingTile2048 tile2;
		RectF rectF = new RectF();
		for (int x = 0; x < length; x++) {
			merge.clear();
			// Column cells are inserted at the front, so the bottom tile comes first. Entry k then
			// lands in row length-1-k, counting y down from the last row.
			for (int y = 0; y < length; y++) {
				AnimatedCell cell = movingAnimationField[x][y]; // ячейка
				if (!cell.isEmpty()) {
					merge.add(0, cell);
				}
			}
			final int size = merge.size();
			if (size > 0) {
				mergeAnimatedCell(merge);
				k = 0;

				for (int y = length - 1; y >= 0; y--) {
					if (k >= 0 && k < merge.size()) {
						AnimatedCell cell = merge.get(k); // ячейка
						int i = 0;
						if ((tile1 = cell.getTile1()) != null) { // первая плитка ячейки
							tile1.setToY(y);
							tile1.setToX(tile1.getX());
							tile1.setSwipe(swipe);
							formMovingTile(tile1);     // формируем перемещающиеся плитки (анимация)
							movingTiles.add(tile1);
							i++;
						}
						if ((tile2 = cell.getTile2()) != null) {
							tile2.setToX(tile1.getToX());
							tile2.setToY(tile1.getToY());
							tile2.setSwipe(swipe);
							formMovingTile(tile2);
							movingTiles.add(tile2);
							i++;
						}
						if (i == 2)  // слияние плиток
						{
							setMergeTileEvent(tile2);
							DrawableTile2048 tile = formDrawableTile(rectF, tile2.getToX(), tile2.getToY(), fieldStartX, fieldStartY, tile2.getToValue());
							final AppearTile2048 drawableAppearTile = new AppearTile2048(tile);
							appearedTiles.add(drawableAppearTile);
							if (appearingAnimationField != null) appearingAnimationField[tile.getX()][tile.getY()].setAppearTile(drawableAppearTile);
						}
					}
					k++;
				}
			}
		}
	}

	// объединяет соседние ячейки с одинаковыми значениями в одну (вторая плитка становится tile2)
	private void mergeAnimatedCell(List<AnimatedCell> cells) {
		// Zero or one cell cannot merge. The loop below reads tile1 from each cell and assumes it
		// is not null.
		if (cells.size() <= 1) return;
		boolean ok = false;
		// Walks adjacent pairs. When tile1 values match, the next cell's tile is given the summed
		// target value, stored as this cell's tile2, and its cell is removed. The index then moves
		// past the merged cell, so one tile never merges twice. For example, [2,2,2] gives
		// [(2,2),2], and [2,2,4] gives [(2,2),4]: the 4 is compared with the 2 in tile1, not with
		// the sum.
		for (int i = 0; !ok; i++) {
			AnimatedCell cell = cells.get(i);  // столбец
			MovingTile2048 tile1 = cell.getTile1(); // ячейка
			int value1 = tile1.getValue();
			if ((i + 1) >= cells.size())  /* слдующая плитка не существует */
				ok = true;
			else {
				AnimatedCell nextCell = cells.get(i + 1);
				tile1 = nextCell.getTile1();
				int nextValue = tile1.getValue();
				if (value1 == nextValue) {  // если у соседних плиток значения одинаковы
					tile1.setToValue(value1 + nextValue);
					cell.setTile2(tile1);
					cells.set(i, cell);
					cells.remove(i + 1);
				}
			}
			// Stops once no pair is left. This also ends the loop when a merge has just shortened
			// the list to i+1 entries.
			if (i + 1 >= cells.size()) ok = true;
		}
	}

	private void setMergeTileEvent(MovingTile2048 tile) {
		final int value = tile.getToValue();
		// Only merges of 32 or more count as events. For example, two 16s merging give 32 and set
		// the flag, while 8+8 does not.
		if (value >= 32) {
			mergeMaxValue = value;
			mergeTiles = true;
		}
	}

	public void clearMergeMaxValue() {
		mergeMaxValue = 0;
	}

	// на входе список ячеек на предыдущем шаге (в переменную previousTiles записываем как они выглядели до action)
	private void fillAnimationFields(List<Model2048.Tile> previousTiles, int Size) {
		// Arrays are kept across moves. Both are reallocated only when the board size differs,
		// then cleared, which also fills any fresh array with new cells.
		if (movingAnimationField == null || movingAnimationField.length != Size) movingAnimationField = new AnimatedCell[Size][Size];
		if (appearingAnimationField == null || appearingAnimationField.length != Size) appearingAnimationField = new AnimatedCell[Size][Size];
		clearAnimationField(movingAnimationField);
		clearAnimationField(appearingAnimationField);
		float startX = fieldStartX;
		float startY = fieldStartY;
		RectF rectF = new RectF();
		for (Model2048.Tile tile : previousTiles) {
			// определяем координаты на поле
			final int _x = tile.getX();
			final int _y = tile.getY();
			final DrawableTile2048 drawableTile = formDrawableTile(rectF, _x, _y, startX, startY, tile.getValue());
			// Each previous tile starts as tile1 at its old position. The direction builders later
			// give it a target and a delta.
			movingAnimationField[tile.getX()][tile.getY()].setTile1(new MovingTile2048(drawableTile, _x, _y));
		}
	}

	// параметры прямоугольника, в котором будет записанно число
	private DrawableTile2048 formDrawableTile(RectF rectF, int x, int y, float startX, float startY, int count) {
		final DrawableTile2048 tile = new DrawableTile2048();
		formTileRectF(rectF, x, y, startX, startY);
		tile.setX(x);
		tile.setY(y);
		tile.setTileRectF(rectF);
		float rx = this.rx;
		tile.setRxRy(rx, rx);
		tile.setValue(count);
		// Values above 8192 use 70% of the text size, truncated to int. For example, textSize 50
		// gives 35 for 16384.
		tile.setTextSize(count <= 8192 ? textSize : (int) (textSize * 0.7f));
		tile.setNumberText(String.valueOf(count));
		// For powers of two, the pair index is twice (log2 value − 1). For example, 2 gives 0, so
		// the colour is at index 2 and the text colour at index 3, while 8 gives 4, so they are at
		// 6 and 7. Both corner radii use rx.
		int pi = (Integer.numberOfTrailingZeros(count) - 1) * 2;
		tile.setTextColor(getTextColor(pi + COLOR_TILE_START_INDEX + 1));
		tile.setColor(getColor(pi + COLOR_TILE_START_INDEX));
		return tile;
	}

	/**
	 * Fills the caller's RectF in place with the slot bounds for cell (x, y). The gap tileDx comes
	 * before each cell, matching the background slots drawn in drawFieldBackground.
	 */
	private void formTileRectF(RectF rectF, int x, int y, float startX, float startY) {
		// левый край
		final float left = startX + tileDx * (x + 1) + tileSize * x;
		// верхний край
		final float top = startY + tileDx * (y + 1) + tileSize * y;
		rectF.left = left;
		rectF.top = top;
		rectF.right = left + tileSize;
		rectF.bottom = top + tileSize;
	}

	private void formMovingTile(MovingTile2048 movingTile2048) {
		RectF rectF = new RectF();
		// The target rectangle comes from the destination cell set by the direction builder, so
		// setToX and setToY must be called before this.
		formTileRectF(rectF, movingTile2048.getToX(), movingTile2048.getToY(), fieldStartX, fieldStartY);
		movingTile2048.setToRectF(rectF);
		final Actions2048 swipe = movingTile2048.getSwipe();
		switch (swipe) {
			case SwipeDown:
			case SwipeUp: {
				final int d = Math.abs(movingTile2048.getToY() - movingTile2048.getY());
				// The delta is the travel distance in pixels divided into swipeDeltaSteps parts.
				// For example, tileSize 100 moving 3 cells gives 300 / 5 = 60. A tile that does
				// not move gets no delta.
				if (d > 0) movingTile2048.setDelta(tileSize * d / swipeDeltaSteps);
				break;
			}
			case SwipeLeft:
			case SwipeRight: {
				final int d = Math.abs(movingTile2048.getToX() - movingTile2048.getX());
				if (d > 0) movingTile2048.setDelta(tileSize * d / swipeDeltaSteps);
				break;
			}
		}
	}

	/**
	 * Walks every cell of a square array. Empty slots get a new AnimatedCell, and existing cells
	 * are reset, so the cell objects are reused between moves.
	 */
	private void clearAnimationField(AnimatedCell[][] field) {
		final int fieldSize = field.length;
		for (int x = 0; x < fieldSize; x++) {
			for (int y = 0; y < fieldSize; y++) {
				if (field[y][x] == null) field[y][x] = new AnimatedCell();
				else field[y][x].clear();
			}
		}
	}
}
