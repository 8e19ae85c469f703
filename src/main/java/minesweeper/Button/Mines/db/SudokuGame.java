/*
 * Holds one game's state: board cells, clock, score and multiplier, mistake and hint counters and
 * ids. Play time builds up in mTime: resume stamps the uptime, pause folds the running span into
 * mTime and stops the clock, and getTime adds the live span while the clock runs. When a
 * SharedPreferences object is attached, state and completion are read from its "GameWin" flag
 * rather than from mState. Clearing the prefs in reset makes both report a game that has not
 * started and is not completed.
 */
package minesweeper.Button.Mines.db;

import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * This class represents one sudoku game.
 */
public class SudokuGame {

    // ============================================================================================
    // Nested Classes
    // ============================================================================================

    /**
     * Interface definition for a callback to be invoked when a puzzle is
     * solved.
     */
    public interface OnPuzzleSolvedListener {
        /**
         * Called when the puzzle is solved.
         */
        void onPuzzleSolved();
    }

    // ============================================================================================
    // Constants
    // ============================================================================================

    /**
     * Current playing state.
     */
    public final static int GAME_STATE_PLAYING = 0;

    /**
     * Game is not currently playing. Possibly this is new game.
     */
    public final static int GAME_STATE_NOT_STARTED = 1;

    /**
     * Current game is completed.
     */
    public final static int GAME_STATE_COMPLETED = 2;



    // ============================================================================================
    // Fields
    // ============================================================================================

    private CellCollection mCells;
    private CellCollection mCellsSolved;
    private String mNote;
    private long mTime;
    private long mLastPlayed;
    private int mState;
    private long mCreated;
    private long mId;
    private long mFolderId;
    private long mScore;
    private int mStars;
    /**
     * showTime is the value last computed by getTime; memTime is the showTime at which the score
     * multiplier last dropped.
     */
    private long showTime, memTime;
    private SharedPreferences prefsDB;
    private boolean scoreWasChanged;
    /**
     * Multiplier added to the score for each correct value; getScoreXTime lowers it but never
     * takes it below 1 once it is above.
     */
    private int mScoreX;
    private boolean addScoreFlag;
    /**
     * Seconds of shown play time between multiplier drops.
     */
    private int secondXSub;

    private OnPuzzleSolvedListener mOnPuzzleSolvedListener;
    private String data;
    private GameType mGameType = GameType.SINGLE;
    /**
     * -1 while the clock is stopped; otherwise the uptime in milliseconds at which the current
     * active span began.
     */
    private long mActiveFromTime = -1;
    private boolean checkMistakes = true;
    private int mMistakesLeft;
    private int mHintsLeft;

    // ============================================================================================
    // Constructors
    // ============================================================================================

