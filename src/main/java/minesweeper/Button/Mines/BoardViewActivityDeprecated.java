/*
 * Runs a minesweeper game screen and, before it, a start screen, both in one activity chosen by
 * the FIRST_START_DONE intent extra. Taps, long taps and touches from the board view arrive
 * through the controller callbacks. These open, flag or chord cells in the shared MinesweeperModel
 * and then check for a win or a loss. A hidden chronometer's ticks drive the digit clock, the idle
 * hint face and the hiding of shown hints. Rewarded ads report back through onRewardEarned, which
 * uses rewardType to either flag the mine that would have ended the game or show hints. Intent
 * extras pick SINGLE or DAILY mode: daily games are stored through GameSaver into
 * SQLiteSharedPreferences on pause and on a win, while single games go to the model's
 * SharedPreferences on stop and on back.
 */
package minesweeper.Button.Mines;

import Dalmelix.Button.Mines.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import minesweeper.Button.Mines.MinesweeperModel.BoardType;
import minesweeper.Button.Mines.db.SQLiteSharedPreferences;
import minesweeper.Button.Mines.db.SudokuDatabase;
import minesweeper.Button.Mines.db.SudokuGame;
import minesweeper.Button.Mines.db.SudokuGame.GameType;
import minesweeper.Button.Mines.dailychallenge.DailyChallengeCalendarActivity;
import minesweeper.Button.Mines.gles.WinActivityGLES;
import minesweeper.Button.Mines.structure.Model;

/**
 * The class is both the MinesweeperController for the board view and the tick listener for the
 * chronometer made in setUpBoard, so the view and the timer call straight back into the methods
 * below.
 */
