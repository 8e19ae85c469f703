/*
 * Runs a 10×10 block-placement puzzle on one custom view: each round offers three pieces, the
 * player drags them onto the board, full lines clear, and turns can be spent to rotate pieces.
 * initialize computes the layout from the display size. GameView2.onDraw both paints and advances
 * state: it credits pending score, plays the slide-in and clear animations, and deals a new set
 * when count reaches 0 or doReopen is set. Its onTouchEvent hit-tests with checkWhereInModels,
 * previews a drag as -1 cells over the committed temps copy, and on release commits, calls
 * checkRemove and checks for a fit with checkHavePlace.
 */
package minesweeper.Button.Mines.blockpuzzlerotate;

import Dalmelix.Button.Mines.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import minesweeper.Button.Mines.ActivityExtendedTimer;
import minesweeper.Button.Mines.AdManagerMax;
import minesweeper.Button.Mines.FirebaseEventTracking;
import minesweeper.Button.Mines.MinesweeperPreferenceManager;
import minesweeper.Button.Mines.embeddedourads.EmbeddedOurAds;

public class BlockPuzzleActivity extends ActivityExtendedTimer {
	/**
	 * Hit-test codes returned by checkWhereInModels; they sit above the piece slots 0 to 2 and the
	 * miss value -1, so one int can carry either kind of result.
	 */
	public static final int PAUSE_BUTTON_CLICK = 4;
	public static final int EXIT_BUTTON_CLICK = 5;
	public static final int ROTATE_BUTTON_CLICK = 6;
	public static final int ROTATE_BAR_BUTTON_CLICK = 7;
	private static final float narrowTimesX = 0.04f;
	/**
	 * Removal animation step: subtracted from narrowTimes each frame, and also multiplied by a
	 * cell's Manhattan distance from the drop cell to delay when that cell starts shrinking.
	 */
	private static final float narrowTimesXY = 0.04f;
	/**
	 * Compared with nextInt(100) using <=, so draws 0 through 6 qualify and a piece gets a star
	 * block in 7 of 100 rolls.
	 */
	private static final int BLOCK_STAR_PERCENT = 6;
	/**
	 * Bit 5 (value 32) flags a star block; piece types are 1 to 13, so the bit never collides with
	 * a type and XOR with it adds or strips the flag, e.g. type 9 is stored as 41 and drawn as 41
	 * ^ 32 = 9.
	 */
	private static final int BLOCK_STAR = 1 << 5;
	private static final int MAX_SOUND_POOL_STREAMS = 2;
	private static final int NORMAL_PRIORITY = 10;
	/**
	 * Star inset as a fraction of a cell: used for starMargin and as the fallback margin in
	 * formStarRectF when a rectangle is too narrow.
	 */
	private static final float STAR_MARGIN = 0.1f;
	/**
	 * Stars found in cleared cells by checkRemove; onDraw hands them to updateTopStars on the next
	 * frame and zeroes this.
	 */
	private int addTopStars;
	/**
	 * True while the clear animation runs; set by checkRemove and cleared in onDraw once
	 * narrowTimes drops below 0.
	 */
	private boolean doRemove = false;
	/**
	 * Requests a fresh piece set on the next frame; onDraw also zeroes score while it is set.
	 */
	private boolean doReopen = false;
	/**
	 * Set back to true on every release so the first ACTION_MOVE of each drag applies the extra
	 * upward lift.
	 */
	private boolean firstMove = true;
	/**
	 * Board cells indexed [column][row]: 0 empty, 1 to 13 a piece type (possibly with BLOCK_STAR),
	 * -1 a drag preview cell.
	 */
	private int[][] cards = new int[10][10];
	/**
	 * Committed board: during a drag cards is rebuilt from this on each move so earlier preview
	 * cells vanish, and a successful drop copies cards back here. checkRemove also zeroes full
	 * lines in it as its scratch copy.
	 */
	private int[][] temps = new int[10][10];
	/**
	 * Values of the cells removed by the last clear, kept only to draw the shrink animation and
	 * zeroed when it ends.
	 */
	private int[][] eliminate = new int[10][10];
	/**
	 * Current top-left pixel of each tray piece, moved by drags and parked at the view's
	 * bottom-right once the piece is placed.
	 */
	private float[] modelX = new float[] {
			0f,0f,0f
	};
	private float[] modelY = new float[] {
			0f,0f,0f
	};
	private float viewWidth, viewHeight;
	/**
	 * Tray home positions: a rejected drop snaps back here, and all slots return here once count
	 * reaches 0.
	 */
	private float[] modelXInit = new float[] {
			0,0,0
	};
	private float[] modelYInit = new float[] {
			0,0,0
	};
	/**
	 * Slide-in positions; initStartAnimation puts them right of home and onDraw moves them left
	 * each frame.
	 */
	private float[] modelStartAnimX = new float[] {
			0f,0f,0f
	};
	private float[] modelStartAnimY = new float[] {
			0f,0f,0f
	};
	/**
	 * Removal animation progress, counting down from 0.5 by narrowTimesXY per frame.
	 */
	private float narrowTimes = 0.5f;
	/**
	 * Slot 0 to 2 of the piece being dragged, or -1 when no drag is active.
	 */
	private int modelMove = -1;
	/**
	 * Pieces of the current set not yet placed; at 0 onDraw deals a new set and checkHavePlace
	 * reports true.
	 */
	private int count = 0;
	private float preX;
	private float preY;
	/**
	 * Edge of one cell in pixels; the width minus side borders holds 12 cells, 10 for the board
	 * and one margin cell on each side.
	 */
	private float rectPixLength;
	/**
	 * Board cell of the last drop's top-left corner, the origin from which the clear animation
	 * ripples outward.
	 */
	private int sourceX = 0, sourceY = 0;
	private int score = 0;		// current game 
	/**
	 * Padding added on each side when the screen is too wide for the board to fit its height
	 * budget; zero otherwise.
	 */
	private float borderDelta = 0f;
	private int scoreHigh = 0;
	private Bitmap bitmapPause;
	private Bitmap bitmapExit;
	private float pausePositionX;
	private float pausePositionY;
	private float exitPositionX;
	private float exitPositionY;
	/**
	 * Points not yet added to score: 1 per placed block and 1 per cleared cell, folded in at the
	 * start of the next onDraw.
	 */
	private int addScore = 0;
	/**
	 * Slot of the piece currently selected for rotation; Integer.MAX_VALUE means none.
	 */
	private int rotateModelIndex = Integer.MAX_VALUE;
	private final RectF pressedModelRectF = new RectF();
	/**
	 * One single-element array per slot, so getModel can write that piece's rotatable flag into it
	 * as an output parameter.
	 */
	private boolean[][] rotatableModel = new boolean[3][1];
	private Bitmap recordCup;
	private float recordCupWidth;
	private float recordCupHeight;
	private int turnNumber;
	private int topStars;
	private RotateButton rotateButton;
	private RotateBar rotateBar;
	private boolean rotateMode;
	private RotateTip rotateTip;
	private RotateTip[] rotateTips;
	private TopStarAnimation topStarAnimation;
	private TopProgressWidget topProgressWidget;
	private float animDX;
	private float animSlowDX; 
	private EmbeddedOurAds embeddedOurAds;
	private SessionTimeTracking sessionTimeTracking;
    private SoundPool soundPool;
    private int soundPutId;
    private int soundNewId;
    private int soundClear1Id;
    private int soundClear2Id;
    private int soundClearIndex;
    private boolean rotateBarCoinX1Clicked;
    private boolean claimCoinDialogShown;
    private GameView2 gameView2;
    private boolean pauseDialogShown;
	private boolean reviveDialogShown;
	private boolean onCreateInit;
    private int primaryColor;
    private int[] currentPalette;
    private int[][] palettes;
    /**
     * Scratch list of filled cells used by getModel to pick a random star cell; cleared before and
     * after each use.
     */
    private final List<Point> modelXY = new ArrayList<>();
    private final Random randomNumbers = new Random();
    /**
     * 1 while the piece in that slot is still in the tray, 0 once placed; hit tests, fit checks
     * and tips skip slots holding 0.
     */
    private int[] modelFree = new int[]{1, 1, 1};
    /**
     * Shape grids for the three slots, indexed [slot][row][column]; onDraw stores modelOne to
     * modelThree here, so changes through either reference affect the same arrays.
     */
    private int[][][] models = new int[][][]{{{1, 1, 1}, {1, 1, 1}, {1, 1, 1}}, {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}}, {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}}};
    /**
     * Piece type per slot, used both as the colour index and as the value written into cards on a
     * drop.
     */
    private int[] random = new int[]{0, 0, 0};
    private int[][] modelOne;
    private int[][] modelTwo;
    private int[][] modelThree;
    private Bitmap starImage;
    private float startX;
    private float startY;
    private float startRectX;
    private float startRectWidth;
    private boolean startAnimation;
    private float recordCupX;
    private float recordCupY;
    private float scoreTextX;
    private float scoreTextY;
    private float recordTextX;
    private float recordTextY;
    private float textPositionX;
    private float textPositionY;
    private float starMargin;
    private int scoreTextSize = 80;
    private String scoreText = "";
    private String recordText = "";
    /**
     * Start at Integer.MAX_VALUE so the first frame sees a change and builds scoreText and
     * recordText.
     */
    private int scorePrevious = Integer.MAX_VALUE;
    private int scoreHighPrevious = Integer.MAX_VALUE;
    private boolean saveInstanceStateInProgress = false;

    private final String SP_NAME = "1010_Rotate";
    private SharedPreferences sharedPreferences;
    
	/**
	 * Sets the progress widget directly; does nothing until initialize has created it.
	 */
	public void updateTopProgress(final int score) {
	    	if (topProgressWidget != null) {
				topProgressWidget.setProgress(score);
			}
	 }

	/**
	 * Both rotate controls take the colour selectColor returns for RotateButton.COLOR_NUMBER, so
	 * they follow the same palette offset as the blocks.
	 */
	private void setRotateButtonsColor() {
			if (rotateButton != null) {
				rotateButton.setButtonColor(selectColor(RotateButton.COLOR_NUMBER));
			}

			if (rotateBar != null) {
				rotateBar.setButtonColor(selectColor(RotateButton.COLOR_NUMBER));
			}
		}

	/**
	 * Loads the five palette arrays once, then picks one by the stored preference, falling back to
	 * palette 0 when the stored index is outside 0 to 4.
	 */
	private void setCurrentPalette() {
		if (palettes == null) {
			palettes = new int[5][];
			palettes[0] = getResources().getIntArray(R.array.blockPalette1);
			palettes[1] = getResources().getIntArray(R.array.blockPalette2);
			palettes[2] = getResources().getIntArray(R.array.blockPalette3);
			palettes[3] = getResources().getIntArray(R.array.blockPalette4);
			palettes[4] = getResources().getIntArray(R.array.blockPalette5);
		}

		int index = MinesweeperPreferenceManager.getPaletterIndex(this);
		if (index < 0 || index >= palettes.length) {
			index = 0;
		}
		currentPalette = palettes[index];
	}

	private void hideBottomBar() {
		// Hides the status bar through a window flag and the navigation bar through sticky
		// immersive mode; it is reapplied in onResume and after every dialog click.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;

		getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	/**
	 * Runs on every resume, but the null check keeps one pool; only releaseSounds in onDestroy
	 * clears it so a new one can be made.
	 */
	private void loadSounds() {
		if (soundPool != null) {
			return;
		}

		// At most two sounds play at once, on the music stream that onCreate also binds to the
		// volume keys.
		soundPool = new SoundPool(MAX_SOUND_POOL_STREAMS, AudioManager.STREAM_MUSIC, 100);
		soundPutId = soundPool.load(this, R.raw.put_figures, 1);
		soundNewId = soundPool.load(this, R.raw.new_figures, 1);
		soundClear1Id = soundPool.load(this, R.raw.clearrow1, 1);
		soundClear2Id = soundPool.load(this, R.raw.clearrow2, 1);
	}

	private void releaseSounds() {
		if (soundPool == null) {
			return;
		}

		soundPool.release();
		soundPool = null;
	}

	private void playSoundPut() {
		playSoundId(soundPutId);
	}

	private void playSoundNew() {
		playSoundId(soundNewId);
	}

	private void playSoundClear() {
		// Pre-increment alternates the two clear sounds: the first clear makes the index 1 and
		// plays clearrow2, the second makes it 2 and plays clearrow1.
		if (++soundClearIndex % 2 == 0) {
			playSoundId(soundClear1Id);
		}
		else {
			playSoundId(soundClear2Id);
		}
	}

	private void playSoundId(int soundId) {
		// Sounds requested before the first resume or after release are dropped silently.
		if (soundPool == null) {
			return;
		}
	    final float leftVolume = 1.0f;
    	final float rightVolume = 1.0f;
		final int loop = 0;
		final float rate = 1.0f;
		soundPool.play(soundId, leftVolume, rightVolume, NORMAL_PRIORITY, loop, rate);
	}


	/**
	 * Adds stars to the stored counter, which stays in 0 to 2, and animates when it grows.
	 * Example: topStars 2 plus 2 gives a sum of 4, stores 1 and animates from 2 to 4. While an
	 * animation is already running only the stored value changes; a call with 0 just resets the
	 * widget to the point for the current count.
	 */
	private void updateTopStars(int additionTopStars) {
		if (topProgressWidget == null) {
			return;
		}

		int newTopStars = getTopStars();
		newTopStars += additionTopStars;
		int oldTopStars = getTopStars();
		// stored value wraps around, the comparison below uses the unwrapped sum
		setTopStars(newTopStars % 3);
		if (getTopStarAnimation() != null) {
			return;
		}

		if (oldTopStars == newTopStars) {
			int progressPoint = TopStarAnimation.getProgressPoint(newTopStars);
			topProgressWidget.setProgress(progressPoint);
		}
		else if (oldTopStars < newTopStars) {
			setTopStarAnimation(new TopStarAnimation(this, oldTopStars, newTopStars));
		}
	}

	private void onReviveClick() {
		FirebaseEventTracking.trackItem(this, "FIREBASE_BLOCK_REVIVE_CLICK");
		// The revive runs inside the rewarded-ad callback, so the tray refills only if the ad
		// manager invokes this runnable.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (gameView2 != null) {
					gameView2.revive();
				}
			}
		};
		AdManagerMax.getInstance(this).showRewarded(null, runnable, "REVIVE");
	}

	/**
	 * Insets the star inside a cell by margin on every side; when the source is no wider than
	 * twice the margin, as while cells shrink, the inset becomes 10 percent of its width. Example
	 * with margin 9: an 87-pixel cell gives a 69-pixel star, a 10-pixel shrinking cell an 8-pixel
	 * one.
	 */
	public void formStarRectF(final float margin, RectF dstRectF, RectF srcRectF) {
	        final float undefMargin = 2 * margin;
	        float fMargin = margin;
	        float width = srcRectF.right - srcRectF.left;
	        if (width <= undefMargin) {
		    	fMargin = width * STAR_MARGIN;
		    }
		    dstRectF.left = srcRectF.left + fMargin;
	        dstRectF.right = srcRectF.right - fMargin;
	        dstRectF.top = srcRectF.top + fMargin;
	        dstRectF.bottom = srcRectF.bottom - fMargin;
        }

    public void setScore(int score) {
	    this.score = score;
    }

    public int getScore() {
	    return score;
    }

    public void setTopStars(int topStars) {
	    this.topStars = topStars;
    }

    public int getTopStars() {
	    return topStars;
    }

    /**
     * Keeps the rotate bar's displayed count in step with the stored turns whenever the bar
     * exists.
     */
    public void setTurnNumber(int turnNumber) {
	    this.turnNumber = turnNumber;
	    if (rotateBar != null) {
		    rotateBar.setRotateNumber(turnNumber);
	    }
    }

    public int getTurnNumber() {
	    return turnNumber;
    }

    public void setScoreHigh(int scoreHigh) {
	    this.scoreHigh = scoreHigh;
    }

    public int getScoreHigh() {
	    return scoreHigh;
    }

    /**
     * This and the neighbouring accessors take and hand out the live arrays by reference, so
     * writing into a returned array changes the running game.
     */
    public void setModels(int[][][] models) {
	    this.models = models;
    }

    public int[][][] getModels() {
	    return models;
    }

    public void setCount(int count) {
	    this.count = count;
    }

    public int getCount() {
	    return count;
    }

    public void setRandom(int[] random) {
	    this.random = random;
    }

    public int[] getRandom() {
	    return random;
    }

    public void setModelX(float[] modelX) {
	    this.modelX = modelX;
    }

    public float[] getModelX() {
	    return modelX;
    }

    public void setModelY(float[] modelY) {
	    this.modelY = modelY;
    }

    public float[] getModelY() {
	    return modelY;
    }

    public void setModelXInit(float[] modelXInit) {
	    this.modelXInit = modelXInit;
    }

    public float[] getModelXInit() {
	    return modelXInit;
    }

    public void setModelYInit(float[] modelYInit) {
	    this.modelYInit = modelYInit;
    }

    public float[] getModelYInit() {
	    return modelYInit;
    }

    public void setCards(int[][] cards) {
	    this.cards = cards;
    }

    public int[][] getCards() {
	    return cards;
    }

    public void setTemps(int[][] temps) {
	    this.temps = temps;
    }

    public int[][] getTemps() {
	    return temps;
    }

    public void setEliminate(int[][] eliminate) {
	    this.eliminate = eliminate;
    }

    public int[][] getEliminate() {
	    return eliminate;
    }

    public void setModelOne(int[][] modelOne) {
	    this.modelOne = modelOne;
    }

    public int[][] getModelOne() {
	    return modelOne;
    }

    public void setModelTwo(int[][] modelTwo) {
	    this.modelTwo = modelTwo;
    }

    public int[][] getModelTwo() {
	    return modelTwo;
    }

    public void setModelThree(int[][] modelThree) {
	    this.modelThree = modelThree;
    }

    public int[][] getModelThree() {
	    return modelThree;
    }

    public void setModelFree(int[] modelFree) {
	    this.modelFree = modelFree;
    }

    public int[] getModelFree() {
	    return modelFree;
    }

    public TopStarAnimation getTopStarAnimation() {
	    return topStarAnimation;
    }

    public void setTopStarAnimation(TopStarAnimation topStarAnimation) {
	    this.topStarAnimation = topStarAnimation;
    }

    public boolean isRotateMode() {
	    return rotateMode;
    }

    public void setRotateMode(boolean rotateMode) {
	    this.rotateMode = rotateMode;
    }

    public boolean isRotateButtonOn() {
	    return ((rotateButton != null ) && rotateButton.isRotateMode());
    }

    public boolean[][] getRotatableModel() {
	    return rotatableModel;
    }

    /**
     * A null argument is ignored, keeping the per-slot arrays that getModel writes into.
     */
    public void setRotatableModel(boolean[][] rotatableModel) {
	    if (rotatableModel == null) {
		    return;
	    }
	    this.rotatableModel = rotatableModel;
    }

    /**
     * Hides the per-slot tips and centres the single rotate tip over the pressed piece's hit
     * rectangle, then enters rotate mode; the caller sets the rotateModelIndex field itself.
     */
    public void enableRotateTip(int rotateModelIndex, RectF rectF) {
	    setRotateTipsVisible(false);
	    if (rotateTip == null) {
		    return;
	    }
	    rotateTip.resetAngle();
	    final float modelWidth = rectF.right - rectF.left;
	    final float modelHeight = rectF.bottom - rectF.top;
	    float x = rectF.left + modelWidth * 0.5f - (rotateTip.getWidth() * 0.5f);
	    float y = rectF.top + modelHeight * 0.5f - (rotateTip.getHeight() * 0.5f);
	    rotateTip.setXY(x, y);
	    rotateTip.setVisible(true);
	    setRotateMode(true);
    }

    /**
     * Leaving rotate mode is where a turn is paid: if a piece was selected, one turn is taken,
     * never going below 0, however often that piece was turned. The button is also switched off
     * and the selection cleared.
     */
    public void disableRotateTip() {
	    setRotateTipsVisible(false);
	    if (rotateTip != null) {
		    rotateTip.setVisible(false);
	    }
	    if (rotateButton != null) {
		    rotateButton.setRotateMode(false);
	    }
	    if (isRotateMode()) {
	    	int turnNumber = getTurnNumber();
	    	if (turnNumber > 0) {
	    		--turnNumber;
	    		setTurnNumber(turnNumber);
		    }
	    }
	    setRotateMode(false);
	    rotateModelIndex = Integer.MAX_VALUE;
    }

    /**
     * Turns the square grid a quarter turn clockwise in place, ring by ring, moving four cells per
     * step. Example: {{7,0,0},{7,0,0},{0,0,0}} becomes {{0,7,7},{0,0,0},{0,0,0}} and, after the
     * left shift, {{7,7,0},{0,0,0},{0,0,0}}. The new top row is the old column 0, which always
     * holds a block, so the shape stays against the top-left.
     */
    public void rotateClockwise(int[][] model) {
	    if (model == null) {
		    return;
	    }
	    int n = model.length;		// must be a nXn matrix

	    for (int x = 0; x < (n / 2); x++) {
		    for (int y = x; y < n - x - 1; y++) {
			    int temp = model[x][y];
			    model[x][y] = model[n-1-y][x];
			    model[n-1-y][x] = model[n-1-x][n-1-y];
			    model[n-1-x][n-1-y] = model[y][n-1-x];
			    model[y][n-1-x] = temp;
		    }
	    }
	    shiftModelLeft(model);
    }

    /**
     * Shifts every row one column left, filling the last column with 0, and repeats until some row
     * has a block in column 0; a vertical bar in column 2 moves twice.
     */
    public void shiftModelLeft(int[][] m) {
	    boolean toLeft;

	    do {
		    toLeft = true;
		    for (int i = 0; i < m.length; i++) {
		    	if (m[i][0] > 0) {
		    		toLeft = false;
			    }
		    }

		    if (toLeft) {
			    for (int i = 0; i < m.length; i++) {
				    for (int j = 1; j < m[i].length; j++) {
					    m[i][j-1] = m[i][j];
				    }
				    m[i][m[i].length - 1] = 0;
			    }
		    }
	    }
		    while (toLeft);
    }

    /**
     * The flag blocks a second dialog until the click callback clears it. A null view and any
     * button other than the two handled ones grant one turn and try an interstitial; the double
     * option grants turns only through the rewarded ad.
     */
    public void showClaimCoinDialog() {
	    if (claimCoinDialogShown) {
		    return;
	    }

	    claimCoinDialogShown = true;
	    ClaimRotateCoinDialog claimRotateCoinDialog = new ClaimRotateCoinDialog();
	    claimRotateCoinDialog.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
			    claimCoinDialogShown = false;
			    hideBottomBar();

			    if (view == null) {
		    	    int turnNumber = getTurnNumber();
		    	    setTurnNumber(++turnNumber);
			    	showInterstitial("claim_coin_dialog");
			    	return;
			    }

			    int id = view.getId();
			    if (id == R.id.buttonX2) {
				    onCoinX2Click();
			    }
			    else if (id == R.id.ourAdsImage) {
				    EmbeddedOurAds.openGooglePlayUrl(BlockPuzzleActivity.this);
			    }
			    else {
				    int turnNumber = getTurnNumber();
				    setTurnNumber(++turnNumber);
				    showInterstitial("claim_coin_dialog");
			    }
		    }
	    });
		claimRotateCoinDialog.show(getFragmentManager(), "");
    }

    /**
     * The two turns are added only when the rewarded ad runs its callback.
     */
    private void onCoinX2Click() {
	    FirebaseEventTracking.trackItem(this, "FIREBASE_BLOCK_COINX2_CLICK");
	    Runnable runnable = new Runnable() {
		    @Override
		    public void run() {
			    int turnNumber = getTurnNumber();
			    setTurnNumber(turnNumber + 2);
		    }
	    };
	    AdManagerMax.getInstance(this).showRewarded(null, runnable, "X2Coins");
    }

    /**
     * rotateBarCoinX1Clicked blocks repeat requests until the reward callback runs or a later
     * successful rotate click clears it.
     */
    private void onCoinX1Click() {
	    if (rotateBarCoinX1Clicked) {
	    	return;
	    }

	    rotateBarCoinX1Clicked = true;
	    FirebaseEventTracking.trackItem(this, "FIREBASE_BLOCK_COINX1_CLICK");
	    Runnable runnable = new Runnable() {
		    @Override
		    public void run() {
		    	rotateBarCoinX1Clicked = false;
			    int turnNumber = getTurnNumber();
			    setTurnNumber(turnNumber + 1);
		    }
	    };
	    AdManagerMax.getInstance(this).showRewarded(null, runnable, "X1Coins");
    }

    /**
     * Logs an event only when the ad manager reports that an interstitial was shown.
     */
    public void showInterstitial(String place) {
	    if (AdManagerMax.getInstance(this).showInterstitial(null, place)) {
	    	FirebaseEventTracking.trackItem(this, "BLOCK_INTERSTITIAL");
	    }
    }

    /**
     * Switches the button off if it is on, clears the selection, then lets disableRotateTip charge
     * a turn if a piece had been rotated.
     */
    public void switchOffRotateMode() {
	    if (isRotateButtonOn()) {
    	    if (rotateButton != null) {
    	    	rotateButton.setRotateMode(false);
		    }
	    }
	    rotateModelIndex = Integer.MAX_VALUE;
	    disableRotateTip();
    }

	/**
	 * Tries every free piece at every board anchor in its current orientation only, treating
	 * preview cells (-1) as empty, and returns true at the first fit. With count 0 it returns true
	 * because a new set is about to be dealt. If nothing fits and the argument is true, the layout
	 * and board are reset and the doReopen field is set so the next frame deals a new set.
	 */
	private boolean checkHavePlace(boolean doReopen) {
		if (count == 0) {
			return true;
		}
		boolean isOver = true;
		for (int i = 0; i < 3; i++) {
			if (modelFree[i] == 1) {
				for(int j = 0; j < 10; j++) {
					for(int k = 0; k < 10; k++) {
						boolean canPut = true;
						for(int m = 0; m < 3; m++) {
							for (int n = 0; n < 3; n++) {
								if (models[i][m][n] > 0) {
									// Piece cell [m][n] (row, column) lands on board [j+n][k+m],
									// the column-then-row order cards uses.
									if ((j + n >= 10) || (k + m >= 10)) {
										canPut = false;
									}
									else if (cards[j + n][k + m] > 0) {
										canPut = false;
									}
								}
							}
						}
						if (canPut == true) {
							isOver = false;
							return true;
						}
					}
				}
			}
		}
		if (isOver && doReopen) {
			initialize();
			this.doReopen = true;
		}
		return false;
	}

	/**
	 * With no turns left the click is ignored in both directions. Switching on shows tips over
	 * every free rotatable piece; switching off ends any rotation and charges its turn.
	 */
	private void rotateButtonClick() {
		if (rotateButton == null) {
			return;
		}
		if (getTurnNumber() <= 0) {
			return;
		}

		boolean rotateMode = rotateButton.isRotateMode();
		rotateMode = !rotateMode;

		rotateButton.setRotateMode(rotateMode);
		if (rotateButton.isRotateMode() == false) {
			disableRotateTip();
			setRotateTipsVisible(false);
		}
		else {
			setRotateTipsVisible(true);
		}

		rotateBarCoinX1Clicked = false;
	}

	/**
	 * With turns left the bar acts like the rotate button; with none it requests a rewarded ad
	 * worth one turn.
	 */
	private void rotateBarClick() {
	        if (getTurnNumber() > 0) {
	            rotateButtonClick();
	            rotateBarCoinX1Clicked = false;
	        }
	        else {
		            onCoinX1Click();
	       }
	}

	private void setRotateTipsVisible(boolean v) {
		if (rotateTips == null) {
			return;
		}

		for (int i = 0; i < rotateTips.length; ++i) {
			setRotateTipsVisible(v, i);
		}
	}

	/**
	 * A tip shows only for a piece still in the tray whose shape getModel marked rotatable; its
	 * angle is reset each time it is shown.
	 */
	private void setRotateTipsVisible(boolean v, int index) {
			if (rotateTips == null) {
			    return;
		      }
		     RotateTip tip = rotateTips[index];
		     if (tip == null) {
			      return;
		       }
		       if (modelFree[index] != 1) {
			     v = false;
		       }
		       if (!rotatableModel[index][0]) {
			     v = false;
		       }
		       if (v) {
			     tip.resetAngle();
		       }
		       tip.setVisible(v);
	 }

	/**
	 * Called right after a drop, when temps equals cards. Full lines are zeroed in temps, so the
	 * cells where the two differ are exactly the cleared ones; each scores 1 once, even where a
	 * full row and column cross, and star cells add to addTopStars. Their values go to eliminate
	 * for the animation, and cards takes the cleared board.
	 */
	private boolean checkRemove() {
		boolean flag = false;
		//check rows
		for (int i = 0; i < 10; i++) {
			boolean isLine = true;
			for (int j = 0; j < 10 ; j++) {
				if (cards[i][j] == 0) {
					isLine = false;
					break;
				}
			}
			if (isLine) {
				for (int j = 0; j < 10; j++) {
					temps[i][j] = 0;
				}
			}
		}
		// check columns
		for (int i = 0 ; i < 10; i++) {
			boolean isLine = true;
			for (int j = 0; j < 10; j++) {
				if (cards[j][i] == 0) {
					isLine = false;
					break;
				}
			}
			if (isLine) {
				for (int j = 0; j < 10; j++) {
					temps[j][i] = 0;
				}
			}
		}

		for(int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++){
                if(cards[i][j] != temps[i][j]){

                	if ((cards[i][j] & BLOCK_STAR) == BLOCK_STAR) {
                		++addTopStars;
                	}

					eliminate[i][j] = cards[i][j];
                    addScore += 1;
                    flag = true;
                }

			}
		}

        for (int i = 0 ; i < 10 ; i++) {
            for (int j = 0 ;j < 10; j++) {
                cards[i][j] = temps[i][j];
            }

        }
        // a removal animation still running also counts
        if (flag) {
            doRemove = true;
        }
        return doRemove;
    }

	/**
	 * Returns the slot of a free piece under the point and writes its rectangle into rectF, or a
	 * button code, or -1. Slots 0 and 1 are hit across their measured width, at least 2 cells,
	 * slot 2 across 3 cells, all 3 cells tall. Pause and exit win over a piece beneath them; the
	 * rotate controls replace any slot index.
	 */
	private int checkWhereInModels(float x, float y, RectF rectF) {
		int index = -1;
		for (int i = 0; i < 3; i++) {
			if (modelFree[i] != 1) continue;
			int width = 3;
			if ((i == 0) && (modelOne != null)) {
				width = Math.max(2, getModelBlocksWidth(modelOne));
			}
			else if ((i == 1) && (modelTwo != null)) {
				width = Math.max(2, getModelBlocksWidth(modelTwo));
			}
			if ((x - modelX[i] > 0) && (x - modelX[i] < rectPixLength * width)
					&& (y - modelY[i] > 0) && (y - modelY[i] < rectPixLength * 3)) {
				rectF.left = modelX[i];
				rectF.right = modelX[i] + rectPixLength * width;
				rectF.top = modelY[i];
				rectF.bottom = modelY[i] + rectPixLength * 3;
				index = i;
				break;
			}
		}

		if ((x > pausePositionX) && (x < pausePositionX + bitmapPause.getWidth())
				&& (y > pausePositionY) && (y < pausePositionY + bitmapPause.getHeight())) {
			return PAUSE_BUTTON_CLICK;
		}
		if ((x > exitPositionX) && (x < exitPositionX + bitmapExit.getWidth())
				&& (y > exitPositionY) && (y < exitPositionY + bitmapExit.getHeight())) {
			return EXIT_BUTTON_CLICK;
		}
		if ((rotateButton != null) && rotateButton.isButtonClicked(x, y)) {
			index = ROTATE_BUTTON_CLICK;
		}
		else if ((rotateBar != null) && rotateBar.isButtonClicked(x, y)) {
			index = ROTATE_BAR_BUTTON_CLICK;
		}
		return index;
	}

   @Override
    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        saveInstanceStateInProgress = false;
	        onCreateInit = true;
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        Resources resources = getResources();
	        // The exit icon's natural width sets the scale: score text is half of it, the pause
	        // icon is drawn at it, and the record cup matches the pause icon.
	        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_exit_to_app_black_mir_24dp);
            int bmpWidth = bitmap.getWidth();
            scoreTextSize = (int) (bmpWidth * 0.5f);
            bitmapPause = getBitmap(R.drawable.ic_pause_circle_fill_32px, bmpWidth, this);
            final float recordCupWidthFactor = 1.0f;
            recordCup = getBitmap(R.drawable.ic_prize9, (int) (bitmapPause.getWidth() * recordCupWidthFactor), this);
            recordCupWidth = recordCup.getWidth();
            recordCupHeight = recordCup.getHeight();
            primaryColor = MinesweeperPreferenceManager.getPrimaryColor(this);
            // Both icons are recoloured with the user's primary colour; tintImage keeps their
            // alpha.
            bitmapPause = tintImage(bitmapPause, primaryColor);
            bitmapExit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_exit_to_app_black_mir_24dp);
            bitmapExit = tintImage(bitmapExit, primaryColor);
            starImage = BitmapFactory.decodeResource(resources, R.drawable.ys_progress_star_24dp);
            setCurrentPalette();

	        // initialize must run first: it measures the screen, creates the widgets and clears
	        // the board; only then is the saved snapshot loaded and the tray laid out from models.
	        initialize();
		loadPuzzleSnapshot();
		countModelTipsXY();
            startAnimation = false;

	        // startAnimation is false before the view exists, so no slide-in is pending on the
	        // first frame; updateTopStars needs the progress widget that initialize created.
	        gameView2 = new GameView2(this);
	        setContentView(gameView2);
		updateTopStars(0);
		sessionTimeTracking = new SessionTimeTracking();
	        AdManagerMax.tryToLoadAfterDelay();
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);

	        embeddedOurAds = new EmbeddedOurAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode and the sound pool are set up on every resume, the pool only once.
        hideBottomBar();
        loadSounds();

        AdManagerMax adManagerMax = AdManagerMax.getInstance(this);
        adManagerMax.onResume();
        if (embeddedOurAds != null) {
        	embeddedOurAds.loadAdsData();
		}
    }

    @Override
	    protected void onPause() {
	    	super.onPause();
	        AdManagerMax adManagerMax = AdManagerMax.getInstance(this);
	        adManagerMax.onPause();
	    }

    @Override
    protected void onStop() {
        super.onStop();
		// The game is written to shared preferences whenever the activity stops being visible.
		savePuzzleSnapshot();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only whether the revive dialog was open goes into the bundle; onRestoreInstanceState
		// reopens it.
		saveInstanceStateInProgress = true;
		outState.putBoolean("reviveDialogShown", reviveDialogShown);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		saveInstanceStateInProgress = false;
		boolean reviveDialogShownState = inState.getBoolean("reviveDialogShown", false);
		// In a recreated instance reviveDialogShown starts false, so the guard in showReviveDialog
		// lets the dialog open again.
		if (reviveDialogShownState && (gameView2 != null)) {
			gameView2.showReviveDialog();
		}
	}

	    @Override
	    protected void onDestroy() {
    	    // Session time is logged once and the tracker dropped; sounds are released before
    	    // super.onDestroy.
    	    if (sessionTimeTracking != null) {
			    sessionTimeTracking.trackSessionTime(this, "BLOCK_ROTATE_SESSION_TIME");
		    }
    	    sessionTimeTracking = null;
	    	AdManagerMax.getInstance(this).onDestroy();
	       	releaseSounds();
	        super.onDestroy();
	     }

	/**
	 * Preferences are fetched lazily under SP_NAME and shared by save and load.
	 */
	private void savePuzzleSnapshot() {
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		}
		BlockPuzzleSnapshot puzzleSnapshot = new BlockPuzzleSnapshot();
		puzzleSnapshot.save(sharedPreferences, this);
	}

		private void loadPuzzleSnapshot() {
			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences(SP_NAME, MODE_PRIVATE);
			}
			BlockPuzzleSnapshot puzzleSnapshot = new BlockPuzzleSnapshot();
			puzzleSnapshot.load(sharedPreferences, this);
		}
    /**
     * With a palette loaded, value v maps to palette[v + 1], so the preview value -1 takes entry
     * 0, empty 0 entry 1 and type 3 entry 4; an index outside the array gives blue. The fixed
     * switch is used only while no palette is set.
     */
    public int selectColor(int i){
        int color = Color.BLUE;
        if (currentPalette != null) {
        	int index = i + 1;
        	if (index >= 0 && index < currentPalette.length) {
        		color = currentPalette[index];
			}
        	else {
        		color = Color.BLUE;
			}

			return color;
		}

        switch(i) {
            case 1:
                color = Color.rgb(0xff, 0xd3, 0x9b);
                break;
            case 2:
                color = Color.rgb(0x7c, 0x64, 0xe0);
                break;
            case 3:
                color = Color.rgb(0x8e, 0xe9, 0xe9);
                break;
            case 4:
                color = Color.rgb(0xf3, 0xa7, 0x94);
                break;
            case 5:
                color = Color.rgb(0xa0, 0xe7, 0xa0);
                break;
            case 6:
                color = Color.rgb(0xd5, 0x79, 0xc6);
                break;
            case 7:
                color = Color.rgb(0x8c, 0xc6, 0xc4);
                break;
            case 8:
                color = Color.rgb(0xa1, 0xff, 0x91);
                break;
            case 9:
                color = Color.rgb(0xa8, 0xe8, 0x25);
                break;
            case 10:
                color = Color.rgb(0x37, 0x71, 0xba);
                break;
            case 11:
                color = Color.rgb(0x6f, 0xf0, 0xf9);
                break;
            case 12:
                color = Color.rgb(0xff, 0xc2, 0xcc);
                break;
            case 13:
                color = Color.rgb(0x41, 0xff, 0xdd);
                break;
            case 0:
                color = Color.GRAY;
                break;
            case -1:
                color = Color.rgb(0xcf, 0xc9, 0xcf);
                break;
            default:
                break;
        }
        return color;
    }

	    /**
	     * Lays out everything from the display size and clears board, score and home positions;
	     * pieces, count, turns and stars are left as they are. Each call builds new progress
	     * widget, rotate button, bar and tip objects.
	     */
	    private void initialize() {

	            DisplayMetrics d = new DisplayMetrics();
	            WindowManager windowManager = getWindowManager();
	            Display defDisplay = windowManager.getDefaultDisplay();
	            defDisplay.getMetrics(d);
	            float h = d.heightPixels;
	            float w = d.widthPixels;

	            int pullUpBorder = 0;

      	            borderDelta = 0;
	            final float divider = 6f;
	            // delta is how far a top band of h/6 plus 11 cells of w/12 runs past 3h/4.
	            // Example: 1080×1920 gives 320 + 990 − 1440 < 0, so no border, 90-pixel cells,
	            // startX 90 and startY 320. At 1200×1600 the excess is about 167, so about 83
	            // pixels pad each side and cells shrink to about 86.
	            float delta = h/divider + (w/12)*11 - h*3/4;
	            if (delta > 0) {
		          borderDelta = delta/2;
		          pullUpBorder = 1;
	            }
	            rectPixLength = (w - borderDelta * 2)/12;
	            starMargin = rectPixLength * STAR_MARGIN;
	            viewWidth = w;
	            viewHeight = h;
	            startX = rectPixLength + borderDelta;
	            startY = h / divider;
	            startRectX = startX;
	            // A third of the board width, read only by the three equal slots of
	            // countModelStartXY_V1.
	            startRectWidth = (w - (rectPixLength + borderDelta) * 2) / 3;
	            // Pause sits at five sixths of the width; exit, and the top edge of both icons, at
	            // a third of startX.
	            pausePositionX = w * 5 / 6;
	            exitPositionX = startX / 3;
	            pausePositionY = exitPositionX;
	            exitPositionY = exitPositionX;

        topProgressWidget = new TopProgressWidget(this, rectPixLength);
		final float widgetDx = topProgressWidget.getHeight() * 1.3f;
		rotateButton = new RotateButton(this, rectPixLength);
		rotateBar = new RotateBar(this, rectPixLength);
		rotateTip = new RotateTip(this, rectPixLength);
		//-------------------------------------
		// Score and record
			recordCupX = viewWidth * 0.5f - recordCupWidth * 0.5f;
	        // The record cup sits above the progress widget; if that puts it above the icons' top
	        // edge, the cup and the whole board move down by the difference.
	        recordCupY = startY - rectPixLength * 0.5f - widgetDx - recordCupHeight;
	        if (recordCupY < exitPositionY) {
			    float delta1 = exitPositionY - recordCupY;
			    recordCupY += delta1;
			    startY += delta1;
		      }
	        float widgetTopX = viewWidth * 0.5f - topProgressWidget.getWidth() * 0.5f;
	        float widgetTopY = startY - widgetDx;
	        topProgressWidget.setX(widgetTopX);
	        topProgressWidget.setY(widgetTopY);
	        topProgressWidget.init();
	        // Progress reflects the star count carried across resets, since initialize never
	        // clears topStars.
	        int progressPoint = TopStarAnimation.getProgressPoint(getTopStars());
	        topProgressWidget.setProgress(progressPoint);
			final float ofsX = rectPixLength / 5;
	        scoreTextX = recordCupX - ofsX;
	        scoreTextY = startY - rectPixLength / 1.55f - widgetDx;
	        recordTextX = recordCupX + recordCupWidth + ofsX;
	        recordTextY = scoreTextY;
	        //-------------------------------------
		// Rotate button and bar
	        rotateButton.setX(startX);
		    // Half a cell below the board's bottom, which is 10 cells below startY; the bar then
		    // follows half a cell to the button's right.
		    rotateButton.setY(startY + rectPixLength * 10.5f);
	        rotateButton.init();
	        rotateBar.setX(rotateButton.getX() + rotateButton.getWidth() + rectPixLength * 0.5f);
		    rotateBar.setY(rotateButton.getY());
	        rotateBar.init();
	        final float yOffset = rectPixLength * 0.5f;
	        rotateBar.setRotateNumber(getTurnNumber());
	        //-------------------------------------
		// Model positions
	        float startModelY = rotateButton.getY() + rotateButton.getHeight();
			// Provisional x positions; countModelTipsXY later replaces them with a layout based on
			// the pieces' widths.
			modelX[0] = viewWidth / 7;
			modelX[1] = viewWidth * 2 / 5;
			modelX[2] = viewWidth * 2 / 3;

	        // Without side borders the tray starts at three quarters of the height, or half a cell
	        // below the rotate button if that is lower; with borders it starts 11 cells below
	        // startY, or half a cell under the button if that is lower.
	        if (pullUpBorder == 0) {
		    	float newStartModelY = viewHeight * 3 / 4;
		    	if (newStartModelY > startModelY) {
		    		startModelY = newStartModelY;
			    }
		    	else {
		    		startModelY += yOffset;
			    }
				modelY[0] = startModelY;
				modelY[1] = startModelY;
				modelY[2] = startModelY;
		    }
	        else {
		        float newStartModelY = startY + rectPixLength * 11f;
		        if (newStartModelY <= startModelY) {
		        	newStartModelY = startModelY + yOffset;
			    }
			    modelY[0] = newStartModelY;
			    modelY[1] = newStartModelY;
			    modelY[2] = newStartModelY;
		      }

	        rotateTip.setXY(modelX[0], modelY[0]);
	        rotateTip.init();

	        rotateTips = new RotateTip[3];
	        for (int i = 0; i < rotateTips.length; ++i) {
	        	RotateTip tip = new RotateTip(this, rectPixLength);
	        	tip.setXY(modelX[i], modelY[i]);
	        	tip.init();
	        	rotateTips[i] = tip;
		    }
		  //-------------------------------------
	        score=0;
	        for(int i = 0; i < 10; i++) {
	        	for(int j = 0; j < 10; j++) {
	        		cards[i][j] = 0;
	        		temps[i][j] = 0;
	        		eliminate[i][j] = 0;
	        	}
	        }

	        // Home positions are captured after layout so snap-backs and new sets use the current
	        // screen geometry.
	        for(int i = 0; i < 3; i++) {
	        	modelXInit[i] = modelX[i];
	        	modelYInit[i] = modelY[i];
	        }
	    }

    /**
     * Places every piece the same distance right of home, modelXInit[0] plus one cell, and arms
     * the slide-in only when the view exists. Example: home 180 with 90-pixel cells starts slot 0
     * at 450; frames move it 90, 90, then 18 at a time once within one cell of home, reaching 180
     * after seven steps.
     */
    private  void initStartAnimation() {
	     float rectDivider = rectPixLength;

	     float deltaY = 0;
	     float x = modelXInit[0] + rectDivider;
	     animDX = rectDivider;
	     animSlowDX = rectDivider / 5;
	     modelStartAnimX[0] = modelXInit[0] + x;
	     modelStartAnimY[0] = modelYInit[0] + deltaY;
	     modelStartAnimX[1] = modelXInit[1] + x;
	     modelStartAnimY[1] = modelYInit[1] + deltaY;
	     modelStartAnimX[2] = modelXInit[2] + x;
	     modelStartAnimY[2] = modelYInit[2] + deltaY;

	     if (gameView2 != null) {
	    	     gameView2.invalidate();
	    		 startAnimation = true;
	     }
    }

    /**
     * Relays out the tray from the current shapes, then moves each per-slot tip, and the single
     * rotate tip when its slot is selected, onto the new positions; nothing happens before
     * initialize creates the tips.
     */
    private void countModelTipsXY() {
    	if (rotateTips == null) {
    		return;
	    }

    	countModelStartXY_V3(models[0], models[1], models[2]);
		for (int i = 0; i < rotateTips.length; ++i) {
			rotateTips[i].setXY(modelX[i], modelY[i]);
			if ((rotateModelIndex == i) && (rotateTip != null)) {
				rotateTip.setXY(modelX[i], modelY[i]);
			}
		}
    }

    /**
     * Centres the three pieces on the board with one empty cell between neighbours. Example with
     * widths 2, 1, 3: 8 cells used, 2 free, so slot 0 starts 1 cell in, slot 1 at startX + 4 cells
     * and slot 2 at startX + 6 cells, ending at column 9. A width sum of 9 centres the middle
     * piece on the view instead; a sum of 7 forces a one-cell left margin.
     */
    private void countModelStartXY_V3(int[][] model1, int[][] model2, int[][] model3) {
    	final int blocksNumber = 10;
    	final int blocksCenterNumber = 1;
	    int m1 = getModelBlocksWidth(model1);
	    int m2 = getModelBlocksWidth(model2);
	    int m3 = getModelBlocksWidth(model3);
	    int m = m1 + m2 + m3;
	    // if model1 + model2 + model3 group fill entire width
	    if (m == (blocksNumber - 1)) {
		    final int squaresNumber = 3;
		    float modelX1 = viewWidth - (squaresNumber * rectPixLength);
		    modelX1 /= 2;
		    modelX[1] = modelX1;
	    }
	    else {
		    int usedSpace = m + 2;
		    // free space for edge model positions
		    int freeSpace = blocksNumber - usedSpace;
		    // middle square x position
		    int center = freeSpace / 2;
		    if ((center == 0) && (usedSpace == (blocksNumber - 1))) {
			    center = 1;
		    }
		    modelX[1] = startX + (center + m1  + blocksCenterNumber) * rectPixLength;
	    }
	    // middle model is placed, now the edge models
	    modelXInit[1] = modelX[1];
	    // Vertical positions return home too, undoing any parking from earlier drops.
	    modelY[1] = modelYInit[1];
	    float modelX1 = modelX[1];
	    modelXInit[0] = modelX[0] = modelX1 - (m1 + blocksCenterNumber) * rectPixLength;
	    modelY[0] = modelYInit[0];
	    modelXInit[2] = modelX[2] = modelX1 + (m2 + blocksCenterNumber) * rectPixLength;
	    modelY[2] = modelYInit[2];
    }

    /**
     * Counts which of the three columns hold a block, stopping early once all do; blocks in
     * columns 0 and 2 always count as width 3. Example: type 13 fills columns 0 and 1, giving 2;
     * type 8 gives 1; an emptied piece gives 0.
     */
    private int getModelBlocksWidth(int [][] model) {
	    final int blocksWidthEdge = 3;
	    final int blocksCenterNumber = 1;
	    final int blocksRightNumber = 2;
	    boolean leftEdge = false;
	    boolean centerEdge = false;
	    boolean rightEdge = false;
	    int width = 0;
	    for (int i = 0; i < blocksWidthEdge; ++i) {
		    for (int j = 0; j < blocksWidthEdge; ++j) {
		    if (!leftEdge && (j == 0) && (model[i][j] > 0)) {
			    ++width;
			    leftEdge = true;
		      }
		    if (!centerEdge && (j == blocksCenterNumber) && (model[i][j] > 0)) {
			    ++width;
			    centerEdge = true;
		      }
		    if (!rightEdge && (j == blocksRightNumber) && (model[i][j] > 0)) {
			    ++width;
			    rightEdge = true;
		      }
		    }

		    if (leftEdge && rightEdge && centerEdge) {
		    	break;
		      }
		}

	      if (leftEdge && rightEdge) {
		       width = blocksWidthEdge;
	       }
		return width;
    }

    /**
     * Builds a fresh grid for types 1 to 13 and reports through isRotatable[0] whether rotation is
     * offered; the squares 2 and 3 and the single block 8 are not rotatable. Any other type
     * returns the passed grid and leaves the flag unchanged. With makeSuper one random filled cell
     * becomes BLOCK_STAR, dropping its type value.
     */
    private int[][] getModel(int type, int[][] model, boolean makeSuper, boolean[] isRotatable) {
        	switch(type){
             case 1:
                model = new int[][]{
                        {type, 0, 0},
                        {type, type, 0},
                        {0, 0, 0}
                };
            	isRotatable[0] = true;
            	break;
            case 2:
            	model = new int[][]{
                        {type, type, 0},
                        {type, type, 0},
                        {0, 0, 0}
                };
            	isRotatable[0] = false;
            	break;
            case 3:
                model = new int[][]{
                        {type, type, type},
                        {type, type, type},
                        {type, type, type}
                };
            	isRotatable[0] = false;
            	break;
            case 4:
            	model = new int[][]{
                        {type, 0, 0},
                        {type, 0, 0},
                        {type, 0, 0}
                };
            	isRotatable[0] = true;
            	break;
            case 5:
            	model = new int[][]{
                        {type, type, type},
                        {0, 0, 0},
                        {0, 0, 0}
                };
            	isRotatable[0] = true;
            	break;
            case 6:
            	model = new int[][]{
                        {type, type, 0},
                        {0, 0, 0},
                        {0, 0, 0}
                };
            	isRotatable[0] = true;
            	break;
             case 7:
            	model = new int[][]{
                        {type, 0, 0},
                        {type, 0, 0},
                        {0, 0, 0}
                };
            	isRotatable[0] = true;
            	break;
            case 8:
            	model = new int[][]{
                        {type, 0, 0},
                        {0, 0, 0},
                        {0, 0, 0}
                };
            	isRotatable[0] = false;
            	break;
             case 9:
            	model = new int[][]{
                        {type, type, 0},
                        {type, 0, 0},
                        {0, 0, 0}
                };
            	isRotatable[0] = true;
            	break;
            case 10:
            	model = new int[][]{
                        {type, type, type},
                        {type, 0, 0},
                        {type, 0, 0}
                };
            	isRotatable[0] = true;
            	break;
            case 11:
            	model = new int[][]{
                        {type, 0, 0},
                        {type, 0, 0},
                        {type, type, type}
                };
            	isRotatable[0] = true;
            	break;
            case 12:
            	model = new int[][]{
                        {type, type, 0},
                        {0, type, 0},
                        {0, 0, 0}
                };
            	isRotatable[0] = true;
            	break;
             case 13:
            	model = new int[][]{
                        {0, type, 0},
                        {type, type, 0},
                        {0, 0, 0}
                };
            	isRotatable[0] = true;
            	break;
            default:
        	    break;
            }

        	if (makeSuper) {
	        	modelXY.clear();
	        	// replace model block by star
	        	for (int x = 0; x < model.length; ++x) {
	        		for (int y = 0; y < model[x].length; ++y) {
	        			if (model[x][y] > 0) {
	        				modelXY.add(new Point(x, y));
	        		 }
	        		}
	        	}
	        	if (modelXY.size() > 0) {
	        		int n = randomNumbers.nextInt(modelXY.size());
	        		Point point = modelXY.get(n);
		        	model[point.x][point.y] = BLOCK_STAR;
	        	}

		        modelXY.clear();
	        }

        	return model;
    }

  /**
   * Renders a drawable into a new ARGB bitmap of the given width, with height scaled by the same
   * ratio; a 48×48 drawable asked for width 72 becomes 72×72.
   */
  public static Bitmap getBitmap(int id, int width, Activity activity) {
	
	Drawable drawable = activity.getResources().getDrawable(id);
	int actualWidth = drawable.getIntrinsicWidth();
	int actualHeight = drawable.getIntrinsicHeight();
	
	// resize drawable
    ScaleDrawable scaledDrawable = new ScaleDrawable(drawable, 0, actualWidth, actualHeight);
    float scaleRatio = width / (float) actualWidth;
    int height = (int) (actualHeight * scaleRatio);
    scaledDrawable.setBounds(0, 0, width, height);
    drawable = scaledDrawable.getDrawable();

    Canvas canvas = new Canvas();
	Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	canvas.setBitmap(bitmap);
    drawable.setBounds(0, 0, width, height);
    drawable.draw(canvas);
    
    return bitmap;
     }

  /**
   * SRC_IN keeps each pixel's alpha and replaces its colour, so the icon's shape is painted in one
   * solid colour; the result is a new bitmap and the input is not drawn into.
   */
  public static Bitmap tintImage(Bitmap bitmap, int color) {
      Paint paint = new Paint();
      paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
      Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvasResult = new Canvas(bitmapResult);
      canvasResult.drawBitmap(bitmap, 0, 0, paint);
      return bitmapResult;
  }

    /**
     * Alternative tray layout: three equal slots with each piece centred in its own, except that
     * 3-wide pieces go to fixed offsets of 0, 3 or 7 cells from startRectX.
     */
    private void countModelStartXY_V1(int[][] model1, int[][] model2, int[][] model3){
	    int m1 = getModelBlocksWidth(model1);
	    int m2 = getModelBlocksWidth(model2);
	    int m3 = getModelBlocksWidth(model3);
	    // width in pixels
	    float modelWidth1 = rectPixLength * (float) m1;
	    float modelWidth2 = rectPixLength * (float) m2;
	    float modelWidth3 = rectPixLength * (float) m3;

        if ((m1 == 3)||((m1 == 2)&&(m2 == 3))) {
       	    modelX[0] = startRectX;
       }
        else  {
            modelX[0] = startRectX + (startRectWidth - modelWidth1)/2;
       }
        modelXInit[0] = modelX[0];

        if ((m2 == 3)&&(m1 != 3)) {
        	modelX[1] =  startRectX + rectPixLength * 3;
        }
        else {
        	modelX[1] = startRectX + startRectWidth + (startRectWidth - modelWidth2)/2;
        }
        modelXInit[1] = modelX[1];

        if (m3 == 3) {
        	modelX[2] = startRectX + rectPixLength * 7;
        }
        else {
        	modelX[2] = startRectX + startRectWidth * 2 + (startRectWidth - modelWidth3)/2;
        }
        modelXInit[2] = modelX[2];
    }

    /**
     * Alternative layout that picks the middle piece's column from a few width cases and spaces
     * the outer pieces one cell from it, as countModelStartXY_V3 does; the last case centres a
     * 3-cell width on the view.
     */
    private void countModelStartXY_V2(int[][] model1, int[][] model2, int[][] model3){
    final int blocksCenterNumber = 1;

    int m1 = getModelBlocksWidth(model1);
    int m2 = getModelBlocksWidth(model2);
    int m3 = getModelBlocksWidth(model3);
    	if ((m2 == 3) && (m1 + m3 <= 5)){
    		if (m1 == 1) {
    			modelX[1] = startRectX + rectPixLength * 3;
    		}
    		else {
       			modelX[1] = startRectX + rectPixLength * 4;
    		}
    	}
    	else if ((m2 == 1)&&(m1 == 3)&&((m3==1)||(m3==2))) {
    		modelX[1] = startRectX + rectPixLength * 5;
    	}
    	else if (m2 == 1) {
    		modelX[1] = startRectX + rectPixLength * 4;
    	}
    	else if(m2 == 2){
    		modelX[1] = startRectX + rectPixLength * 4;
    	}
    	else {
    		modelX[1] = (viewWidth - rectPixLength * 3)/2;
    	}
    	modelXInit[1] = modelX[1];
    	float dx = modelX[1];
    	modelXInit[0] = modelX[0] = dx - rectPixLength * (m1 + blocksCenterNumber);
    	modelXInit[2] = modelX[2] = dx + rectPixLength * (m2 + blocksCenterNumber);
    }

        /**
         * Game state advances inside this view: its onDraw and onTouchEvent read and write the
         * activity's fields directly.
         */
        class GameView2 extends View {
	    // main game view: drawing and touch handling
	    private Paint paintCard;
	    private final RectF cardRectF = new RectF();
	    private final RectF starRectF = new RectF();
	    Context context;

	    public GameView2(Context context) {
		    super(context);
		    this.context = context;
		    setWillNotDraw(false);
		    Drawable background = MinesweeperPreferenceManager.getBackgroundDrawable(context);
		    setBackground(background);
	    }

	    @Override
        protected void onDraw(Canvas canvas) {
          // Score is credited here rather than on touch, so showReviveDialog adds addScore itself
          // when it reads the score.
          if(addScore != 0) {
              score +=  addScore;
              addScore = 0;
          }
         // A pending restart zeroes score before it is compared with the record, so the record
         // keeps its value.
         if(doReopen){
                score = 0;
            }
        // top stars
        boolean needsRedraw = false;
        TopStarAnimation topStarAnimation = getTopStarAnimation();
        if (topStarAnimation != null) {
	        needsRedraw = true;
	        topStarAnimation.onDrawUpdate();
        }
        // Stars from the last clear are passed on once and force another frame for their
        // animation.
        if (addTopStars != 0) {
        	int topStars = addTopStars;
	        addTopStars = 0;
	        updateTopStars(topStars);
	        needsRedraw = true;
        }
        //draw card background
            if (paintCard == null) {
		         paintCard = new Paint();
		         paintCard.setAntiAlias(true);
		         paintCard.setStyle(Paint.Style.FILL);
	          }
	      paintCard.setColor(Color.GRAY);
      for(int i=0;i<10;i++){
          for(int j=0;j<10;j++){
          boolean isStar = false;
          int cardTypeValue = cards[j][i];
          // The preview value -1 has every bit set and would read as a star, so it skips the star
          // check and is coloured by selectColor(-1).
          if (cardTypeValue != -1) {
	      isStar = (cardTypeValue & BLOCK_STAR) == BLOCK_STAR;
              if (isStar) {
              cardTypeValue ^= BLOCK_STAR;
             }
          }
          paintCard.setColor(selectColor(cardTypeValue));
          // Each cell is drawn 3 pixels short on the right and bottom, leaving a gap between
          // neighbours.
          cardRectF.set(startX+rectPixLength*j,
                  startY+rectPixLength*i,
                  startX+rectPixLength*(j+1)-3,
                  startY+rectPixLength*(i+1)-3);
	      canvas.drawRoundRect(cardRectF, 10, 10, paintCard);
          if (isStar) {
	         formStarRectF(starMargin, starRectF, cardRectF);
	         canvas.drawBitmap(starImage, null, starRectF, paintCard);
             }
          paintCard.setColor(Color.GRAY);
        }
       }
      paintCard.setTextSize(scoreTextSize);
      paintCard.setTextAlign(Paint.Align.CENTER);
      canvas.drawBitmap(bitmapPause,pausePositionX,pausePositionY,paintCard);
      canvas.drawBitmap(bitmapExit,exitPositionX,exitPositionY,paintCard);

	  // The record follows the score live, so beating it shows at once.
	  if (score > scoreHigh) {
		  scoreHigh = score;
	      }
	  paintCard.setColor(primaryColor);
	  // Strings are rebuilt only when a value changes, avoiding new strings every frame.
	  if ((score != scorePrevious) || (scoreHigh != scoreHighPrevious)) {
		  scorePrevious = score;
		  scoreHighPrevious = scoreHigh;
		  scoreText = String.valueOf(score);
		  recordText = String.valueOf(scoreHigh);
	      }
	  canvas.drawBitmap(recordCup, recordCupX, recordCupY, paintCard);
	  // draw top progress widget
	  if (topProgressWidget != null) {
		  topProgressWidget.onDraw(canvas);
	  }
	  	  // draw rotate button
	  if (rotateButton != null) {
		   rotateButton.onDraw(canvas, paintCard);
	  }
	  if (rotateBar != null) {
		  rotateBar.onDraw(canvas, paintCard);
	  }
		// score
		paintCard.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(scoreText, scoreTextX, scoreTextY, paintCard);
		paintCard.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(recordText, recordTextX, recordTextY, paintCard);
	  // game start animation: new models slide in from the right
		  paintCard.setColor(Color.GRAY);
	        // While sliding in, the new pieces are drawn at the animation positions and the method
	        // returns early, so tray, tips and the clear animation wait until slot 0 reaches home.
	        if(startAnimation) {
		      if(modelStartAnimX[0] <= modelXInit[0]) {
		           startAnimation = false;
		        }
		      else {

		        for(int i = 0; i < 3; i++) {
			        paintCard.setColor(selectColor(random[i]));
		            for(int j=0;j<3;j++){
		                for(int k=0;k<3;k++){
		                    int card = models[i][j][k];
		                    if (card>0) {
		                        cardRectF.set(modelStartAnimX[i]+rectPixLength*k,
				                        modelStartAnimY[i]+rectPixLength*j,
				                        modelStartAnimX[i]+rectPixLength*(k+1)-3,
				                        modelStartAnimY[i]+rectPixLength*(j+1)-3);
			                    canvas.drawRoundRect(cardRectF, 10, 10, paintCard);
			                    if (card == BLOCK_STAR) {
			                    	formStarRectF(starMargin, starRectF, cardRectF);
			                    	canvas.drawBitmap(starImage, null, starRectF, paintCard);
					            }
		                     }
		                }
	               }
		        }

		      float dx = animDX;
		      // Within one cell of home the step drops to a fifth of a cell for the final
		      // approach.
		      if(modelStartAnimX[0] <= modelXInit[0] + rectPixLength) {
			       dx = animSlowDX;
		       }

		      modelStartAnimX[0] -= dx;
		      modelStartAnimX[1] -= dx;
		      modelStartAnimX[2] -= dx;
		      invalidate();
		      return;
		      }
	    }

	    // generate new cards
	    if(count == 0 || doReopen) {
		   // Dealing a new set ends rotate mode, charging a turn if a piece had been rotated.
		   switchOffRotateMode();
	  	   int [] useNums = new int[] {0,0,0};
	       // (int)(random*20) gives 0 to 19 and % 13 folds 13 to 19 onto 0 to 6, so types 1 to 7
	       // come up twice as often as 8 to 13 in slot 0; the factors 21 and 22 double 1 to 8 and
	       // 1 to 9 for the other slots. The loops redraw until all three types differ.
	       useNums[0] = ((int) (Math.random() * 20)) % 13 + 1;
	       do {
	    	   useNums[1] = ((int) (Math.random() * 21)) % 13 + 1;
		   }
	       while(useNums[1] == useNums[0]);
	       do {
	    	   useNums[2] = ((int) (Math.random() * 22)) % 13 + 1;
		   }
	       while((useNums[2] == useNums[0]) || (useNums[2] == useNums[1]));
	       random[0] = useNums[0];
	       random[1] = useNums[1];
	       random[2] = useNums[2];

	       // Each slot rolls for a star on its own.
	       boolean makeSuper = (randomNumbers.nextInt(100) <= BLOCK_STAR_PERCENT);
	       modelOne = getModel(random[0], modelOne, makeSuper, rotatableModel[0]);
	       makeSuper = (randomNumbers.nextInt(100) <= BLOCK_STAR_PERCENT);
	       modelTwo = getModel(random[1], modelTwo, makeSuper, rotatableModel[1]);
	       makeSuper = (randomNumbers.nextInt(100) <= BLOCK_STAR_PERCENT);
	       modelThree = getModel(random[2],modelThree,makeSuper, rotatableModel[2]);
	       models[0] = modelOne;
	       models[1] = modelTwo;
	       models[2] = modelThree;
	       for(int i = 0; i < 3; i++) {
	    	   modelFree[i] = 1;
	       }

	      // calculate model positions
	      countModelStartXY_V3(modelOne, modelTwo, modelThree);
	      countModelTipsXY();
	      // count is set before the fit check because checkHavePlace returns true while count is
	      // 0.
	      count = 3;
	      // check whether any model still fits
	      boolean allowDrawing = true;
	      // If none of the three fits, a toast and the revive dialog appear, the pieces are drawn
	      // in place without the slide-in, and doReopen ends up false so the same pieces stay
	      // until the player revives or resets.
	      if(checkHavePlace(false) == false){
		      String message = getString(R.string.block_failed);
		      Toast toast = Toast.makeText(getApplicationContext(), message , Toast.LENGTH_SHORT);
		      toast.show();
		      doReopen = true;
	          invalidate();
              showReviveDialog();
              allowDrawing = false;
             }
	      doReopen = false;
	      
	      // start animation for the new models
		  if (allowDrawing) {
			  // The new-set sound is skipped for the first set shown after onCreate.
			  if (!onCreateInit) {
				  playSoundNew();
			  }
			  onCreateInit = false;
			  initStartAnimation();
			  return;
		  }
      }
      	// Tray pieces are painted at their current positions in their type's colour; placed slots
      	// were zeroed and draw nothing.
      	for(int i = 0; i < 3; i++) {
      	      paintCard.setColor(selectColor(random[i]));
      	      for(int j=0;j<3;j++){
      	                    for(int k=0;k<3;k++){
      	                        int card = models[i][j][k];
      	                        if (card>0) {
      	                        cardRectF.set( modelX[i]+rectPixLength*k,
      	                                modelY[i]+rectPixLength*j,
      	                                 modelX[i]+rectPixLength*(k+1)-3,
      	                                 modelY[i]+rectPixLength*(j+1)-3);
      	                        canvas.drawRoundRect(cardRectF, 10, 10, paintCard);
      	                            if (card == BLOCK_STAR) {
      	                            	formStarRectF(starMargin, starRectF, cardRectF);
      	                            	canvas.drawBitmap(starImage, null, starRectF, paintCard);
					                }
      	                     }
      	                }
      	       }
		}
	//RotateTip
	if (rotateTip != null) {
		rotateTip.onDraw(canvas, paintCard);
		if (rotateTip.isVisible()) {
			needsRedraw = true;
		}
	}
	if (rotateTips != null) {
		for (int i = 0; i < rotateTips.length; ++i) {
			RotateTip tip = rotateTips[i];
			if (tip != null) {
				tip.onDraw(canvas, paintCard);
				if (tip.isVisible()) {
					needsRedraw = true;
				}
			}
		}
	}
	    // remove cards animation
	    if (doRemove) {
	    	// Each cleared cell shrinks toward its centre with half-size delta = narrowTimes +
	    	// 0.04 × its Manhattan distance from the drop cell, staying full size while delta is
	    	// at least 0.5. Example: the drop cell shrinks from the second frame, a cell 5 away
	    	// waits until narrowTimes falls below 0.3, so the clear ripples outward.
	    	int iColor;
	    	for(int i = 0; i < 10; i++) {
    			for (int j = 0; j < 10; j++) {
    				final int value = eliminate[i][j];
    				if (value > 0) {
	        			boolean isStar = false;
	        			iColor = value;
						if ((iColor & BLOCK_STAR) == BLOCK_STAR) {
							isStar = true;
							iColor ^= BLOCK_STAR;
						}
		        	    paintCard.setColor(selectColor(iColor));
		        	    if (narrowTimes + (Math.abs(sourceX - i) + Math.abs(sourceY - j)) * narrowTimesXY < 0.5f){
			        	    float delta = narrowTimes + (Math.abs(sourceX - i) + Math.abs(sourceY - j)) * narrowTimesXY;
			        	    cardRectF.set(startX + rectPixLength * (i - delta + 0.5f),
			       	              startY + rectPixLength * (j - delta + 0.5f),
			       	              startX + rectPixLength * (i + 0.5f + delta) - 3,
							      startY + rectPixLength * (j + 0.5f + delta) - 3);
				            canvas.drawRoundRect(cardRectF, 10, 10, paintCard);
							if (isStar) {
								formStarRectF(starMargin, starRectF, cardRectF);
								canvas.drawBitmap(starImage, null, starRectF, paintCard);
							}
		        	      }
		        	    else {
			        	    cardRectF.set(startX + rectPixLength * i,
			       	              startY + rectPixLength * j,
			       	              startX + rectPixLength * (i + 1) - 3,
			       	              startY + rectPixLength * (j + 1) - 3);
				            canvas.drawRoundRect(cardRectF, 10, 10, paintCard);
							if (isStar) {
								formStarRectF(starMargin, starRectF, cardRectF);
								canvas.drawBitmap(starImage, null, starRectF, paintCard);
							}
		        	      }
		              }
	        	}
	    	}

	      // After 13 frames narrowTimes goes negative, ending the animation and clearing
	      // eliminate; 0.5 is restored for the next clear.
	      narrowTimes -= narrowTimesXY;
	      if (narrowTimes < 0) {
		         doRemove = false;
		         narrowTimes = 0.5f;
		         for(int i = 0; i < 10; i++) {
		        	for (int j = 0; j < 10; j++) {
		        		eliminate[i][j] = 0;
		        	}
		          }
		  }
	      invalidate();
	   }

	   // keep animating while something is moving or visible
	   if (needsRedraw) {
		   invalidate();
	   }
    }
	   /**
	    * Restarts after an interstitial attempt: initialize clears score and board, and doReopen
	    * makes the next frame deal a new set. Stars and turns are kept.
	    */
	   private void reset(){
      		   // show Interstitial Ad
      		   showInterstitial("reset");
               score = 0;
               doReopen = true;
               modelMove = -1;
               initialize();
               invalidate();
			  }

	   /**
	    * Refills the tray with three single blocks of type 8, without stars and not rotatable,
	    * drawn at once without the slide-in; the board is kept.
	    */
	   public void revive() {
     		   // three single-block models
     		   random[0] =  8;
     		   random[1] =  8;
     		   random[2] =  8;

    	       boolean makeSuper = false;
    	       modelOne = getModel(random[0], modelOne, makeSuper, rotatableModel[0]);
    	       makeSuper = false;
    	       modelTwo = getModel(random[1], modelTwo, makeSuper, rotatableModel[1]);
    	       makeSuper = false;
    	       modelThree = getModel(random[2],modelThree,makeSuper, rotatableModel[2]);
    	       models[0] = modelOne;
    	       models[1] = modelTwo;
    	       models[2] = modelThree;
    	       for(int i = 0; i < 3; i++) {
    	    	   modelFree[i] = 1;
    	       }
    	       // calculate model positions
    	       countModelStartXY_V3(modelOne, modelTwo, modelThree);
    	       countModelTipsXY();
    	       playSoundNew();
    	       count = 3;
    	       doReopen = false;
    	       switchOffRotateMode();
    	       invalidate();
	   }

	   	/**
	   	 * Home finishes the activity and reset restarts; a null view only closes the dialog.
	   	 * hideBottomBar is reapplied in every case.
	   	 */
	   	private void showPauseDialog() {
	   		if (pauseDialogShown) {
	   			return;
			}

	   		pauseDialogShown = true;
	   		BlockPauseDialog blockPauseDialog = new BlockPauseDialog();
	   		blockPauseDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
	         		pauseDialogShown = false;
					hideBottomBar();
					if (view == null) {
						return;
					}

					int id = view.getId();
	         		if (id == R.id.homeButton) {
	         			finish();
	         		}
	         		else if (id == R.id.ourAdsImage) {
	         			EmbeddedOurAds.openGooglePlayUrl(BlockPuzzleActivity.this);
	         		}
	         		else if (id == R.id.resetButton) {
	         			reset();
	         		}
				}
			});
			blockPauseDialog.show(getFragmentManager(),"");
		}
	   	
	   	/**
	   	 * The score shown includes addScore because this is reached from a drop before onDraw has
	   	 * credited it. Revive goes through a rewarded ad; a null view or any other button resets.
	   	 */
	   	public void showReviveDialog() {
	   		if (reviveDialogShown) {
	   			return;
			}

	   		reviveDialogShown = true;
			BlockReviveDialog reviveDialog = new BlockReviveDialog();
	   		int score = BlockPuzzleActivity.this.score;
	   		if (addScore != 0) {
	   			score += addScore;
		   	}
	   		reviveDialog.setBestScore(Math.max(scoreHigh, score));
	   		reviveDialog.setCurrentScore(score);
			reviveDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					reviveDialogShown = false;
					hideBottomBar();
					if (view == null) {
						reset();
						return;
					}

					int id = view.getId();
					if (id == R.id.reviveButton) {
	     	            onReviveClick();
					}
					else {
						reset();
					}
				}
			});
			reviveDialog.show(getFragmentManager(),"");
		}

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case (MotionEvent.ACTION_DOWN):
	        {
	        	// Buttons act on touch down and clear modelMove so the following move and up
	        	// events are ignored.
	        	modelMove = checkWhereInModels(x, y, pressedModelRectF);
		        if (modelMove == ROTATE_BUTTON_CLICK) {
		        	doReopen = false;
		        	modelMove = -1;
		        	rotateButtonClick();
			        return true;
		           }
		        if (modelMove == ROTATE_BAR_BUTTON_CLICK) {
		        	doReopen = false;
		        	modelMove = -1;
		        	rotateBarClick();
		        	return true;
		      }
		        if(modelMove == PAUSE_BUTTON_CLICK){
		            doReopen = false;
	        	    modelMove = -1;
	        	    showPauseDialog();
			        return true;
		           }
	            if(modelMove == EXIT_BUTTON_CLICK ){
		            doReopen = false;
		            modelMove = -1;
		            finish();
			        return true;
		        }

		        // A touch outside every target leaves modelMove at -1, so the drag branches do
		        // nothing.
		        if (modelMove != -1) {
			           preX = x;
			           preY = y;
		        }
	            break;
            }
            case (MotionEvent.ACTION_MOVE):
	        {
	          if(modelMove != -1) {
		          for(int i = 0 ; i < 10 ; i++) {
		        	   for(int j = 0; j < 10 ; j++) {
		                  // Restoring from temps erases the last move's preview cells before the
		                  // new ones are drawn.
		                  cards[j][i] = temps[j][i];
		              }
	               }
	             // On the first move the piece also jumps 200 pixels up, and keeps that offset
	             // from the finger for the rest of the drag.
	             if (firstMove){
                  modelX[modelMove] += (x - preX);
                  modelY[modelMove] += (y - preY - 200);
                  firstMove = false;
	             }
	          modelX[modelMove] += (x - preX);
	          modelY[modelMove] += (y - preY);
	          // Snaps the piece's top-left corner to the nearest cell: startX is borderDelta plus
	          // one cell, so this rounds (modelX − startX) / rectPixLength. Example: with 90-pixel
	          // cells and no border, modelX 320 gives 3.06, column 3. The int cast truncates
	          // toward zero, so offsets down to 1.5 cells left of the board still map to column 0.
	          int original_x = (int)((modelX[modelMove] - borderDelta)/rectPixLength - 1 + 0.5f);
	          int original_y = (int)((modelY[modelMove] - startY)/rectPixLength + 0.5f);
	          boolean isFit = true;
	          for(int i = 0; i < 3; i++) {
	        	  for(int j = 0 ; j < 3; j++) {
	        		  if(models[modelMove][j][i] > 0) {
	        			  if(((original_x + i) >= 10) || ((original_y + j) >= 10)) isFit = false;
	        			  else if (original_x < 0 || original_y < 0) isFit = false;
	        			  else if (cards[original_x + i][original_y + j] > 0) isFit = false;
	        		       }
	        	       }
	        	 }
	          // Only a full fit gets a preview; its cells hold -1, which the fit checks read as
	          // empty.
	          if (isFit) {
	        	  for(int i = 0; i< 3; i++) {
	      	     		for(int j = 0; j < 3; j++) {
	      	     			if (models[modelMove][j][i] > 0) {
	      	     				if (((original_x + i) >= 10 )|| ((original_y + j) >= 10)) {
	  	     				}
	      	     				else{
		    	     				cards[original_x + i][original_y + j] = -1;
  	     							}
	      	     			}
	       	     		}
	       	     	}
	          }
	         preX = x;
	         preY = y;
	          }
	       break;
	        }
            case (MotionEvent.ACTION_UP):
		        {
		        if(modelMove == -1) break;
			        // Same snapping as the drag preview, with a bounds check that rejects negative
			        // cells for every block.
			        int orgX = (int)((modelX[modelMove] - borderDelta)/rectPixLength - 1 + 0.5f);
			        int orgY = (int)((modelY[modelMove] - startY)/rectPixLength + 0.5f);
			        boolean isFit = true;
			        for(int i=0;i<3;i++) {
			        	for(int j=0;j<3;j++) {
			        		if(models[modelMove][j][i]>0) {
			        			if( ((orgX+i)<0) || ((orgX+i)>=10) || ((orgY+j)<0) || ((orgY+j)>=10) || cards[orgX+i][orgY+j]>0 ){
			        				isFit = false;
			        		    }
			        	    }
			          }
			        }

			    if(isFit) {

			      // The drop corner becomes the ripple origin for any clear this drop causes.
			      sourceX = orgX;
  		     	  sourceY = orgY;

			      for(int i = 0; i < 3; i++) {
		      	    for(int j = 0; j < 3; j++) {
		      	      int card = models[modelMove][j][i];
		      	      if ((card > 0) && ((orgX + i) < 10) && ((orgY + j) < 10)) {
		      	    	  // A star block carries only BLOCK_STAR in the piece, so XOR with the
		      	    	  // type yields the type with the star bit set.
		      	    	  if (card == BLOCK_STAR) {
		      	    		  cards[orgX + i][orgY + j] = random[modelMove] ^ BLOCK_STAR;
					          	}
		      	    	  else {
						       	cards[orgX + i][orgY + j] = random[modelMove];
					          }
		      	    	  // One point per block placed.
		      	    	  ++addScore;
				       	    }
		      	    }
		          }
			      // Commit: temps now equals cards, which checkRemove relies on to find the
			      // cleared cells.
			      for (int i = 0 ; i < 10 ; i++) {
			          for (int j = 0 ; j < 10; j++) {
			             temps[i][j] = cards[i][j];
		              }
	               }
			      // Emptying the shape also empties modelOne, modelTwo or modelThree, which are
			      // the same arrays.
			      for (int i = 0; i < 3; i++) {
			          for (int j = 0; j < 3; j++) {
			        	    models[modelMove][i][j] = 0;
			          }
			      }
		          --count;
			      modelFree[modelMove] = 0;
			      // A used model is parked at the screen's bottom-right corner. Hit tests skip it
			      // by modelFree, since a later layout brings it back to the tray.
			      modelX[modelMove] = viewWidth;
			      modelY[modelMove] = viewHeight;
			      // After the last piece all slots return home; the next frame sees count 0 and
			      // deals a new set.
			      if(count == 0) {
			          for(int i = 0; i < 3; i++) {
				          modelX[i] = modelXInit[i];
				          modelY[i] = modelYInit[i];
			        }
		        }

				        // A clear plays the alternating clear sound, a plain drop the put sound.
				        if (checkRemove()) {
					        playSoundClear();
				        }
				        else {
					        playSoundPut();
				        }
					// A placed piece loses its tip, and placing the selected piece ends rotate
					// mode and charges its turn.
					setRotateTipsVisible(false, modelMove);
					if (isRotateMode() && (modelMove == rotateModelIndex)) {
						disableRotateTip();
					}

					// While pieces remain in the tray and none fits, the game ends here; after the
					// last piece checkHavePlace returns true and the check waits for the new set
					// in onDraw.
					if(!checkHavePlace(false)) {
					    String message = getString(R.string.block_no_more);
					    Toast toast = Toast.makeText(getApplicationContext(), message , Toast.LENGTH_SHORT);
					    toast.show();
						FirebaseEventTracking.trackItem(BlockPuzzleActivity.this, "BLOCK_PUZZLE_GAME_END");
						showReviveDialog();
			        }
			    }
			    else {
			        // A drop that does not fit, including a tap with no movement, erases the
			        // preview and sends the piece home.
			        for(int i=0 ;i<10 ;i++)
			        	for(int j=0 ;j<10 ;j++)
				         cards[i][j] = temps[i][j];
			        modelX[modelMove]  = modelXInit[modelMove];
			        modelY[modelMove]  = modelYInit[modelMove];
					// In rotate mode such a release is what turns a piece: the first rotatable
					// piece tapped becomes the selection and turns once, further taps on it turn
					// it again, and taps on other pieces are ignored until the selection ends.
					if (isRotateButtonOn()) {
						if (rotateModelIndex == Integer.MAX_VALUE) {
							if (rotatableModel[modelMove][0]) {
								rotateModelIndex = modelMove;
								enableRotateTip(modelMove, pressedModelRectF);
								rotateClockwise(models[modelMove]);
								// Widths can change after turning, so the tray is laid out again.
								countModelTipsXY();
							}
						}
						else if ((rotateModelIndex == modelMove) && rotatableModel[modelMove][0]) {
							rotateClockwise(models[modelMove]);
							countModelTipsXY();
						}
					}
			    }
			    firstMove  = true;
	            modelMove = -1;
	            break;
            }
            default:
                break;
        }
        invalidate();
        return true;
    }

}
}