    public SudokuGame() {
        // Starts with no score change pending, a 15-second multiplier interval, zero times and the
        // not-started state.
        scoreWasChanged=false;
        secondXSub=15;
        mTime = 0;
        mLastPlayed = 0;
        mCreated = 0;
        mState = GAME_STATE_NOT_STARTED;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setPrefsDB(SharedPreferences prefsDB) {
        this.prefsDB = prefsDB;
    }

    public SharedPreferences getPrefsDB() {
        return prefsDB;
    }

    public void setOnPuzzleSolvedListener(OnPuzzleSolvedListener onPuzzleSolvedListener) {
        mOnPuzzleSolvedListener = onPuzzleSolvedListener;
    }

    public void setNote(String note) {
        mNote = note;
    }

    public String getNote() {
        return mNote;
    }

    public void setCreated(long created) {
        this.mCreated = created;
    }

    public long getCreated() {
        return mCreated;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getState() {


        // With prefs attached, the stored "GameWin" flag picks completed or playing; without prefs
        // the result is not started, whatever mState holds.
        if(prefsDB != null) {
            if (prefsDB.getBoolean("GameWin", false)) {
                return GAME_STATE_COMPLETED;
            } else {
                return GAME_STATE_PLAYING;
            }
        }
        else return GAME_STATE_NOT_STARTED;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public long getTime() {
        // While the clock runs, the span since resume is added. Example: mTime 5000, resumed at
        // uptime 20000, now 23000 gives 8000, which is also kept in showTime.
        if (mActiveFromTime != -1) {
            showTime = mTime + SystemClock.uptimeMillis() - mActiveFromTime;
        }
        else {
            showTime = mTime;
        }
        return showTime;
    }

    public boolean getScoreXTime() {
        // Uses showTime from the last getTime call, so call getTime first for a fresh value.
        // Example: memTime 0, showTime 16000, secondXSub 15: 16000 > 15000, so memTime becomes
        // 16000, mScoreX drops from 3 to 2 and the result is true.
        if (showTime - memTime > secondXSub * 1000) {
            memTime = showTime;
            if (mScoreX>1)  mScoreX--;
            return true;
        }

        return false;
    }

    public void setLastPlayed(long lastPlayed) {
        this.mLastPlayed = lastPlayed;
    }

    public long getLastPlayed() {
        return mLastPlayed;
    }

    public void setCells(CellCollection cells) {
        this.mCells = cells;
    }

    public void setSolvedCells(CellCollection cellsSolved) {
        this.mCellsSolved = cellsSolved;
    }

    public CellCollection getCells() {
        return mCells;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getId() {
        return mId;
    }

    public void setFolderId(long folderId) {
        this.mFolderId = folderId;
    }

    public long getFolderId() {
        return mFolderId;
    }

    // ============================================================================================
    // Methods
    // ============================================================================================
    public void validate() {
    }

    public void start() {
        // Marks the game as playing and starts the clock.
        mState = GAME_STATE_PLAYING;
        resume();
    }

    public void resume() {

        // Expects the clock to be stopped; calling it while running restarts the span from now.
        mActiveFromTime = SystemClock.uptimeMillis();
    }

    public void pause() {
        // Must follow start or resume so that mActiveFromTime holds a real uptime stamp.
        mTime += SystemClock.uptimeMillis() - mActiveFromTime;
        mActiveFromTime = -1;
        // Last-played time is wall-clock time, unlike the uptime used for the clock.
        setLastPlayed(System.currentTimeMillis());
    }

    private void finish() {
        // The clock is stopped first so the final active span is counted in mTime.
        pause();

        mState = GAME_STATE_COMPLETED;
    }

    /**
     * Reset current game.
     */
    public void reset() {
        // With the prefs cleared, getState and isCompleted fall back to not started and not
        // completed.
        prefsDB = null;
        data = null;
        validate();
        setTime(0);
        setLastPlayed(0);
        mState = GAME_STATE_NOT_STARTED;
    }

    public boolean isCompleted() {

        // The "GameWin" flag defaults to false when absent; with no prefs the game never counts as
        // completed.
        if(prefsDB != null) {
            return prefsDB.getBoolean("GameWin", false);
        }
        return false;
    }

    public void setCheckMistakes(boolean check) {
        checkMistakes = check;
    }

    public boolean getCheckMistakes() {

        return checkMistakes;
    }

    public int getDifficultyNumber() {
        // The folder id is narrowed to int; values outside the int range wrap.
        return (int) mFolderId;
    }

    /**
     * @param type the gameType to set
     * @see GameType
     */
    public void setGameType(GameType type) {
        this.mGameType = type;
    }

    /**
     * @return the gameType
     * @see GameType
     */
    public GameType getGameType() {
        return mGameType;
    }

    /**
     * Represents Type of the game. See {@link GameType#DAILY}
     * {@link GameType#CAMPAIGN} {@link GameType#SINGLE}
     */
    public enum GameType {
        SINGLE, CAMPAIGN, DAILY
    }

    /**
     * @param mistakesLeft the mistakesLeft to set
     */
    public void setMistakesLeft(int mistakesLeft) {
        this.mMistakesLeft = mistakesLeft;
    }

    /**
     * @return the mistakesLeft
     */
    public int getMistakesLeft() {
        return mMistakesLeft;
    }

    /**
     * @param hintsLeft the hintsLeft to set
     */
    public void setHintsLeft(int hintsLeft) {
        this.mHintsLeft = hintsLeft;
    }

    /**
     * @return the hintsLeft
     */
    public int getHintsLeft() {
        return mHintsLeft;
    }

    public void setScore(long s) {
        mScore=s;
    }

    public long getScore() {
        return mScore;
    }

    public void setStars(int s) {
        mStars=s;
    }

    public int getStars() {
        return mStars;
    }

    public int getScoreX() {
        return mScoreX;
    }

    public boolean addScoreCorrectValue() {
        boolean s;
        // The multiplier is added only when addScoreFlag is set, and the result reports whether it
        // was. Example: score 100 with mScoreX 3 becomes 103.
        if (addScoreFlag) {
            mScore=mScore+mScoreX;
            s=true;
        }
        else s=false;

        return s;
    }

    public boolean checkScoreWasChanged() {
        boolean s;
        // One-shot read: a pending change is reported once and cleared, so the next call returns
        // false until the flag is set again.
        if(scoreWasChanged) {
            scoreWasChanged = false;
            s=true;
        }
        else s=false;

        return s;
    }
}
