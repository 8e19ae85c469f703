/*
 * Holds the state of one minesweeper game and its settings in one object: board sizes, a mine grid
 * and a parallel mask grid, the drawable cell grid, game-over and win flags, timer and hint state,
 * and statistics for each difficulty. getInstance creates one shared object on first use, while
 * createTmpInstance returns separate objects with the same defaults. Grids are indexed
 * [row][column], that is [Y][X], and the neighbour, mine-count and hint methods read mX, mY,
 * minesArray and boardCells, so those must be set first. Preferences must be supplied through
 * setSPerf, and initDefRazmer should run before initFieldGeneration, which reads the same sizes
 * from mCompatible. Statistics sit in a map keyed by difficulty and are created on the first
 * write.
 */
package minesweeper.Button.Mines;

import Dalmelix.Button.Mines.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import minesweeper.Button.Mines.db.SudokuGame;

/**
 * Marked deprecated, yet all fields and logic below still work; the private constructor means
 * objects come only from getInstance or createTmpInstance.
 */
@Deprecated()
public class MinesweeperModel {

    private long dailyId;
    private int difficult;
    /**
     * Games start as single games until setGameType changes this; isSingleGame, isCampaign and
     * isDailyGame each compare this one field with a different constant, so at most one of them is
     * true.
     */
    private SudokuGame.GameType gameType = SudokuGame.GameType.SINGLE;
    private SharedPreferences sPref;


    /**
     * Cells drawn on screen, indexed [Y][X] like minesArray; getBoardCell and the hint methods
     * walk mY rows by mX columns of it, so it must be at least that large.
     */
    private BoardCell[][] boardCells;


    /**
     * Default sizes copied from mCompatible by initDefRazmer; razmerShirina and razmerVisota below
     * are separate values that callers set themselves.
     */
    private int defRazmerShirina;
    private int defRazmerVisota;
    private int razmerShirina;
    private int razmerVisota;
    /**
     * When false, getNumberMines subtracts one from its neighbour count.
     */
    private boolean pn;
    private boolean boardCellsRectDone;
    private String fieldGeneration;
    private boolean enableHints;
    private boolean vibration;
    private boolean askRateThisSession = false;
    private boolean wasRated;
    /**
     * Changed only through setFixedBoardSize, which turns it on only when both sizes are positive,
     * and stopFixedBoardSize, which turns it off and leaves fixedWidth and fixedHeight as they
     * were.
     */
    private boolean fixedBoardSize;
    private int fixedWidth;
    private int fixedHeight;
    private int kolichestvoMin;
    //States
    private boolean ready;
    private int tekOrientation;

    /**
     * Both sizes start at the same value; setUsedCellSize changes only usedCellSize.
     */
    private float defaultCellSize = (float) 33.4;
    private float usedCellSize = (float) 33.4;

    /**
     * Private, so objects come only from getInstance or createTmpInstance; every field starts at
     * its declared initial value.
     */
    private MinesweeperModel() {


    }

    /**
     * Creates the shared object on the first call and returns that same object afterwards, so
     * state set through one caller is seen by all others.
     */
    public static MinesweeperModel getInstance() {
        if (instance == null) {
            instance = new MinesweeperModel();
        }
        return instance;
    }

    /**
     * Returns a new object with default state that is not stored in instance, so changes to it
     * never reach getInstance callers.
     */
    public static MinesweeperModel createTmpInstance() {
        return new MinesweeperModel();
    }


    private static MinesweeperModel instance;

    private int mX, mY;
    /**
     * A cell value of 1 marks a mine; every method here tests for exactly 1, so any other value
     * counts as no mine.
     */
    private int[][] minesArray;
    private int[][] minesMaskArray;
    private int minesLeft;
    /**
     * Computed once during construction, when mX, mY and kolichestvoMin are all still 0, so it
     * starts at 0 and does not follow later size or mine-count changes; callers keep it current
     * with setClosedField.
     */
    private int closedField = (mX * mY) - getKolichestvoMin();
    private int Xboom, Yboom;
    private boolean gameOver = false;
    private boolean gameWin = false;