@Deprecated
public class BoardViewActivityDeprecated extends Activity implements Chronometer.OnChronometerTickListener,
        MinesweeperController {

    /**
     * Static, so every instance of this activity shares it. onCreate sets it once past the start
     * screen and onDestroy clears it. Single-mode onResume uses it to choose between resuming
     * through the saver and starting fresh through the starter.
     */
    private static boolean isGameActive;
    /**
     * Taken from MinesweeperModel.getInstance() in onCreate and left null while the start screen
     * shows, which is why each lifecycle method returns early in that state.
     */
    private MinesweeperModel model;
    private MinesweeperBoardView boardView;

    /**
     * Built in onCreate together with the model and used for every load, save and board rebuild
     * after that.
     */
    private GameSaver saver;
    private GameStarter starter;

    private ImageView MinesDysplay1;
    private ImageView MinesDysplay2;
    private ImageView MinesDysplay3;
    private ImageView TimeDysplayS1;
    private ImageView TimeDysplayS2;
    private ImageView TimeDysplayM1;
    private ImageView TimeDysplayM2;
    private Button buttonBegin;
    private Button ButtonSetup;
    private Button ButtonMineFlag;
    private AdManagerMax adManager;
    /**
     * Ten-second timer behind the revive dialog. It is null whenever no countdown is pending, and
     * both cancelReviveCountdown and onFinish keep it that way.
     */
    private CountDownTimer reviveCountdown;
    /**
     * The mine cell whose reveal opened the revive dialog. A reward flags it through onFlagTap,
     * while Cancel or the end of the countdown ends the game at its row and column. Each path
     * clears it, so the outcome is applied once.
     */
    private BoardCell reviveCell;
    /**
     * Cell under the last board touch, kept so resetHighlightBoardCell can undo the neighbour
     * highlight drawn on ACTION_DOWN.
     */
    private BoardCell pendingCell;
    /**
     * Plays on the same stream onCreate gives to the volume keys.
     */
    final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
    /**
     * Limits the revive offer to one per game. It is set when the dialog opens, cleared by a face
     * click, and kept across recreation in single mode only.
     */
    private boolean reviveDialogShown = false;
    /**
     * Tells onRewardEarned which reward to apply; it is set just before each rewarded ad is
     * requested.
     */
    private Model.RewardType rewardType = Model.RewardType.Hint;
    /**
     * Set when a hint reward arrives, so the next onResume applies the hint as well; onResume
     * clears it at its end.
     */
    private boolean hintRequested = false;
    /**
     * Lets onResume skip re-reading the intent when onCreate already ran readGameMode.
     */
    private boolean gameTypeLoaded = false;
    private GameType gameMode = GameType.SINGLE;

    // Start screen support
    private boolean showingStartScreen = true;

    /**
     * Opens PrefOptions. A board type chosen there takes effect in onResume, which compares the
     * model's board type with the stored preference.
     */
    View.OnClickListener setupClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Context context = v.getContext();
            Intent startPrefOptions = new Intent(context, PrefOptions.class);
            startActivity(startPrefOptions);

            resetTouchState();
        }
    };

    /**
     * Returning false leaves the touch unconsumed, so the click listener still runs and puts the
     * smile back after this sets the confused face.
     */
    View.OnTouchListener faceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent m) {
            v.setBackgroundResource(R.drawable.confused);
            return false;
        }
    };

    /**
     * Switches between tap-to-reveal and tap-to-flag. updateFlagModeButton both stores the new
     * mode in the model and swaps the button image.
     */
    View.OnClickListener flagToggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            // toggle
            boolean next = !model.isMineFlagSwitcher();
            updateFlagModeButton(next);

            resetTouchState();
        }
    };

    /**
     * With the clock running, a press on the hint face offers a hint and any other press asks
     * before restarting. With the clock stopped, a daily game still asks first, while a single
     * game restarts at once. reviveDialogShown is cleared first so the next game may offer a
     * revive again.
     */
    View.OnClickListener faceClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            reviveDialogShown = false;

            if (gameMode == GameType.DAILY) {
                if (model.getMChronometer().started) {
                    if (model.isShowHintButton()) {
                        showHintDialog();
                    } else {
                        // Confirm restart for daily game
                        showNewGameConfirm();
                    }
                } else {
                    showNewGameConfirm();
                }
                buttonBegin.setBackgroundResource(R.drawable.smile);

                resetTouchState();
            } else {
                if (model.getMChronometer().started) {
                    if (model.isShowHintButton()) {
                        showHintDialog();
                    } else {
                        showNewGameConfirm();
                    }
                } else {
                    // The game-over flag is passed as the counter argument, so pressing the face
                    // before the first move of an unfinished game rebuilds the board without
                    // raising the started-games count.
                    startNewGame(model.isGameOver());
                    invalidateBoard();
                }

                buttonBegin.setBackgroundResource(R.drawable.smile);

                resetTouchState();
            }
        }
    };

    /**
     * Nulling the field keeps the dialog's show listener from starting a cancelled timer, and it
     * makes a second call do nothing.
     */
    private void cancelReviveCountdown() {
        if (reviveCountdown != null) {
            reviveCountdown.cancel();
            reviveCountdown = null;
        }
    }

    /**
     * Leaves the face alone unless the hint face is up, so ordinary presses do not keep resetting
     * the button image.
     */
    private void resetFace(){
        if (model.isShowHintButton()) {
            model.setShowHintButton(false);
            if (buttonBegin != null) {
                buttonBegin.setBackgroundResource(R.drawable.smile);
            }
        }
    }

    /**
     * i is the row and j the column. The method ends the winning series, shows an interstitial and
     * draws the whole board as lost. It records the exploded cell so resumeBoardState can redraw
     * the loss later, and then stops the clock.
     */
    private void loseGameAt(int i, int j) {
        model.setCurrentWinningSeries(0);
        adManager.showInterstitial(null, "Game_Fail");
        revealMinesAfterLoss(i, j);
        model.setYboom(i);
        model.setXboom(j);
        model.setGameOver(true);
        model.getMChronometer().stop();
    }

    /**
     * With flag false, new unflagged cells are built for the whole grid; the mines stay in the
     * model's mines grid, where 1 means a mine. With flag true, the existing cells are kept and only
     * their row and column are set again.
     */
    private void setUpBoard(boolean flag) {
        // The displays and buttons are looked up, and their listeners attached, on every call, for
        // new and refreshed boards alike.
        MinesDysplay1 = (ImageView)findViewById(R.id.MinesDysplay1);
        MinesDysplay2 = (ImageView)findViewById(R.id.MinesDysplay2);
        MinesDysplay3 = (ImageView)findViewById(R.id.MinesDysplay3);

        TimeDysplayS1= (ImageView)findViewById(R.id.TimeDysplayS1);
        TimeDysplayS2= (ImageView)findViewById(R.id.TimeDysplayS2);
        TimeDysplayM1= (ImageView)findViewById(R.id.TimeDysplayM1);
        TimeDysplayM2= (ImageView)findViewById(R.id.TimeDysplayM2);

        buttonBegin = (Button)findViewById(R.id.buttonBegin);
        buttonBegin.setOnClickListener(faceClickListener);
        buttonBegin.setOnTouchListener(faceTouchListener);
        buttonBegin.setBackgroundResource(R.drawable.smile);

        ButtonSetup = (Button)findViewById(R.id.ButtonSetup);
        ButtonSetup.setOnClickListener(setupClickListener);
        // Settings stay hidden in daily mode. INVISIBLE keeps the button's space in the layout, so
        // the other controls do not move.
        if (gameMode == GameType.DAILY) {
            ButtonSetup.setVisibility(View.INVISIBLE);
        } else {
            ButtonSetup.setVisibility(View.VISIBLE);
        }

        ButtonMineFlag = (Button)findViewById(R.id.ButtonMineFlag);
        ButtonMineFlag.setOnClickListener(flagToggleListener);

        TableLayout ButtonsLayout = (TableLayout)findViewById(R.id.myTableLayout);
        // A new chronometer is made on each call and added with zero width and height, so it never
        // shows. It serves only as the tick source and running-state holder stored in the model.
        MyExtChronometer timer = new MyExtChronometer(this);
        model.setMChronometer(timer);
        ButtonsLayout.addView(timer, new TableLayout.LayoutParams(0, 0));

        timer.setOnChronometerTickListener(this);
        int maxI = model.getMY();
        int maxJ = model.getMX();
        BoardCell[][] cells = model.getBoardCells();
        int[][] mines = model.getMinesArray();
        // Rows run over getMY and columns over getMX. Each cell stores its column as PosX and its
        // row as PosY, which later code reads back to index the grids as [row][column].
        for (int i = 0; i <= maxI - 1; i++) {
            for (int j = 0; j <= maxJ - 1; j++) {
                if (!flag) {
                    cells[i][j] = new BoardCell();
                    cells[i][j].setFlag(false);
                }
                cells[i][j].setPosX(j);
                cells[i][j].setPosY(i);
            }
        }

        // Brings the counter and the mode button in line with the model, which may hold values
        // loaded from a saved game.
        updateMineCounter(model.getMinesLeft());
        updateFlagModeButton(model.isMineFlagSwitcher());
    }

    /**
     * Sends the elapsed time, difficulty, mine count and safe-cell count to the win screen. For a
     * 9 by 9 board with 10 mines, the safe count is 81 - 10 = 71.
     */
    private void showWinScreen()
    {
        model.getMChronometer().stop();
        long elapsedTimeMillis = model.getTimerMS();
        int katergoriy = model.getDifficult();
        int kolvoKlockovSBombami = model.getMinesCount();
        int ploschadPolya = model.getMX() * model.getMY();
        int kolvoKlockov = ploschadPolya - kolvoKlockovSBombami;

        final Intent intent = new Intent(this, WinActivityGLES.class);
        intent.putExtra("TimerMS", elapsedTimeMillis);
        intent.putExtra("difficult", katergoriy);
        intent.putExtra("kolichestvoMin", kolvoKlockovSBombami);
        intent.putExtra("fieldsOpend", kolvoKlockov);

        MinesweeperPreferenceManager.trackPuzzleSolved(this, katergoriy);


        startActivity(intent);

        model.setGameWin(true);
        // Setting game over here makes every later isGameWon call return false. So when
        // floodReveal finds the win, revealCell's own check on return does not open the win screen
        // a second time.
        model.setGameOver(true);

        // Daily challenge: save the finished game and close
        if (gameMode == GameType.DAILY) {
            SQLiteSharedPreferences savedDaily = new SQLiteSharedPreferences();
            // The finished daily board is written through the saver, and finish then closes the
            // game behind the win screen that was already started.
            saver.saveGame(model, this, savedDaily);
            finish();
        }
    }

    /**
     * Draws the lost board. Unflagged mines open as mines, flagged mines keep their flag and stay
     * closed, and flags on safe cells open as wrong flags. Every other cell opens with its count
     * or as empty. The exploded cell at row mineI, column mineJ is then drawn as the red mine over
     * whatever the loop set.
     */
    private void revealMinesAfterLoss(int mineI, int mineJ) {
        buttonBegin.setBackgroundResource(R.drawable.sorrow);
        int maxI = model.getMY();
        int maxJ = model.getMX();
        BoardCell[][] cells = model.getBoardCells();
        for (int i = 0; i <= maxI - 1; i++) {
            for (int j = 0; j <= maxJ - 1; j++) {
                int value = getNumberMines(i, j);
                if (value == 10) {
                    if (!cells[i][j].isFlag()) {
                        cells[i][j].setGraphicNumber(BoardCellDrawable.Images.GMine.ordinal());
                        cells[i][j].setOpened(true);
                    } else {
                        cells[i][j].setGraphicNumber(BoardCellDrawable.Images.Flag.ordinal());
                    }
                } else {
                    if (cells[i][j].isFlag()) {
                        cells[i][j].setOpened(true);
                        cells[i][j].setGraphicNumber(BoardCellDrawable.Images.WRFlag.ordinal());
                    } else {
                        if (value == 0) {
                            cells[i][j].setGraphicNumber(BoardCellDrawable.Images.Empty.ordinal());
                            cells[i][j].setOpened(true);
                        } else {
                            cells[i][j].setGraphicNumber(value);
                            cells[i][j].setOpened(true);
                        }
                    }
                }
            }
        }
        cells[mineI][mineJ].setGraphicNumber(BoardCellDrawable.Images.RMine.ordinal());
    }

    /**
     * Runs on each tick once the player has been idle for over ten seconds, and only while a
     * rewarded ad is ready. While blinks remain, each call swaps the face between the two hint
     * drawables and uses one blink; after that the face stays on hint2. With 2 blinks and hint2
     * showing, the face goes to hint, then hint2, then stays on hint2.
     */
    private void useHint()
    {

        if (adManager.isRewardedReady()) {

            model.setShowHintButton(true);
            int hintCount = model.getHintBlinks();
            int faceId = model.getCurrentHintRes();
            int faceBurriedHint = R.drawable.hint2;
            if(hintCount>0)
            {
                if(faceId==R.drawable.hint2)
                    faceBurriedHint = R.drawable.hint;
                hintCount--;

            }

            model.setHintBlinks(hintCount);
            model.setCurrentHintRes(faceBurriedHint);
            buttonBegin.setBackgroundResource(faceBurriedHint);
        }
    }

    // ===== Board invalidation helper =====
    private void invalidateBoard() {
        if (boardView != null) boardView.invalidate();
    }

    // Check if cell at [i][j] has a mine
    private boolean isMineAt(int i, int j) {
        // Reads the raw mine grid, where 1 marks a mine, instead of the cell value that
        // getNumberMines returns.
        return model.getMinesArray()[i][j] == 1;
    }

    /**
     * Opens a zero-valued cell and everything reachable through zero-valued neighbours, lowering
     * the closed-field counter once for each cell it opens. Flagged or already opened cells stop
     * the walk. Neighbours with a count are opened but not expanded, and flagged ones are left
     * alone. Recursion depth grows with the size of the empty region.
     */
    private void floodReveal(int i0, int j0)
    {
        BoardCell[][] cells = model.getBoardCells();
        if (cells[i0][j0].isFlag() || cells[i0][j0].isOpened()){
            return;
        }
        cells[i0][j0].setOpened(true);
        model.setClosedField(model.getClosedField() - 1);

        cells[i0][j0].setGraphicNumber(0);

        int maxJ = model.getMX();
        int maxI = model.getMY();
        // Clamps the 3 by 3 neighbourhood to the board. At row 0, column 0 of a 9 by 9 board it
        // covers rows 0 to 1 and columns 0 to 1.
        int startJ = j0 == 0 ? 0 : j0 - 1;
        int startI = i0 == 0 ? 0 : i0 - 1;
        int endJ = j0 == maxJ - 1 ? j0 : j0 + 1;
        int endI = i0 == maxI - 1 ? i0 : i0 + 1;
        for (int i = startI; i <= endI; i++)
        {
            for (int j = startJ; j <= endJ; j++)
            {
                // The centre is already opened, so it is skipped here. A flagged zero-valued
                // neighbour reaches floodReveal and returns at its first check.
                if (!cells[i][j].isOpened())
                {
                    int value = getNumberMines(i, j);
                    if (value == 0) {
                        floodReveal(i, j);
                    } else
                    if (!cells[i][j].isFlag())
                    {
                        cells[i][j].setGraphicNumber(value);
                        cells[i][j].setOpened(true);
                        model.setClosedField(model.getClosedField() - 1);
                    }
                }
            }
        }
        // Each recursive level checks for a win. Once one level has shown the win screen, the
        // game-over flag stops the others from doing so again.
        if (isGameWon()) {
            showWinScreen();
        }
    }

    /**
     * Called only on the first reveal of a game, and it changes just the mine grid before
     * revealCell reads the touched cell's value. With the first-tap preference on, every mine in
     * the touched cell's 3 by 3 neighbourhood moves outside it, so the first tap floods open.
     * Otherwise only a mine on the touched cell itself moves. Each move draws random cells until
     * it finds one without a mine.
     */
    private void moveMineFromCell(int i0, int j0) {
        int maxJ = model.getMX();
        int maxI = model.getMY();

        int[][] mines = model.getMinesArray();

        // Clear the whole neighbourhood of the first touched cell
        if (MinesweeperPreferenceManager.isFirstTapField(this)) {

            // A zero value means neither the touched cell nor any neighbour holds a mine, so
            // nothing needs to move.
            if (getNumberMines(i0, j0) == 0) {
                return;
            }

            int startJ = j0 == 0 ? 0 : j0 - 1;
            int startI = i0 == 0 ? 0 : i0 - 1;
            int endJ = j0 == maxJ - 1 ? j0 : j0 + 1;
            int endI = i0 == maxI - 1 ? i0 : i0 + 1;

            for (int i = startI; i <= endI; i++) {
                for (int j = startJ; j <= endJ; j++) {
                    if (mines[i][j] == 1) {
                        // Starting the candidate at the centre forces at least one random draw.
                        // The loop rejects any cell inside the neighbourhood or already holding a
                        // mine.
                        int tryI = i0, tryJ = j0;  // center
                        while (startJ <= tryJ && tryJ <= endJ && startI <= tryI && tryI <= endI ||
                                isMineAt(tryI, tryJ)) {
                            tryI = MinesweeperModel.getRandom(maxI);
                            tryJ = MinesweeperModel.getRandom(maxJ);
                        }
                        // One cell is set for each one cleared, so the total number of mines stays
                        // the same.
                        mines[tryI][tryJ] = 1;
                        mines[i][j] = 0;
                    }
                }
            }
        } else if (getNumberMines(i0, j0) == 10) {
            // Without the preference, only a mine on the touched cell moves, to a random cell that
            // holds none.
            int tryJ = MinesweeperModel.getRandom(maxJ);
            int tryI = MinesweeperModel.getRandom(maxI);

            while (isMineAt(tryI, tryJ)) {
                tryJ = MinesweeperModel.getRandom(maxJ);
                tryI = MinesweeperModel.getRandom(maxI);
            }
            mines[tryI][tryJ] = 1;
            mines[i0][j0] = 0;
        }
    }

    /**
     * Zeroing the idle counter restarts the ten-second wait before onChronometerTick brings up the
     * hint face.
     */
    private void resetTouchState()
    {
        model.setUnactivTimer(0);
        if (model.isShowHintButton()) {
            resetFace();
        }

    }

    private boolean saveGame(SharedPreferences settings) {
        return saver.saveGame(model, this, settings);
    }

    /**
     * Chooses between rebuilding and resetting the board. A fixed size that differs from the
     * current board, or a non-fixed board that differs from the mCompatible defaults, sets those
     * dimensions and rebuilds through the starter. Otherwise the existing cells are closed and the
     * starter resets the board in place. The game-over flag, clock, displays and idle counter are
     * reset after either, and an interstitial follows. The argument only decides whether the
     * started-games count goes up.
     */
    private void startNewGame(boolean newNumberOfThisLvl )
    {
        if(newNumberOfThisLvl){
            int gameNumber = model.getStartedGames() + 1;
            model.setStartedGames(gameNumber);
        }

        boolean fixedBoardSize = model.isFixedBoardSize();
        int fixedWidth = model.getFixedWidth();
        int fixedHeight = model.getFixedHeight();
        int mCountColJ = model.getMX();
        int mCountColI = model.getMY();

        // A fixed dimension of zero or less never forces a rebuild on its own. For example, a
        // fixed 16 by 30 board on a current 9 by 9 board rebuilds, while a fixed 9 by 9 board on
        // it is reset in place.
        if(
                fixedBoardSize &&
                (
                    (fixedWidth > 0 && fixedWidth != mCountColJ) ||
                    (fixedHeight > 0 && fixedHeight != mCountColI)
                )
           )
        {

            model.setRazmerShirina(fixedWidth);
            model.setRazmerVisota(fixedHeight);

            starter.rebuildBoard(model, this, this);
        }
        else
        {
            if(!fixedBoardSize &&
                    (model.getRazmerVisota() != mCompatible.defRazmerVisota |
                    model.getRazmerShirina() != mCompatible.defRazmerShirina))
            {
                {
                    model.setRazmerShirina(mCompatible.defRazmerShirina);
                    model.setRazmerVisota(mCompatible.defRazmerVisota);
                }
                starter.rebuildBoard(model, this, this);
            }
            else
            {
                // The size is unchanged, so the cells are reused. Each is closed, unflagged and
                // drawn as a plain button before the starter resets the rest of the board.
                BoardCell[][] cells = model.getBoardCells();
                for (int i = 0; i <= mCountColI - 1; i++) {
                    for (int j = 0; j <= mCountColJ - 1; j++) {
                        cells[i][j].setGraphicNumber(BoardCellDrawable.Images.Button.ordinal());
                        cells[i][j].setFlag(false);
                        cells[i][j].setOpened(false);
                    }
                }
                starter.resetBoard(model, this);
            }


        }
        model.setGameOver(false);
        model.getMChronometer().reset();
        resetTouchState();
        model.setTimerMS(0L);
        updateTimerDisplay(0L);
        updateMineCounter(model.getMinesLeft());
        adManager.showInterstitial(null, "New_Game");
    }

    /**
     * The closed-field counter starts at the board's area minus its mines and drops with each safe
     * cell opened, so a nonzero value, or a finished game, means no win yet. At zero, each mine
     * not yet flagged is flagged through toggleFlag, and the result is true only if every cell is
     * then opened or flagged. For example, 10 mines with 7 flagged get three more flags when the
     * last safe cell opens.
     */
    private boolean isGameWon() {
        int mHiddenCellsCount = model.getClosedField();
        if (mHiddenCellsCount > 0) {
            return false;
        }
        if (model.isGameOver()) {
            return false;
        }
        int maxI = model.getMY();
        int maxJ = model.getMX();
        int kolichestvoMin = model.getMinesLeft();

        BoardCell[][] cells = model.getBoardCells();
        int[][] mines = model.getMinesArray();

        boolean allFlagged = true;
        for (int i = 0; i <= maxI - 1; i++) {
            for (int j = 0; j <= maxJ - 1; j++) {
                if (kolichestvoMin > 0 && !cells[i][j].isFlag() && mines[i][j] == 1) {
                    toggleFlag(cells[i][j]);
                }
                allFlagged = (allFlagged && (cells[i][j].isOpened() || cells[i][j].isFlag()));
            }
        }
        updateMineCounter(model.getMinesLeft());
        return allFlagged;
    }

    /**
     * OK starts a new game that counts toward started games and redraws the board. Cancel leaves
     * the current game as it is.
     */
    public void showNewGameConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogCustom);

        builder.setMessage(R.string.startNewGame);
        builder.setPositiveButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startNewGame(true);
                // Refresh the board after the new game, then reapply immersive mode
                invalidateBoard();
                applyImmersiveMode();
            }
        });
        builder.setNegativeButton(getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User canceled; ensure immersive mode is re-applied to avoid system bars staying visible
                applyImmersiveMode();
            }
        });

        builder.show();
    }

    /**
     * Asks at most once per session, using the model's flag. OK opens the rating intent and stores
     * wasRated as true, Never stores the same flag alone, and Later writes nothing.
     */
    public void showRateDialog() {

        if (model.isAskRateThisSession()) {
            return;
        }
        model.setAskRateThisSession(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogCustom);

        builder.setTitle(R.string.Like);
        builder.setIcon(R.drawable.star);
        builder.setMessage(R.string.RateMe);
        builder.setPositiveButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppMarketPlace.startRateIntentNew(BoardViewActivityDeprecated.this);
                SharedPreferences.Editor editor = model.getSPref().edit();
                editor.putBoolean("wasRated", true);
                editor.apply();
                // Re-apply immersive mode after dismissing dialog
                applyImmersiveMode();
            }
        });
        builder.setNeutralButton(getString(R.string.btnNever), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = model.getSPref().edit();
                editor.putBoolean("wasRated", true);
                editor.apply();
                // Re-apply immersive mode after dismissing dialog
                applyImmersiveMode();
            }
        });
        builder.setNegativeButton(getString(R.string.btnLater), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // keep pref "wasRated" false so will ask again next time
                // Re-apply immersive mode after dismissing dialog
                applyImmersiveMode();
            }
        });
        builder.show();
    }

    /**
     * setCancelable(false) blocks back presses and outside taps, so the dialog ends only through
     * its buttons or the countdown. Watch video sets the Revive reward and requests a rewarded ad,
     * while Cancel ends the game at once at the revive cell. The countdown is built here but
     * started from the show listener, so the ten seconds count from when the dialog appears.
     */
    public void showReviveDialog()
    {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.revive_dialog, null);
        // reviveCounter
        TextView reviveCounter = view.findViewById(R.id.reviveCounter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogCustom);
        builder.setNegativeButton(getString(R.string.btnWatchVideo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                cancelReviveCountdown();
                rewardType = Model.RewardType.Revive;
                adManager.showRewarded(null, BoardViewActivityDeprecated.this::onRewardEarned, "REVIVE");
                // Re-apply immersive mode after dismissing dialog
                applyImmersiveMode();
            }

        });
        builder.setPositiveButton(getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                cancelReviveCountdown();
                if (reviveCell != null) {
                    loseGameAt(reviveCell.getPosY(), reviveCell.getPosX());
                    reviveCell = null;
                    invalidateBoard();
                }
                // Re-apply immersive mode after dismissing dialog
                applyImmersiveMode();
            }
        });
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);


        // Cancels any countdown left from an earlier dialog, so only one timer can act on
        // reviveCell.
        cancelReviveCountdown();

        // Ten seconds in half-second ticks. toSeconds truncates, so 9600 ms left shows as 9.
        reviveCountdown = new CountDownTimer(10000, 500) {

            public void onTick(long millisUntilFinished) {
                if (reviveCounter != null) {
                    String text = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
                    reviveCounter.setText(text);
                }

            }

            // Running out of time ends the game in the same way as Cancel.
            public void onFinish() {
                reviveCountdown = null;

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (reviveCell != null) {
                    loseGameAt(reviveCell.getPosY(), reviveCell.getPosX());
                    reviveCell = null;
                    invalidateBoard();
                }
                // Re-apply immersive mode after dismissing dialog
                applyImmersiveMode();
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                applyImmersiveMode();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // If the user cancels the dialog (e.g., back press), re-apply immersive mode
                applyImmersiveMode();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (reviveCountdown != null) {
                    reviveCountdown.start();
                }
            }
        });
        dialog.show();
    }

    /**
     * Save stores the full game and the settings before finishing. Cancel returns to the running
     * game.
     */
    public void showQuitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogCustom);

        builder.setMessage(R.string.quitmessage);
        builder.setPositiveButton(getString(R.string.btnSave), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveGame(model.getSPref());
                persistBoardState();
                finish();
            }
        });
        builder.setNeutralButton(getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Re-apply immersive mode after dismissing dialog
                applyImmersiveMode();
            }
        });

        builder.show();
    }

    /**
     * Any value outside 0 to 9, whether negative or larger, is drawn as the 0 image.
     */
    public static int digitDrawable(int digit) {
        switch (digit) {
            case 0:
                return R.drawable.c0;
            case 1:
                return R.drawable.c1;
            case 2:
                return R.drawable.c2;
            case 3:
                return R.drawable.c3;
            case 4:
                return R.drawable.c4;
            case 5:
                return R.drawable.c5;
            case 6:
                return R.drawable.c6;
            case 7:
                return R.drawable.c7;
            case 8:
                return R.drawable.c8;
            case 9:
                return R.drawable.c9;
            default:
                return R.drawable.c0;
        }
    }

    /**
     * Until this runs, adManager is null. loseGameAt, useHint, startNewGame, onPause and onDestroy
     * all call it, so this must run before play begins.
     */
    public void initAdManager() {
        adManager = AdManagerMax.getInstance(this);
    }

    public void initNotifications() {
        NotificationImagePublisher.createNotificationChannel(this);
    }

    public void createBoardViews() {
        setUpBoard(false);
    }

    public void refreshBoardViews() {
        setUpBoard(true);
    }

    /**
     * Reads hideTitleBar, which defaults to true. On API 19 and above, the sticky immersive flags
     * also hide the navigation bar, and bars swiped into view hide again by themselves. Below
     * that, only the fullscreen window flag applies. Turning the preference off clears the
     * fullscreen flag.
     */
    public void applyImmersiveMode() {
        if (model.getSPref().getBoolean("hideTitleBar", true)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Fills the model from the store passed in; onResume passes one parsed from the daily game's
     * database record.
     */
    public void loadPreferences(SharedPreferences settings) {
        saver.loadGame(model, this, settings);
    }

    public void persistCurrentGame() {
        saver.saveProgress(model, model.getSPref());
    }

    /**
     * Order matters here. A finished game ignores taps, the first move starts the clock, and an
     * opened cell chords instead. The first-move mine shift happens before the cell's value is
     * read. Flagged cells never open, and a tap within three seconds of the cell's last flag
     * change is ignored unless a chord asked for it. Then a mine loses or offers a revive, a zero
     * floods, and a count opens just this cell.
     */
    public void revealCell(BoardCell cell, boolean doItIfWasButton) {
        if (model.isGameOver()) {
            return;
        }

        // The timer starts on the first move
        boolean justStartedMoving = false;
        MyExtChronometer timer = model.getMChronometer();
        if (!timer.started) {
            timer.StartBase = model.getTimerMS();
            timer.start();
            justStartedMoving = true;
        }

        if (cell.isOpened())  // chord
        {
            chordReveal(cell);
            return;
        }

        // First move of the game: move mines away from the touched cell
        if (justStartedMoving && model.getClosedField() == model.getMX() * model.getMY() - model.getKolichestvoMin()) {
            moveMineFromCell(cell.getPosY(), cell.getPosX());
        }

        if (cell.isFlag()) {
            invalidateBoard();
            return;
        }
        // Flag times are whole seconds. A cell unflagged at second 100 ignores reveal taps at
        // seconds 100 to 102 and accepts one at 103. Chords pass true and skip this guard.
        long nowSeconds = System.currentTimeMillis() / 1000;
        if (!doItIfWasButton && Math.abs(nowSeconds - cell.getFlagTime()) < 3) {
            invalidateBoard();
            return;
        }

        int value = getNumberMines(cell.getPosY(), cell.getPosX());
        if (value == 10) { // mine!
            // ratio is the share of flags already placed. With 40 mines and 10 flags left it is 1
            // - 10/40 = 0.75. A revive percentage of 0.5 then opens the dialog, while 0.8 ends the
            // game at once. The offer also needs an unused revive and a rewarded ad that is ready.
            double chanceOfRevive = RemoteConfig.getRevivePercentage();
            if (!reviveDialogShown && chanceOfRevive > 0 && adManager.isRewardedReady()) {
                int allMinesCount = model.getKolichestvoMin();
                double remainingCount = model.getMinesLeft();
                double ratio = 1 - (remainingCount / allMinesCount);  // from 0 to 1
                ratio = ExtFunction.clamp(0, 1, ratio);  // clamp for safety
                if (ratio >= chanceOfRevive) {
                    reviveDialogShown = true;
                    reviveCell = cell;  // will flag it on reward
                    showReviveDialog();
                } else {
                    loseGameAt(cell.getPosY(), cell.getPosX());
                }
            } else {
                loseGameAt(cell.getPosY(), cell.getPosX());
            }
        } else if (value == 0)  // free
        {
            floodReveal(cell.getPosY(), cell.getPosX());  // with neighbors
        } else {
            cell.setGraphicNumber(value);
            cell.setOpened(true);
            model.setClosedField(model.getClosedField() - 1);
        }
        // The cell just opened may have been the last safe cell, so the win check runs after every
        // kind of reveal. After a loss, the game-over flag makes it false.
        if (isGameWon()) {
            showWinScreen();
        }
        invalidateBoard();
    }

    /**
     * Starts the clock on a first flag, toggles the flag and stamps its time for revealCell's
     * three-second guard. When toggleFlag refuses, because the cell was opened and chorded instead
     * or no flags are left, only a redraw follows. Every path returns false.
     */
    public boolean onFlagTap(BoardCell cell) {
        if (model.isGameOver()) {
            return false;
        }
        MyExtChronometer timer = model.getMChronometer();
        if (!timer.started) {
            timer.start();
        }
        if (!toggleFlag(cell)) {
            invalidateBoard();
            return false;
        }
        cell.setFlagTime(System.currentTimeMillis() / 1000);
        updateMineCounter(model.getMinesLeft());
        if (isGameWon()) {
            showWinScreen();
        }
        invalidateBoard();
        return false;
    }

    /**
     * The field is cleared before the highlight is removed, so a repeated call does nothing.
     */
    @Override
    public void resetHighlightBoardCell() {
        BoardCell cl = pendingCell;
        pendingCell = null;
        if (cl != null) {
            highlightNeighbors(cl, false);
        }
    }

    /**
     * Subtracts the closed flagged neighbours from the cell's count. When the flags cover the
     * count, every closed unflagged neighbour is revealed with the time guard bypassed. A 2 with
     * two flagged neighbours opens the rest, and if one of those flags is wrong, a reveal hits a
     * mine. Fewer flags than the count leave the board unchanged.
     */
    public void chordReveal(BoardCell cell) {
        int j = cell.getPosX();
        int i = cell.getPosY();

        int value = getNumberMines(i, j);
        int maxJ = model.getMX();
        int maxI = model.getMY();
        int startJ = j == 0 ? 0 : j - 1;
        int startI = i == 0 ? 0 : i - 1;
        int endJ = j == maxJ - 1 ? j : j + 1;
        int endI = i == maxI - 1 ? i : i + 1;
        BoardCell[][] cells = model.getBoardCells();
        for(int ti = startI;ti <= endI;ti++)
        {
            for(int tj = startJ;tj <= endJ;tj++)
            {
                if (!cells[ti][tj].isOpened() && cells[ti][tj].isFlag()) {
                    value--;
                }
            }
        }
        if (value <= 0) {
            for (int ti = startI; ti <= endI; ti++) {
                for (int tj = startJ; tj <= endJ; tj++) {
                    if (!(cells[ti][tj].isOpened() | cells[ti][tj].isFlag())) {
                        // Each reveal may flood or end the game. After a loss, the remaining calls
                        // return at revealCell's game-over check.
                        revealCell(cells[ti][tj], true);
                    }
                }
            }
        }
    }

    /**
     * The cell is stored before the opened check, so the release always clears what was last
     * pressed. ACTION_DOWN highlights the neighbours, and ACTION_UP and ACTION_CANCEL clear the
     * highlight.
     */
    @Override
    public void onMinesweeperBoardTouch(int x, int y, int touchType) {
        // The model is marked ready only near the end of onCreate, so touches that arrive before
        // that are dropped.
        if (!isInteractive()) {
            return;
        }
        BoardCell cl = model.getBoardCell(x, y);
        pendingCell = cl;
        if (cl == null) {
            return;
        }
        // Only opened cells highlight their neighbours
        if (!cl.isOpened()) {
            return;
        }
        if (touchType == MotionEvent.ACTION_DOWN || touchType == MotionEvent.ACTION_UP) {
            if (touchType == MotionEvent.ACTION_DOWN) {
                highlightNeighbors(cl, true);
            } else {
                highlightNeighbors(cl, false);
            }
            return;
        }
        if (touchType == MotionEvent.ACTION_CANCEL) {
            highlightNeighbors(cl, false);
        }
    }

    /**
     * Redraws a lost game from the exploded cell that loseGameAt recorded. A won game also has
     * game over set, which is why the win flag is checked too.
     */
    public void resumeBoardState() {
        if (model.isGameOver() && !model.isGameWin()) {
            revealMinesAfterLoss(model.getYboom(), model.getXboom());
        }

        updateTimerDisplay(model.getTimerMS());
        invalidateBoard();
    }

    public boolean isInteractive() {
        return model.isReady();
    }

    /**
     * Both branches make their board changes through runOnUiThread, which runs at once when
     * already on the UI thread and otherwise posts there. A revive flags the mine cell and lets
     * play go on. A hint shows the hint mines now and sets hintRequested, so onResume applies them
     * again after the ad closes.
     */
    public void onRewardEarned() {
        switch (rewardType) {
            case Revive:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (reviveCell != null) {
                            onFlagTap(reviveCell);
                            reviveCell = null;
                        }
                    }
                });
                break;
            case Hint:
                hintRequested = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyHint();
                    }
                });

                break;
        }
    }

    @Override
    public void onMinesweeperBoardLongClick(int x, int y) {
        if (!isInteractive()) {
            return;
        }
        BoardCell cl = model.getBoardCell(x, y);
        if (cl == null) {
            return;
        }
        resetTouchState(); // restore Smile while digging
        if (model.isMineFlagSwitcher()) {
            // Flag mode: long-click reveals (tap = flag)
            revealCell(cl, false);
        } else {
            // Mine mode: long-click toggles flag (tap = reveal)
            onFlagTap(cl);
        }
    }

    public void saveBoardTo(SharedPreferences settings) {
        saver.saveBoard(model, settings);
    }

    // Get cell value: 10 = mine, 0-8 = neighbor count
    @Override
    public int getNumberMines(int x, int y) {
        return model.getNumberMines(x, y);
    }

    public void persistBoardState() {
        saver.saveSettings(model, model.getSPref());
    }

    /**
     * Stores the pixel bounds that the board view computes for a cell in that cell's own
     * rectangle.
     */
    @Override
    public void setBoardCellRect(BoardCell cell, int left, int top, int right, int bottom) {
        cell.getRect().set(left, top, right, bottom);
    }

    /**
     * Maps a preset to a fixed board size. For standard, it drops the fixed size and clears the
     * rect-done flag that the board view reads through isBoardCellsRectDone. After that the clock
     * and idle state are reset, and a new game starts that does not count toward started games.
     */
    public void applyBoardType(BoardType boardType) {
        switch (boardType) {
            case easy_9_9: // 9x9
                model.setFixedBoardSize(9, 9);
                break;
            case medium_16_16: // 16x16
                model.setFixedBoardSize(16, 16);
                break;
            case expert_16_30: // 16x30
                model.setFixedBoardSize(16, 30);
                break;
            case standard: // revert to standard modes
                model.stopFixedBoardSize();
                model.setBoardCellsRectDone(false);
                invalidateBoard();
                break;
            default:
                break;
        }

        MyExtChronometer timer = model.getMChronometer();
        if (timer != null) {
            timer.reset();
        }
        resetTouchState();
        startNewGame(false);
        invalidateBoard();
        applyImmersiveMode();
    }

    /**
     * Beep and vibration play only while the game is on. The tone lasts 150 ms and the buzz 50 ms,
     * using VibrationEffect on API 26 and above and the older call below it.
     */
    @Override
    public void onMinesweeperBoardClick(int x, int y) {
        if (!isInteractive()) {
            return;
        }
        BoardCell cl = model.getBoardCell(x, y);
        if (cl == null) {
            return;
        }
        resetTouchState(); // restore Smile while digging
        // Tap feedback: sound and vibration
        if (!model.isGameOver()) {

            if (MinesweeperPreferenceManager.isBeepEnable(this)) {

                if (tg != null) {
                    tg.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                }
            }

            if (model.isVibration()) {
                Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vb.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    // deprecated in API 26
                    vb.vibrate(50);
                }
            }
        }

        if (model.isMineFlagSwitcher()) {
            // Flag mode: tap = flag
            onFlagTap(cl);
        } else {
            // Mine mode: tap = reveal
            revealCell(cl, false);
        }
    }

    /**
     * Returns true only when the flag state changed. An opened cell chords instead and returns
     * false. Flagging with no flags left is refused, while unflagging always works and adds one
     * back. For example, with 0 flags left a flag tap on a closed cell does nothing, and an unflag
     * tap raises the count to 1.
     */
    public boolean toggleFlag(BoardCell cell) {
        if (cell.isOpened()) { // chord should appear
            chordReveal(cell);
            return false;
        }
        int kolichestvoMin = model.getMinesLeft();
        if (cell.isFlag())  // un-flag
        {
            cell.setFlag(false);
            kolichestvoMin++;
            cell.setGraphicNumber(BoardCellDrawable.Images.Button.ordinal());
        } else  // flag
        {
            if (kolichestvoMin <= 0) {
                return false;
            }
            kolichestvoMin--;
            cell.setFlag(true);
            cell.setGraphicNumber(BoardCellDrawable.Images.Flag.ordinal());
        }
        model.setMinesLeft(kolichestvoMin);
        return true;
    }

    @Override
    public void setBoardCellsRectDone(boolean next) {
        model.setBoardCellsRectDone(next);
    }

    @Override
    public boolean isBoardCellsRectDone() {
        return model.isBoardCellsRectDone();
    }

    /**
     * Only closed unflagged cells in the 3 by 3 block change: to the highlight image when pressed,
     * and back to the plain button when released. The board is redrawn only if at least one cell
     * changed.
     */
    public void highlightNeighbors(BoardCell cell, boolean pressed) {
        int j = cell.getPosX();
        int i = cell.getPosY();
        int maxJ = model.getMX();
        int maxI = model.getMY();
        boolean up = false;
        int startJ = j == 0 ? 0 : j - 1;
        int startI = i == 0 ? 0 : i - 1;
        int endJ = j == maxJ - 1 ? j : j + 1;
        int endI = i == maxI - 1 ? i : i + 1;
        BoardCell[][] cells = model.getBoardCells();
        for (int ti = startI; ti <= endI; ti++) {
            for (int tj = startJ; tj <= endJ; tj++) {
                if (!(cells[ti][tj].isOpened() | cells[ti][tj].isFlag())) {
                    if (pressed) {
                        cells[ti][tj].setGraphicNumber(BoardCellDrawable.Images.EmptyHighlight.ordinal());
                    } else {
                        cells[ti][tj].setGraphicNumber(BoardCellDrawable.Images.Button.ordinal());
                    }
                    up = true;
                }
            }
        }
        if (up) {
            invalidateBoard();
        }
    }

    /**
     * Shows the hint mines for four seconds of game time. At 30000 ms they are due to hide at
     * 34000 ms, which onChronometerTick checks on every tick.
     */
    protected void applyHint() {
        model.setHintsMines();
        model.setTimerToHideHints(model.getTimerMS() + 4000);
        invalidateBoard();
    }

    /**
     * Splits the count into hundreds, tens and ones, so 123 shows 1, 2 and 3, with MinesDysplay1
     * as the ones digit. Counts of 1000 or more, or below 0, pass a digit outside 0 to 9 to
     * digitDrawable, which draws it as 0.
     */
    public void updateMineCounter(int count) {
        int d = count;
        int c3 = d / 100;
        d -= c3 * 100;
        int c2 = d / 10;
        d -= c2 * 10;
        int c1 = d;
        MinesDysplay1.setImageResource(digitDrawable(c1));
        MinesDysplay2.setImageResource(digitDrawable(c2));
        MinesDysplay3.setImageResource(digitDrawable(c3));
    }

    /**
     * dif is in milliseconds. 754000 ms is 754 s, or 12 minutes and 34 seconds, drawn as 1, 2, 3
     * and 4 from TimeDysplayM2 to TimeDysplayS1.
     */
    public void updateTimerDisplay(long dif) {
        long minutes = (dif / 1000) / 60;
        long secondsTens = (dif / 1000 - minutes * 60) / 10;
        long secondsOnes = (dif / 1000 - minutes * 60) - secondsTens * 10;
        long minutesTens = minutes / 10;
        long minutesOnes = minutes - minutesTens * 10;
        if(minutesTens >= 100)
            minutesTens =99;

        TimeDysplayS1.setImageResource(digitDrawable((int)secondsOnes));
        TimeDysplayS2.setImageResource(digitDrawable((int)secondsTens));
        TimeDysplayM1.setImageResource(digitDrawable((int)minutesOnes));
        TimeDysplayM2.setImageResource(digitDrawable((int)minutesTens));
    }

    /**
     * The model keeps the mode. True, which means tap to flag, shows the flagmineswitcher_mine
     * image.
     */
    public void updateFlagModeButton(boolean flag) {
        model.setMineFlagSwitcher(flag);
        if (flag) {
            ButtonMineFlag.setBackgroundResource(R.drawable.flagmineswitcher_mine);
        } else {
            ButtonMineFlag.setBackgroundResource(R.drawable.flagmineswitcher_flag);
        }
    }

    /**
     * Leaving a single game whose clock is running asks first. A game whose clock has not started
     * saves its board and settings and exits at once.
     */
    @Override
    public void onBackPressed() {
        // If we are still on the start screen, allow default behavior (exit app)
        if (showingStartScreen) {
            super.onBackPressed();
            return;
        }

        // Daily challenge mode: leave without prompting
        if (gameMode == GameType.DAILY) {
            super.onBackPressed();
            return;
        }

        // If the game is actively running (timer started), ask whether to quit
        if (model.getMChronometer().started) {
            showQuitDialog();
        } else {
            saveBoardTo(model.getSPref());
            persistBoardState();
            super.onBackPressed();
        }
    }

    /**
     * Elapsed time is the current time minus the clock base. The idle counter grows by each tick's
     * rise in elapsed time, so going from 5000 to 6000 ms adds 1000. A drop after a reset adds
     * nothing but becomes the new reference. Past ten seconds idle with hints enabled the hint
     * face runs; otherwise the face is restored. A hint hide time of zero means none is pending.
     */
    @Override
    public void onChronometerTick(Chronometer timerView) {
        Chronometer timer = model.getMChronometer();
        long curTime = SystemClock.elapsedRealtime();
        long start = timer.getBase();
        long dif = curTime - start;
        model.setTimerMS(dif);
        updateTimerDisplay(dif);
        long oldDif = model.getOldUnactivTimer();
        long timerInpasue = model.getUnactivTimer();
        if (oldDif < dif) {
            timerInpasue = timerInpasue + (-oldDif + dif);
        }
        model.setUnactivTimer(timerInpasue);

        model.setOldUnactivTimer(dif);

        if (timerInpasue > 10000 && model.isEnableHints()) {
            useHint();
        } else {
            resetFace();
        }
        long timeRevWhenEnd = model.getTimerToHideHints();
        if (timeRevWhenEnd > 0) {
            if (timeRevWhenEnd < dif) {
                model.setTimerToHideHints(0);
                redrawIfNeeded();
            }
        }
    }

    // Start screen click handlers
    public void onNewGameClick(View v) {
        // Ensure any saved game is discarded for a true new game
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, so the cleared flag is stored before the activity is
        // relaunched.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("gameSaved", false);
        ed.commit();

        // Restart this activity past the start screen
        Intent gameIntent = new Intent(this, BoardViewActivityDeprecated.class);
        // The extra sends the new instance straight past the start screen, and finish removes the
        // start-screen instance from the back stack.
        gameIntent.putExtra("FIRST_START_DONE", true);
        startActivity(gameIntent);
        finish();
    }

    /**
     * The same relaunch as a new game, except gameSaved is left as it is.
     */
    public void onContinueGameClick(View v) {
        Intent gameIntent = new Intent(this, BoardViewActivityDeprecated.class);
        gameIntent.putExtra("FIRST_START_DONE", true);
        startActivity(gameIntent);
        finish();
    }

    /**
     * Hands over to the calendar screen and closes this one.
     */
    public void onPlayDailyChallengeClick(View v) {
        Intent calIntent = new Intent(this, DailyChallengeCalendarActivity.class);
        calIntent.putExtra("FIRST_START_DONE", true);
        startActivity(calIntent);
        finish();
    }

    /**
     * The window flag and requestFeature come before super.onCreate and setContentView, because a
     * window feature must be requested before content is added. The start screen returns early.
     * Otherwise the mode is read, defaults are set, and the helpers and model are built and the
     * game started. The model is then marked ready, and the board view is wired to this
     * controller.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Decide whether to show start screen or proceed with normal game initialization
        Intent intent = getIntent();
        if (intent == null) {
            showingStartScreen = true;
        } else {
            // Without FIRST_START_DONE the start screen shows, the same as for a launch with no
            // intent.
            showingStartScreen = !(intent.getBooleanExtra("FIRST_START_DONE", false));
        }

        if (showingStartScreen) {
            setContentView(R.layout.activity_start_detonation);
            // hide continue button if no saved game
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean saved = prefs.getBoolean("gameSaved", false);
            if (!saved) {
                Button contBtn = findViewById(R.id.continueGameButton);
                if (contBtn != null) contBtn.setVisibility(View.INVISIBLE);
            }
            return; // wait for user to choose Continue/New/Daily
        }
        isGameActive = true;


        gameTypeLoaded = false;

        // The branch below depends on the mode, so readGameMode must run before it.
        readGameMode();

        PreferenceManager.setDefaultValues(this, R.xml.prefoptions, false);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        RemoteConfig.init(this);
        setContentView(R.layout.board_view_border_activity);

        // Daily mode always builds fresh helpers and starts through startDaily. Single mode builds
        // them only while model is still null.
        if (gameMode == GameType.DAILY) {
            starter = new GameStarter();
            saver = new GameSaver();
            model = MinesweeperModel.getInstance();
            starter.startDaily(model, savedInstanceState, this, this);
        } else {
            if (model == null) {
                starter = new GameStarter();
                saver = new GameSaver();
                model = MinesweeperModel.getInstance();
                starter.start(model, savedInstanceState, this, this);
            }
        }
        // From here isInteractive returns true and board input is handled.
        model.setReady(true);

        // Board view setup
        boardView = findViewById(R.id.minesweeper_board);
        if (boardView != null) {
            boardView.setMinesweeperModel(model);
            boardView.setMinesweeperController(this);
            // The touch, click and long-click listeners all come from the board view itself, and
            // they call back into this controller.
            boardView.setOnTouchListener(boardView.getTouchListener());
            boardView.setOnClickListener(boardView.getClickListener());
            boardView.setOnLongClickListener(boardView.getLongClickListener());
        }
    }

    /**
     * The start screen never created the ad manager or the game state, so it releases only the
     * tone generator and returns before touching them.
     */
    @Override
    protected void onDestroy() {
        if (showingStartScreen) {
            tg.release();
            super.onDestroy();
            return;
        }
        // Clearing the flag makes a later single-mode onResume start a game instead of resuming
        // one.
        isGameActive = false;
        adManager.onDestroy();
        tg.release();

        if (tg != null) {
            tg.release();
        }
        // Cancelling the countdown stops its onFinish from ending a game on an activity that is
        // going away.
        cancelReviveCountdown();

        super.onDestroy();

    }

    @Override
    protected void onPause() {
        if (showingStartScreen) {
            super.onPause();
            return;
        }
        adManager.onPause();
        MyExtChronometer timer = model.getMChronometer();
        // The clock pauses while the activity is away. A daily game is written on every pause, and
        // finish passes through here too.
        timer.pause();
        // persist daily game immediately on pause
        if (gameMode == GameType.DAILY) {

            SQLiteSharedPreferences savedDaily = new SQLiteSharedPreferences();
            saver.saveGame(model, this, savedDaily);

        }
        super.onPause();


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (showingStartScreen) return;
    }

    /**
     * Daily mode re-reads the intent and sets the model's type, id and fixed size. It then loads
     * the saved board from the database record, or, when the record has no data, builds new cells
     * and starts a fresh uncounted game. Single mode resumes or starts the game and then applies
     * any board type changed in settings. Both modes apply a pending hint, and hintRequested is
     * cleared at the end.
     */
    @Override
    protected void onResume() {
        if (showingStartScreen) {
            super.onResume();
            return;
        }

        if (!gameTypeLoaded) {
            readGameMode();
        }

        if (gameMode == GameType.DAILY) {
            AdManagerMax adManager = AdManagerMax.getInstance(this);
            adManager.onResume();

            // Resume timer if it exists (e.g., returning from Ad or foreground)
            MyExtChronometer timer = model.getMChronometer();
            if (timer != null) {
                timer.resume();
            }
            applyImmersiveMode();

            Intent it = getIntent();
            boolean isDaily = it.getBooleanExtra("daily_challenge_game", false);
            long daily_challenge_game_id = it.getLongExtra("daily_challenge_game_id", 0);
            // A missing width or height defaults to 16. A missing id reads as 0 and fails the
            // check, so no daily board is loaded.
            int daily_board_width = it.getIntExtra("daily_board_width", 16);
            int daily_board_height = it.getIntExtra("daily_board_height", 16);
            if (isDaily && daily_challenge_game_id > 0 && daily_board_width > 0 && daily_board_height > 0) {
                model.setGameType(GameType.DAILY);
                // Store the daily challenge ID in the model
                model.setDailyId(daily_challenge_game_id);
                model.setFixedBoardSize(daily_board_width, daily_board_height);
                boolean create = true;
                SudokuDatabase repo = new SudokuDatabase(this);
                SudokuGame dc = repo.getMinesweeperGame(daily_challenge_game_id, GameType.DAILY);
                // The repository is closed straight after the read, and only the data string is
                // used afterwards.
                repo.close();
                if (dc != null) {
                    String stroka = dc.getData();
                    // A record with null or empty data counts as no save and leads to a new board.
                    if (stroka != null && stroka.length() > 0) {
                        SQLiteSharedPreferences desSavedDaily = SQLiteSharedPreferences.fromDBString(stroka);
                        loadPreferences(desSavedDaily);
                        create = false;
                    }
                }
                if (create) {
                    createBoardViews();
                    startNewGame(false);
                }
                if (hintRequested && model.isEnableHints()) {
                    applyHint();
                } else {
                    invalidateBoard();
                }


            }
            super.onResume();


        } else {
            model.setGameType(GameType.SINGLE);
            if (isGameActive) {
                saver.resumeGame(model, starter, this, this);
            } else {
                starter.start(model, null, this, this);
            }
            AdManagerMax adManager = AdManagerMax.getInstance(this);
            adManager.onResume();

            // Resume timer if it exists (e.g., returning from Ad or foreground)
            MyExtChronometer timer = model.getMChronometer();
            if (timer != null) {
                timer.resume();
            }

            super.onResume();

            // Apply board type preference changes if user changed it in settings

            BoardType sBoardType = model.getBoardType();
            BoardType oBoardType = MinesweeperPreferenceManager.getGameBoardType(this);
            // A board type changed in settings restarts the game at the new size through
            // applyBoardType.
            if (sBoardType != oBoardType) {
                applyBoardType(oBoardType);
            }

            if (hintRequested && model.isEnableHints()) {
                applyHint();
            }
        }

        hintRequested = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (showingStartScreen) return;

        // Daily games store only the reward type here, since the saver writes their board to the
        // database. Single games also save the model through the saver, along with the revive
        // flag.
        if(gameMode == GameType.DAILY ){
            outState.putSerializable("rewardType", rewardType);
        }
        else {
            saver.saveInstanceState(outState, model);
            outState.putBoolean("reviveDialogShown", reviveDialogShown);
            outState.putSerializable("rewardType", rewardType);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (showingStartScreen) return;
        // Reads back the same keys, per mode, that onSaveInstanceState wrote.
        if(gameMode == GameType.DAILY ){
            rewardType = (Model.RewardType) savedInstanceState.getSerializable("rewardType");
        }
        else {
            saver.restoreInstanceState(savedInstanceState, model, starter, this, this);
            reviveDialogShown = savedInstanceState.getBoolean("reviveDialogShown");
            rewardType = (Model.RewardType) savedInstanceState.getSerializable("rewardType");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (showingStartScreen) return;
        // The remote notification string is used only when it is not empty. It resets the
        // notifications when the user has them enabled and stops them otherwise.
        String messageNewPn = RemoteConfig.getRCNofifyString();

        if (MinesweeperPreferenceManager.isNotificationsEnabled(this)) {

            if (messageNewPn.length() > 0 ) NotificationImagePublisher.resetNotificationsByString(this, messageNewPn);

        } else {

            if (messageNewPn.length() > 0 ) NotificationImagePublisher.stopNotifications(this, messageNewPn);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (showingStartScreen) return;
        // do not save daily on stop; daily is persisted on pause and finish
        if (gameMode != GameType.DAILY) {
            // Settings are always stored. A game with a running clock is then saved in full, while
            // a stopped one is saved only as its board.
            persistBoardState();
            // Persist across stop; if timer running, save current state
            if (model.getMChronometer() != null && model.getMChronometer().started) {
                saveGame(model.getSPref());
            } else {
                saveBoardTo(model.getSPref());
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The start screen stays full screen whatever hideTitleBar says, while the game screen
        // follows that preference through applyImmersiveMode.
        if (showingStartScreen) {
            // keep full screen on start screen
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            return;
        }
        applyImmersiveMode();
    }

    private void redrawIfNeeded() {
        // The board is drawn again only when unsetHintsMines reports a change.
        if (model.unsetHintsMines()) {
            invalidateBoard();
        }
    }

    /**
     * Watch video sets the Hint reward and, in single mode, stores the current time under TimerMS
     * in the default preferences before the ad shows. Settings opens PrefOptions, and Cancel only
     * restores immersive mode.
     */
    public void showHintDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                BoardViewActivityDeprecated.this,R.style.AlertDialogCustom);

        // Setting Dialog Message
        builder.setMessage(R.string.needHint);

        builder.setPositiveButton(
                getString(R.string.btnWatchVideo),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rewardType = Model.RewardType.Hint;

                        if (gameMode == GameType.SINGLE) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BoardViewActivityDeprecated.this
                            ).edit();
                            editor.putLong("TimerMS", model.getTimerMS());
                            editor.apply();
                        }

                        adManager.showRewarded(null, BoardViewActivityDeprecated.this::onRewardEarned, "HINT");
                        // Re-apply immersive mode after dismissing dialog
                        applyImmersiveMode();
                    }
                });

        builder.setNeutralButton(
                getString(R.string.Settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent startPrefOptions = new Intent(
                                BoardViewActivityDeprecated.this,
                                PrefOptions.class);
                        startActivity(startPrefOptions);
                    }
                });
        builder.setNegativeButton(
                getString(R.string.btnCancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-apply immersive mode after dismissing dialog
                        applyImmersiveMode();
                    }
                });
        builder.show();
    }

    /**
     * DAILY needs the flag together with a positive id, width and height; a daily flag with id 0,
     * for example, gives SINGLE. gameTypeLoaded is set first, so onResume does not read the intent
     * again.
     */
    private void readGameMode() {
        gameTypeLoaded = true;
        Intent intent = getIntent();

        boolean isDaily = intent.getBooleanExtra("daily_challenge_game", false);
        long daily_challenge_game_id = intent.getLongExtra("daily_challenge_game_id", 0);
        int daily_board_width = intent.getIntExtra("daily_board_width", 16);
        int daily_board_height = intent.getIntExtra("daily_board_height", 16);
        if(isDaily && daily_challenge_game_id>0  && daily_board_width>0 && daily_board_height>0) {
            gameMode = GameType.DAILY;
        }
        else
        {
            gameMode = GameType.SINGLE;
        }

    }
}