    private long timerMS;
    private MyExtChronometer mChronometer;
    /**
     * Every chronometer handed to setMChronometer, so the earlier one can be stopped before a new
     * one takes over; after each call it holds only the new one.
     */
    private final List<MyExtChronometer> chronometers = new ArrayList<>();
    private boolean firstStart;
    //Hints and mines
    private boolean mineFlagSwitcher = true;
    /**
     * Set by setHintsMines, cleared by unsetHintsMines and reported by isHintsMines.
     */
    private boolean hintsMines;
    private int currentHintRes;
    private long unactivTimer;
    private long oldUnactivTimer;
    private boolean showHintButton;
    private long timerToHideHints = 0;
    private int hintBlinks = 10;
    /**
     * One StatisticsData per difficulty key, created by the first setter call for that key;
     * getters return 0 for keys without an entry.
     */
    private HashMap<Integer, StatisticsData> statisticsData = new HashMap<>();

    /**
     * Parses str as a decimal int and returns the fallback for malformed text, out-of-range
     * numbers and null, since Integer.parseInt throws NumberFormatException for all three. For
     * example integerParse("12", 5) gives 12 and integerParse("x", 5) gives 5.
     */
    public static int integerParse(String str, int defaultValueIfException) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValueIfException;
        }
    }

    /**
     * Returns a value from 0 to max - 1 drawn from a new SecureRandom on each call; max must be
     * positive, or nextInt throws IllegalArgumentException.
     */
    public static int getRandom(int max) {
        return new SecureRandom().nextInt(max);
    }

    /**
     * Formats elapsed milliseconds as minutes and two-digit seconds, dropping fractions of a
     * second. For 125000 ms the total is 125 seconds, which leaves 5 seconds and 2 minutes and
     * gives "2:05".
     */
    public static String getTimeStr(long timerMS) {
        long i = timerMS / 1000;
        // Seconds within the current minute, i mod 60; the code below splits this into tens and
        // units so it always shows two digits.
        long ost = i - 60 * (i / 60);
        String seconds = "" + (ost / 10) + (ost - 10 * (ost / 10));
        i = i / 60;
        long minutsTens = i / 10;
        // Tens of minutes are capped at 99 while the units digit still comes from the full minute
        // count, so 1234 minutes prints as "994:" followed by the seconds.
        if (minutsTens >= 100) {
            minutsTens = 99;
        }
        // Under ten minutes no tens digit is printed, so 7 minutes 9 seconds gives "7:09".
        if (minutsTens == 0) {
            return i - (10 * (i / 10)) + ":" + ost / 10 + (ost - 10 * (ost / 10));
        } else {
            // From ten minutes on, the capped tens digit and the units digit are both printed:
            // 754000 ms is 754 seconds, so 12 minutes with tens 1 and units 2, and 34 seconds,
            // giving "12:34".
            return "" + minutsTens + (i - 10 * (i / 10)) + ":" + seconds;
        }
    }

    public void setSPerf(SharedPreferences sPref) {
        this.sPref = sPref;
    }

    public SharedPreferences getSPref() {
        return sPref;
    }

    public int getTekOrientation() {
        return tekOrientation;
    }

    public void setTekOrientation(int tekOrientation) {
        this.tekOrientation = tekOrientation;
    }

    public void setUsedCellSize(float usedCellSize) {
        this.usedCellSize = usedCellSize;
    }

    public float getUsedCellSize() {
        return usedCellSize;
    }

    /**
     * Lets mCompatible work out the default board size for the given context, then copies its
     * width and height into this model.
     */
    public void initDefRazmer(Context context) {
        mCompatible.generateDefaultRazmer(context);
        defRazmerShirina = mCompatible.defRazmerShirina;
        defRazmerVisota = mCompatible.defRazmerVisota;
    }

    /**
     * Replaces a stored "0" for fieldGenerationStr with "2" when the platform API level is above
     * 23 and the default board has fewer than 800 cells, and with "1" otherwise; any other stored
     * value is left as it is. The fieldGeneration field keeps the value read before the write.
     * sPref must already be set, and the sizes come from mCompatible, so initDefRazmer should run
     * first.
     */
    public void initFieldGeneration() {
        fieldGeneration = sPref.getString("fieldGenerationStr", "0");
        if (fieldGeneration.equals("0")) {
            // Example: a default board of 20 by 35 has 700 cells, so on API 24 or later it gets
            // "2"; a board of 30 by 30 has 900 cells and gets "1".
            if ((Build.VERSION.SDK_INT > 23) && ((mCompatible.defRazmerVisota * mCompatible.defRazmerShirina) < 800)) {
                SharedPreferences.Editor ed = sPref.edit();
                ed.putString("fieldGenerationStr", "2");
                ed.apply();
            } else {
                SharedPreferences.Editor ed = sPref.edit();
                ed.putString("fieldGenerationStr", "1");
                ed.apply();
            }
        }
    }

    public int getDefRazmerVisota() {
        return defRazmerVisota;
    }

    public int getDefRazmerShirina() {
        return defRazmerShirina;
    }


    public int getRazmerVisota() {
        return razmerVisota;
    }

    public void setRazmerVisota(int razmerVisota) {
        this.razmerVisota = razmerVisota;
    }

    public int getRazmerShirina() {
        return razmerShirina;
    }

    public void setRazmerShirina(int razmerShirina) {
        this.razmerShirina = razmerShirina;
    }


    public int getMY() {
        return mY;
    }

    public void setMY(int mY) {
        this.mY = mY;
    }

    public int getMX() {
        return mX;
    }

    public void setMX(int mX) {
        this.mX = mX;
    }

    public int getMinesLeft() {
        return minesLeft;
    }

    public void setMinesLeft(int minesLeft) {
        this.minesLeft = minesLeft;
    }

    /**
     * Counts cells equal to 1 across every row of minesArray, using each row's own length, so it
     * returns 0 when the array is null and also handles rows of differing length; it does not use
     * mX or mY.
     */
    public int getMinesCount() {
        int minesCount = 0;
        if (minesArray == null) {
            return minesCount;
        }

        int YSize = minesArray.length;
        for (int YCoord = 0; YCoord < YSize; YCoord++) {
            for (int XCoord = 0; XCoord < minesArray[YCoord].length; XCoord++) {
                if (minesArray[YCoord][XCoord] == 1) {
                    minesCount++;
                }
            }
        }
        return minesCount;
    }

    public int getClosedField() {
        return closedField;
    }

    public void setClosedField(int closedField) {
        this.closedField = closedField;
    }

    public int getXboom() {
        return Xboom;
    }

    public void setXboom(int xboom) {
        Xboom = xboom;
    }

    public int getYboom() {
        return Yboom;
    }

    public void setYboom(int yboom) {
        Yboom = yboom;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
    }

    public boolean isGameWin() {
        return gameWin;
    }

    public void setGameWin(boolean gameWin) {
        this.gameWin = gameWin;
    }

    public int[][] getMinesArray() {
        return minesArray;
    }

    public void setMinesArray(int[][] minesArray) {
        this.minesArray = minesArray;
    }

    public long getTimerMS() {
        return timerMS;
    }

    public void setTimerMS(long timerMS) {
        this.timerMS = timerMS;
    }


    public MyExtChronometer getMChronometer() {
        return mChronometer;
    }

    /**
     * Stops every chronometer registered earlier, skipping nulls, then registers the new one. A
     * null argument is stored and added too, and the next call's stop loop skips it.
     */
    public void setMChronometer(MyExtChronometer mChronometer) {
        for (MyExtChronometer chronometer : chronometers) {
            if (chronometer != null) chronometer.stop();
        }
        chronometers.clear();
        this.mChronometer = mChronometer;
        chronometers.add(mChronometer);
    }

    public boolean isMineFlagSwitcher() {
        return mineFlagSwitcher;
    }

    public void setMineFlagSwitcher(boolean mineFlagSwitcher) {
        this.mineFlagSwitcher = mineFlagSwitcher;
    }

    public BoardCell[][] getBoardCells() {
        return boardCells;
    }

    public void setBoardCells(BoardCell[][] boardCells) {
        this.boardCells = boardCells;
    }


    public boolean isFirstStart() {
        return firstStart;
    }

    public void setFirstStart(boolean firstStart) {
        this.firstStart = firstStart;
    }

    public boolean isWasRated() {
        return wasRated;
    }

    public void setWasRated(boolean wasRated) {
        this.wasRated = wasRated;
    }

    public int[][] getMinesMaskArray() {
        return minesMaskArray;
    }

    public void setMinesMaskArray(int[][] minesMaskArray) {
        this.minesMaskArray = minesMaskArray;
    }

    /**
     * 1- easy,
     * 2- medium,
     * 3- hard
     * @return 1 to 3
     */
    public int getDifficult() {
        return difficult;
    }

    /**
     * 1- easy,
     * 2- medium,
     * 3- hard
     */
    public void setDifficult(int difficult) {
        this.difficult = difficult;
    }

    public int getKolichestvoMin() {
        return kolichestvoMin;
    }

    public void setKolichestvoMin(int kolichestvoMin) {
        this.kolichestvoMin = kolichestvoMin;
    }

    /**
     * Takes row then column and returns true when the cell itself holds a mine or when every
     * neighbour inside the board does; it returns false at the first neighbour that is not a mine.
     * Edges are clipped with getMX and getMY, so a corner cell checks 3 neighbours and an inner
     * cell 8. On a 1 by 1 board, a cell without a mine has no neighbours and the result is true.
     */
    public boolean isMinesNotAlloedHere(int YCoord, int XCoord) {
        if (minesArray[YCoord][XCoord] == 1) return true;
        int start, stop;

        //здесь крайняя левая ячейка по горизонтали
        if (XCoord == 0) start = 0;
        else start = XCoord - 1;

        //здесь крайняя правая ячейка по горизонтали
        if (XCoord == (getMX() - 1)) stop = XCoord;
        else stop = XCoord + 1;
        // Columns start..stop and rows startVer..stopVer form an inclusive window of at most 3 by
        // 3 around the cell; the row bounds do not depend on the column and are worked out again
        // on each pass.
        for (int countHor = start; countHor <= stop; countHor++) {
            //здесь крайняя левая ячейка по вертикали
            int startVer, stopVer;
            if (YCoord == 0) startVer = 0;
            else startVer = YCoord - 1;

            //здесь крайняя правая ячейка по вертикали
            if (YCoord == (getMY() - 1)) stopVer = YCoord;
            else stopVer = YCoord + 1;
            for (int countVer = startVer; countVer <= stopVer; countVer++) {
                //пропускаем саму выбранную ячейку
                if ((countVer != YCoord) || (countHor != XCoord)) {
                    if (minesArray[countVer][countHor] != 1) return false;
                }
            }
        }
        // Reached only when no neighbour ended the loop early.
        return true;
    }

    /**
     * Takes screen coordinates with X first, unlike the grid methods, and scans rows then columns
     * for the first cell whose rect contains the point; returns null when no rect does. Every cell
     * in the mY by mX range must be non-null and have a rect.
     */
    public BoardCell getBoardCell(int XCoord, int YCoord) {
        BoardCell currentBoardCell;
        for (int countVer = 0; countVer < mY; countVer++) {
            for (int countHor = 0; countHor < mX; countHor++) {
                currentBoardCell = boardCells[countVer][countHor];
                if (currentBoardCell.getRect().contains(XCoord, YCoord)) return currentBoardCell;
            }
        }
        return null;
    }

    /**
     * Takes row then column and returns 10 when the cell holds a mine. Otherwise it counts mines
     * in the clipped 3 by 3 window around the cell; the cell itself is known to hold no mine at
     * that point, so it adds nothing. XCoord and YCoord are reused as the inclusive upper bounds
     * of that window. For a cell with 2 neighbouring mines the result is 2 when pn is set and 1
     * when it is not.
     */
    public int getNumberMines(int YCoord, int XCoord) {
        int start;
        int countMines = 0;
        int[][] mines = getMinesArray();
        int MX = getMX();
        int MY = getMY();
        //если в данной ячейке мина, то выходим и отдаем код для взрыва мины
        if (mines[YCoord][XCoord] == 1) return 10;

        //здесь крайняя левая ячейка по горизонтали
        if (XCoord == 0) start = 0;
        else start = XCoord - 1;

        //здесь крайняя правая ячейка по горизонтали
        if (XCoord == (MX - 1)) XCoord = XCoord;
        else XCoord = XCoord + 1;

        //здесь крайняя левая ячейка по вертикали
        int startVer;
        if (YCoord == 0) startVer = 0;
        else startVer = YCoord - 1;

        //здесь крайняя правая ячейка по вертикали
        if (YCoord == (MY - 1)) YCoord = YCoord;
        else YCoord = YCoord + 1;
        // Bounds are inclusive: for the cell at row 0, column 0 the window is rows 0..1 and
        // columns 0..1, four cells.
        for (int countHor = start; countHor <= XCoord; countHor++) {
            for (int countVer = startVer; countVer <= YCoord; countVer++) {
                //проверяем сколько мин рядом по краям
                if (mines[countVer][countHor] == 1) countMines = countMines + 1;
            }
        }
        if (!isPn()) countMines = countMines - 1;
        return countMines;
    }

    /**
     * Sets the hint flag and gives every hidden, unflagged mine cell the HintMine graphic, marking
     * it for redraw; opened or flagged cells and cells without mines keep their graphics.
     */
    public void setHintsMines() {
        hintsMines = true;
        int MX = getMX();
        int MY = getMY();
        BoardCell[][] boardCells = getBoardCells();
        int[][] minesArray = getMinesArray();

        for (int YCooord = 0; YCooord <= (MY - 1); YCooord++) {
            for (int XCoord = 0; XCoord <= (MX - 1); XCoord++) {
                if (!boardCells[YCooord][XCoord].isOpened() && !boardCells[YCooord][XCoord].isFlag()) {
                    if (minesArray[YCooord][XCoord] == 1) {
                        boardCells[YCooord][XCoord].setGraphicNumber(BoardCellDrawable.Images.HintMine.ordinal());
                        boardCells[YCooord][XCoord].setNeedRedraw(true);
                    }
                }
            }
        }
    }

    /**
     * Clears the hint flag and resets each cell whose needRedraw mark is set to the Empty graphic,
     * then clears that mark; it acts on any marked cell, whatever set the mark. Returns true when
     * at least one cell was reset and false when none was.
     */
    public boolean unsetHintsMines() {
        boolean needRedraw = false;
        hintsMines = false;
        int MY = getMY();
        int MX = getMX();
        BoardCell[][] boardCells = getBoardCells();

        for (int YCooord = 0; YCooord <= (MY - 1); YCooord++) {
            for (int XCoord = 0; XCoord <= (MX - 1); XCoord++) {
                if (boardCells[YCooord][XCoord].isNeedRedraw()) {
                    boardCells[YCooord][XCoord].setGraphicNumber(BoardCellDrawable.Images.Empty.ordinal());
                    boardCells[YCooord][XCoord].setNeedRedraw(false);
                    needRedraw = true;
                }
            }
        }
        return needRedraw;
    }

    public boolean isHintsMines() {
        return hintsMines;
    }

    public boolean isBoardCellsRectDone() {
        return boardCellsRectDone;
    }

    public void setBoardCellsRectDone(boolean boardCellsRectDone) {
        this.boardCellsRectDone = boardCellsRectDone;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public long getUnactivTimer() {
        return unactivTimer;
    }

    public void setUnactivTimer(long unactivTimer) {
        this.unactivTimer = unactivTimer;
    }

    public long getOldUnactivTimer() {
        return oldUnactivTimer;
    }

    public void setOldUnactivTimer(long oldUnactivTimer) {
        this.oldUnactivTimer = oldUnactivTimer;
    }

    public boolean isShowHintButton() {
        return showHintButton;
    }

    public void setShowHintButton(boolean showHintButton) {
        this.showHintButton = showHintButton;
    }

    public int getCurrentHintRes() {
        return currentHintRes;
    }

    public void setCurrentHintRes(int currentHintRes) {
        this.currentHintRes = currentHintRes;
    }

    public long getTimerToHideHints() {
        return timerToHideHints;
    }

    public void setTimerToHideHints(long timerToHideHints) {
        this.timerToHideHints = timerToHideHints;
    }

    public int getHintBlinks() {
        return hintBlinks;
    }

    public void setHintBlinks(int hintBlinks) {
        this.hintBlinks = hintBlinks;
    }

    public boolean isPn() {
        return pn;
    }

    public void setPn(boolean pn) {
        this.pn = pn;
    }

    public boolean isEnableHints() {
        return enableHints;
    }

    public void setEnableHints(boolean enableHints) {
        this.enableHints = enableHints;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public boolean isAskRateThisSession() {
        return askRateThisSession;
    }

    public void setAskRateThisSession(boolean askRateThisSession) {
        this.askRateThisSession = askRateThisSession;
    }

    public boolean isFixedBoardSize() {
        return fixedBoardSize;
    }

    public void stopFixedBoardSize() {
        this.fixedBoardSize = false;
    }

    /**
     * Both sizes must be positive: setFixedBoardSize(9, 9) turns fixed mode on and stores the
     * sizes, while setFixedBoardSize(0, 9) turns it off and keeps the earlier fixed sizes.
     */
    public void setFixedBoardSize(int width, int height) {
        this.fixedBoardSize = width > 0 && height > 0;
        if (this.fixedBoardSize) {
            setFixedWidth(width);
            setFixedHeight(height);
        }
    }

    public int getFixedWidth() {
        return fixedWidth;
    }

    public void setFixedWidth(int fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public int getFixedHeight() {
        return fixedHeight;
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    /**
     * Maps fixed sizes to a preset: 9 by 9 is easy, 16 by 16 is medium, and 16 by 30 in either
     * orientation is expert. Any other fixed size, or a board that is not fixed, gives standard.
     */
    public BoardType getBoardType() {
        if (isFixedBoardSize()) {
            int width = getFixedWidth();
            int height = getFixedHeight();
            if (width == 9 && height == 9) {
                return BoardType.easy_9_9;
            } else if (width == 16 && height == 16) {
                return BoardType.medium_16_16;
            } else if ((width == 16 && height == 30) || (width == 30 && height == 16)) {
                return BoardType.expert_16_30;
            }
        }
        return BoardType.standard;
    }

    /**
     * Maps the id of a board-size radio button to its preset; any other id gives standard.
     */
    public static BoardType getBoardType(int rbId) {
        switch (rbId) {
            case R.id.board_easy_9_9_rb:
                return BoardType.easy_9_9;
            case R.id.board_medium_16_16_rb:
                return BoardType.medium_16_16;
            case R.id.board_expert_30_16_rb:
                return BoardType.expert_16_30;
            default:
                return BoardType.standard;
        }
    }

    public void startNewGame() {
    }

    public void setDailyId(long id) {
        this.dailyId = id;
    }

    public long getDailyId() {
        return dailyId;
    }

    public boolean isSingleGame() {
        return gameType == SudokuGame.GameType.SINGLE;
    }

    public boolean isCampaign() {
        return gameType == SudokuGame.GameType.CAMPAIGN;
    }

    public boolean isDailyGame() {
        return gameType == SudokuGame.GameType.DAILY;
    }

    public void setGameType(SudokuGame.GameType gameType) {
        this.gameType = gameType;
    }

    public SudokuGame.GameType getGameType() {
        return gameType;
    }

    /**
     * Each statistics getter and setter without a difficulty argument uses the current difficulty
     * as the key, so setDifficult must be called first to reach the right entry.
     */
    public int getStartedGames() {
        return getStartedGames(getDifficult());
    }

    public void setStartedGames(int startedGames) {
        setStartedGames(startedGames, getDifficult());
    }

    public int getGamesWon() {
        return getGamesWon(getDifficult());
    }

    public void setGamesWon(int gamesWon) {
        setGamesWon(gamesWon, getDifficult());
    }

    public float getWinRate() {
        return getWinRate(getDifficult());
    }

    public void setWinRate(float winRate) {
        setWinRate(winRate, getDifficult());
    }

    public float getWinRateThisWeek() {
        return getWinRateThisWeek(getDifficult());
    }

    public void setWinRateThisWeek(float winRateThisWeek) {
        setWinRateThisWeek(winRateThisWeek, getDifficult());
    }

    public int getTime() {
        return getTime(getDifficult());
    }

    public void setTime(int time) {
        setTime(time, getDifficult());
    }

    public long getBestTime() {
        return getBestTime(getDifficult());
    }

    public void setBestTime(long bestTime) {
        setBestTime(bestTime, getDifficult());
    }

    public long getAverageTime() {
        return getAverageTime(getDifficult());
    }

    public void setAverageTime(long averageTime) {
        setAverageTime(averageTime, getDifficult());
    }

    public int getScore() {
        return getScore(getDifficult());
    }

    public void setScore(int score) {
        setScore(score, getDifficult());
    }

    public int getBestScore() {
        return getBestScore(getDifficult());
    }

    public void setBestScore(int bestScore) {
        setBestScore(bestScore, getDifficult());
    }

    public int getAverageScore() {
        return getAverageScore(getDifficult());
    }

    public void setAverageScore(int averageScore) {
        setAverageScore(averageScore, getDifficult());
    }

    public int getSeries() {
        return getSeries(getDifficult());
    }

    public void setSeries(int series) {
        setSeries(series, getDifficult());
    }

    public int getCurrentWinningSeries() {
        return getCurrentWinningSeries(getDifficult());
    }

    public void setCurrentWinningSeries(int currentWinningSeries) {
        setCurrentWinningSeries(currentWinningSeries, getDifficult());
    }

    public int getBestSeries() {
        return getBestSeries(getDifficult());
    }

    public void setBestSeries(int bestSeries) {
        setBestSeries(bestSeries, getDifficult());
    }


    /**
     * Statistics getters return the stored value for the given difficulty, or 0 when nothing has
     * been stored for it yet; they never add map entries.
     */
    public int getStartedGames(int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate != null) {
            return estimate.getStartedGames();
        }
        return 0;
    }


    /**
     * Statistics setters create an empty StatisticsData for a difficulty on first use and then set
     * one value on it, so all setters for one difficulty share one entry.
     */
    public void setStartedGames(int startedGames, int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate == null) {
            estimate = new StatisticsData();
            statisticsData.put(difficult, estimate);
        }
        estimate.setStartedGames(startedGames);
    }

    public int getGamesWon(int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate != null) {
            return estimate.getGamesWon();
        }
        return 0;
    }

    public void setGamesWon(int gamesWon, int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate == null) {
            estimate = new StatisticsData();
            statisticsData.put(difficult, estimate);
        }
        estimate.setGamesWon(gamesWon);
    }

    public float getWinRate(int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate != null) {
            return estimate.getWinRate();
        }
        return 0;
    }

    public void setWinRate(float winRate, int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate == null) {
            estimate = new StatisticsData();
            statisticsData.put(difficult, estimate);
        }
        estimate.setWinRate(winRate);
    }

    public float getWinRateThisWeek(int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate != null) {
            return estimate.getWinRateThisWeek();
        }
        return 0;
    }

    public void setWinRateThisWeek(float winRateThisWeek, int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate == null) {
            estimate = new StatisticsData();
            statisticsData.put(difficult, estimate);
        }
        estimate.setWinRateThisWeek(winRateThisWeek);
    }

    public int getTime(int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate != null) {
            return estimate.getTime();
        }
        return 0;
    }

    public void setTime(int time, int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate == null) {
            estimate = new StatisticsData();
            statisticsData.put(difficult, estimate);
        }
        estimate.setTime(time);
    }

    public long getBestTime(int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate != null) {
            return estimate.getBestTime();
        }
        return 0;
    }

    public void setBestTime(long bestTime, int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate == null) {
            estimate = new StatisticsData();
            statisticsData.put(difficult, estimate);
        }
        estimate.setBestTime(bestTime);
    }

    public long getAverageTime(int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate != null) {
            return estimate.getAverageTime();
        }
        return 0;
    }

    public void setAverageTime(long averageTime, int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate == null) {
            estimate = new StatisticsData();
            statisticsData.put(difficult, estimate);
        }
        estimate.setAverageTime(averageTime);
    }

    public int getScore(int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate != null) {
            return estimate.getScore();
        }
        return 0;
    }

    public void setScore(int score, int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate == null) {
            estimate = new StatisticsData();
            statisticsData.put(difficult, estimate);
        }
        estimate.setScore(score);
    }

    public int getBestScore(int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate != null) {
            return estimate.getBestScore();
        }
        return 0;
    }

    public void setBestScore(int bestScore, int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate == null) {
            estimate = new StatisticsData();
            statisticsData.put(difficult, estimate);
        }
        estimate.setBestScore(bestScore);
    }

    public int getAverageScore(int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate != null) {
            return estimate.getAverageScore();
        }
        return 0;
    }

    public void setAverageScore(int averageScore, int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate == null) {
            estimate = new StatisticsData();
            statisticsData.put(difficult, estimate);
        }
        estimate.setAverageScore(averageScore);
    }

    public int getSeries(int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate != null) {
            return estimate.getSeries();
        }
        return 0;
    }

    public void setSeries(int series, int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate == null) {
            estimate = new StatisticsData();
            statisticsData.put(difficult, estimate);
        }
        estimate.setSeries(series);
    }

    public int getCurrentWinningSeries(int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate != null) {
            return estimate.getCurrentWinningSeries();
        }
        return 0;
    }

    public void setCurrentWinningSeries(int currentWinningSeries, int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate == null) {
            estimate = new StatisticsData();
            statisticsData.put(difficult, estimate);
        }
        estimate.setCurrentWinningSeries(currentWinningSeries);
    }

    public int getBestSeries(int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate != null) {
            return estimate.getBestSeries();
        }
        return 0;
    }

    public void setBestSeries(int bestSeries, int difficult) {
        StatisticsData estimate = statisticsData.get(difficult);
        if (estimate == null) {
            estimate = new StatisticsData();
            statisticsData.put(difficult, estimate);
        }
        estimate.setBestSeries(bestSeries);
    }


    /**
     * Recomputes the win rate for difficulties 1, 2 and 3 as games won divided by games started,
     * with a divisor of at least 1. With 3 wins out of 4 games the rate is 0.75, and with no games
     * started it is 0 instead of NaN. Each call creates entries for all three difficulties.
     */
    public void UpdateCountStatistics() {
        setWinRate(((float) getGamesWon(1) / (float) Math.max(1, getStartedGames(1))), 1);
        setWinRate(((float) getGamesWon(2) / (float) Math.max(1, getStartedGames(2))), 2);
        setWinRate(((float) getGamesWon(3) / (float) Math.max(1, getStartedGames(3))), 3);
    }

    /**
     * Presets returned by both getBoardType methods; standard covers every board that is not one
     * of the three fixed presets.
     */
    public enum BoardType {
        standard,
        easy_9_9,
        medium_16_16,
        expert_16_30,
    }

}
