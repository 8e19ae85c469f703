/*
 * Drives one Minesweeper game on top of the Gameplay base: board touches, taps and long presses
 * are mapped to Model cells and turned into opening, flood fill, chording or flagging on the
 * shared Model, after which PlayActivity is asked to redraw. A mine hit either ends the game
 * through doBoom or, when a rewarded video is loaded and enough flags are placed, parks the cell
 * in the static reviveBoardCell and shows a countdown dialog whose outcome is settled by
 * onRewarded or by doBoom. onChronometerTick is the clock: it advances game time, counts idle
 * ticks that turn the begin button into a hint button, and counts down the timed mine hint. Player
 * actions call resetInactive, which restarts that idle count. Lifecycle callbacks save normal
 * games and statistics to preferences and daily games to the database, and rebuild the board on
 * resume when difficulty, cell size or board type settings changed.
 */
package minesweeper.Button.Mines.structure;

import Dalmelix.Button.Mines.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import minesweeper.Button.Mines.ExtFunction;
import minesweeper.Button.Mines.FirebaseEventTracking;
import minesweeper.Button.Mines.MinesweeperPreferenceManager;
import minesweeper.Button.Mines.PrefOptions;
import minesweeper.Button.Mines.RemoteConfig;
import minesweeper.Button.Mines.db.SQLiteSharedPreferences;
import minesweeper.Button.Mines.db.SudokuDatabase;
import minesweeper.Button.Mines.db.SudokuGame;
import minesweeper.Button.Mines.dialogs.GameBoardTypeDialog;
import minesweeper.Button.Mines.gles.WinActivityGLES;
import minesweeper.Button.Mines.subscription.MyBillingConstants;
import minesweeper.Button.Mines.subscription.SubscriptionActivity;

public class MinesweeperPlay extends Gameplay {

    /**
     * Static, so statistics are loaded from preferences at most once per process in onResume, not
     * again for each new play object.
     */
    private static boolean statisticsLoaded = false;

    /**
     * Mine cell awaiting the revive decision, together with the board size at the moment of the
     * hit; null when no revive is pending. Being static like rewardType, it is shared by every
     * instance in the process and is read by onRewarded after the video.
     */
    private static ReviveBoardCell reviveBoardCell = null;
    /**
     * Background resource captured on button press by onTouchBtnBegin and put back on release;
     * zero means nothing was captured yet.
     */
    private int btnBeginResourceId;
    /**
     * Opened cell whose closed neighbours are highlighted while a finger is down; cleared on
     * release, cancel or resetHighlightBoardCell.
     */
    private Model.Cell highlightBoardCell;
    /**
     * Revive countdown; non-null only while it is scheduled or running, and cancelled in
     * onDestroy.
     */
    private CountDownTimer countTimer;
    /**
     * Set by a long press so the click that can follow the same gesture is swallowed once by
     * onMinesweeperBoardClick.
     */
    private boolean longClick;
    /**
     * Limits the revive offer to one per game; cleared only when the begin button is pressed.
     */
    private boolean reviveDialogShown;
    /**
     * Which reward the next onRewarded call grants; assigned just before showRewarded in askHint
     * and askRevive.
     */
    private static Model.RewardType rewardType = Model.RewardType.Hint;

    /**
     * Number of ticks during which the hint button alternates between two images before settling
     * on one.
     */
    private final int HINT_BLINKS = 10;
    private int hintBlinks = HINT_BLINKS;

    /**
     * Ticks that revealed hint mines stay visible; hintMinesTime counts down from this in
     * onChronometerTick and rests at -1 when idle.
     */
    private final int HINT_MINES_TIME = 3;
    private int hintMinesTime = 0;

    /**
     * Guards the one-time ad preload for daily games in onResume.
     */
    private boolean prepareDailyAdsOnceDone = false;

    /**
     * The activity, model and board view fields are inherited from Gameplay; every handler here
     * relies on them being set by this constructor.
     */
    public MinesweeperPlay(PlayActivity playActivity, Model m, BoardView boardView) {
        this.playActivity = playActivity;
        model = m;
        this.boardView = boardView;
    }

    @Override
    public void onMinesweeperBoardTouch(int x, int y, int action) {
        // Touches are ignored until PlayActivity reports its cell rectangles done; setBoardType
        // clears that flag whenever the board is rebuilt.
        if (!playActivity.isBoardCellsRectDone()) {
            return;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Model.Cell cell = model.getOnClickBoardCell(x, y);

                // Only pressing an opened cell highlights its closed, unflagged neighbours,
                // previewing what chording would open.
                if (cell == null || !cell.isOpened()) {
                    return;
                }

                highlightBoardCell = cell;
                setHighlight(cell, true);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // setHighlight ignores null, so a release after a press on a closed cell or
                // outside the board does nothing.
                setHighlight(highlightBoardCell, false);
                highlightBoardCell = null;
                break;
            }
        }
    }

    @Override
    public void onMinesweeperBoardClick(int x, int y) {
        // A long press can be followed by a click for the same gesture; the flag set in
        // onMinesweeperBoardLongClick makes this handler skip that click once so the cell is not
        // acted on twice.
        if (longClick) {
            longClick = false;
            return;
        }

        if (!playActivity.isBoardCellsRectDone()) {
            return;
        }

        Model.Cell cell = model.getOnClickBoardCell(x, y);

        if (cell == null) {
            return;
        }
        // Any board tap resets the idle count and hides the hint button.
        resetInactive();

        // The flag switcher picks what a tap means: true makes a tap open and a long press flag,
        // false swaps the two.
        if (model.isMineFlagSwitcher()) {
            onClickBasic(cell);
        } else {
            onLongClickBasic(cell);
        }
    }

    @Override
    public void onMinesweeperBoardLongClick(int x, int y) {
        if (!playActivity.isBoardCellsRectDone()) {
            return;
        }

        Model.Cell cell = model.getOnClickBoardCell(x, y);
        if (cell == null) {
            return;
        }

        // Long presses on a finished game do nothing and leave longClick unset, so the next tap is
        // not swallowed.
        if (model.isGameOver()) {
            return;
        }

        longClick = true;

        resetInactive();

        playActivity.playBeepSound();
        playActivity.vibrate();

        if (model.isMineFlagSwitcher()) {
            onLongClickBasic(cell);
        } else {
            onClickBasic(cell);
        }
    }

    @Override
    public void onClickBtnBegin(View v) {
        // Pressing begin re-arms the revive offer for whatever game follows, whichever branch
        // runs.
        reviveDialogShown = false;
        if (getGameType() == Model.GameType.DAILY) {
            onClickBeginDaily();
        } else {
            onClickBegin();
        }
    }

    private void onClickBeginDaily() {
        // Daily games differ in one case: when neither started nor over, the player must confirm
        // before a new daily board replaces the current one, where onClickBegin starts directly.
        if (model.isGameStarted() && playActivity.isShowHintButton()) {
            askHint();
        } else if (model.isGameOver()) {
            startNewGame();
            playActivity.invalidateBoardView();
        } else {
            askNewGame();
        }
        playActivity.setBtnBeginSmile();
        resetInactive();
    }
    private void onClickBegin() {
        if (model.isGameStarted()) {
            // While the begin button shows the hint image, pressing it asks for a hint instead of
            // restarting.
            if (playActivity.isShowHintButton()) {
                askHint();
            } else if (model.isGameOver()) {
                startNewGame();
                playActivity.invalidateBoardView();
            } else {
                askNewGame();
            }
        } else {
            startNewGame();
            playActivity.invalidateBoardView();
        }
        playActivity.setBtnBeginSmile();
        resetInactive();
    }

    @Override
    public boolean onTouchBtnBegin(View v, MotionEvent event) {
        // Returns false so the touch is not consumed and the click listener still delivers
        // onClickBtnBegin.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The current face is saved before the confused face is shown, so release restores
                // a hint image as well as a smile.
                btnBeginResourceId = playActivity.getBtnBeginResourceId();
                playActivity.setBtnBeginConfused();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (btnBeginResourceId != 0) {
                    playActivity.setBtnBeginBackground(btnBeginResourceId);
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onClickBtnSettings(View v) {
        // Opens the preferences screen; onResume later compares the stored settings with the model
        // and rebuilds the board when they differ.
        Intent i = new Intent(v.getContext(), PrefOptions.class);
        playActivity.startActivity(i);
        resetInactive();
    }

    @Override
    public void onClickBtnFlag(View v) {
        // Toggles what a tap does and updates the flag button to match.
        updateMineFlagSwitcher(!model.isMineFlagSwitcher());

        resetInactive();
    }

    @Override
    public void onChronometerTick() {
        // Nothing happens without a model and activity, and a finished game stops both the clock
        // and the hint countdown below.
        if (model == null || playActivity == null) {
            return;
        }

        if (model.isGameOver() || model.isGameWin()) {
            return;
        }

        if (model.isGameStarted()) {
            // Game time is kept in whole seconds, one per tick, and shown in milliseconds: after
            // 65 ticks the time is 65 and showTime receives 65000.
            long newTime = model.getTime() + 1;
            model.setTime(newTime);
            playActivity.showTime(newTime * 1000);

            // Idle ticks since the last resetInactive; from the tenth onward the hint button is
            // enabled and blinking on each tick, below ten it is hidden.
            long inactiveTimer = playActivity.getInactiveTimer() + 1;
            playActivity.setInactiveTimer(inactiveTimer);
            if (inactiveTimer >= 10) {
                enableHintButton();
            } else {
                disableHintButton();
            }
        }
        // Hint countdown: showHintsMines sets 3, the next three ticks lower it to 0, the fourth
        // hides the mines and leaves -1, after which this block is skipped until hints are shown
        // again. Because the field starts at 0, the first tick calls hideHintsMines once.
        if (hintMinesTime >= 0) {
            if (hintMinesTime == 0) {
                hideHintsMines();
            }
            hintMinesTime--;
        }
    }

    private void askNewGame() {
        // Confirmation before discarding the current board; both buttons hide the bottom bar again
        // once the dialog closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(playActivity, R.style.AlertDialogCustom);

        builder.setMessage(R.string.startNewGame);
        builder.setPositiveButton(playActivity.getString(R.string.btnOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startNewGame();
                playActivity.invalidateBoardView();
                playActivity.hideBottomBar();
            }
        });
        builder.setNegativeButton(playActivity.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playActivity.hideBottomBar();
            }
        });
        builder.show();
    }

    private void askHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(playActivity, R.style.AlertDialogCustom);

        builder.setMessage(R.string.needHint);
        builder.setPositiveButton(playActivity.getString(R.string.btnWatchVideo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // rewardType has to be set before the video is shown, because onRewarded branches
                // on it when the reward arrives.
                rewardType = Model.RewardType.Hint;

                playActivity.showRewarded("HINT");
                playActivity.hideBottomBar();
            }
        });
        // The third button depends on subscription state: when enabled it opens settings,
        // otherwise it offers the subscription screen.
        if (MyBillingConstants.isSubscriptionEnabled(playActivity)) {
            builder.setNeutralButton(playActivity.getString(R.string.Settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(playActivity, PrefOptions.class);
                    playActivity.startActivity(i);
                }
            });
        } else {
            builder.setNeutralButton(playActivity.getString(R.string.removeAds), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(playActivity, SubscriptionActivity.class);
                    playActivity.startActivity(i);
                }
            });
        }


        builder.setNegativeButton(playActivity.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playActivity.hideBottomBar();
            }
        });
        builder.show();
    }

    private void askGameBoardType() {
        GameBoardTypeDialog dialog = new GameBoardTypeDialog();
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null view falls back to the standard board's radio button id.
                int rbId = v != null ? v.getId() : R.id.board_standard_rb;
                setBoardType(Model.getBoardType(rbId));
            }
        });
        dialog.show(playActivity.getFragmentManager(), "BOARD_VIEW_ACTIVITY_TAG");
    }

    private void setBoardType(Model.BoardType boardType) {
        // Every board type first marks the model not ready; the standard board drops any fixed
        // size so the board view recalculates it, while the others fix the dimensions.
        switch (boardType) {
            case standard:
                model.setReady(false);
                model.stopFixedBoardSize();
                // make re-calculation of board view
                playActivity.invalidateBoardView();
                break;
            case easy_9_9:
                model.setReady(false);
                model.setFixedBoardSize(9, 9);
                break;
            case medium_16_16:
                model.setReady(false);
                model.setFixedBoardSize(16, 16);
                break;
            case expert_16_30:
                model.setReady(false);
                model.setFixedBoardSize(16, 30);
                break;
        }
        // Board touches stay ignored until the activity recomputes cell rectangles for the new
        // layout, then a fresh game of this type is built and drawn.
        playActivity.setBoardCellsRectDone(false);
        resetInactive();
        startNewGame(boardType);
        playActivity.invalidateBoardView();
        playActivity.hideBottomBar();
    }

    public void askRevive() {
        // Offers to undo the mine hit stored in reviveBoardCell by watching a rewarded video;
        // cancelling or letting the ten-second countdown run out explodes that cell through
        // doBoom.
        View reviveDialogView = playActivity.getLayoutInflater().inflate(R.layout.revive_dialog, null);
        final TextView reviveCounter = reviveDialogView.findViewById(R.id.reviveCounter);

        AlertDialog.Builder builder = new AlertDialog.Builder(playActivity, R.style.AlertDialogCustom);
        // Watch-video sits on the negative button and cancel on the positive one; the countdown is
        // stopped first so onFinish cannot explode the cell while the video plays.
        builder.setNegativeButton(playActivity.getString(R.string.btnWatchVideo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelCountTimer();

                rewardType = Model.RewardType.Revive;
                playActivity.showRewarded("REVIVE");

                playActivity.hideBottomBar();
            }
        });
        builder.setPositiveButton(playActivity.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelCountTimer();

                // reviveBoardCell is cleared after the explosion so a later onRewarded finds
                // nothing to flag.
                if (reviveBoardCell != null) {
                    doBoom(reviveBoardCell.getPosY(), reviveBoardCell.getPosX());
                    reviveBoardCell = null;

                    playActivity.invalidateBoardView();
                }

                playActivity.hideBottomBar();
            }
        });
        builder.setView(reviveDialogView);

        final AlertDialog reviveDialog = builder.create();
        // Not cancelable, so the back key cannot skip the decision; the player must choose or
        // wait.
        reviveDialog.setCancelable(false);

        int reviveSeconds = 10;
        cancelCountTimer();
        // Ten seconds, ticking every 500 ms; the label shows whole seconds truncated, so 9600 ms
        // left shows 9. The older timer is cancelled just before so only one countdown owns
        // countTimer.
        countTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(reviveSeconds), 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (null != reviveCounter) {
                    reviveCounter.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                }
            }

            @Override
            public void onFinish() {
                // Clearing the field first means a later cancelCountTimer does nothing for a timer
                // that already ended.
                countTimer = null;

                if (null != reviveDialog) {
                    if (reviveDialog.isShowing()) {
                        reviveDialog.dismiss();
                    }
                }

                if (reviveBoardCell != null) {
                    doBoom(reviveBoardCell.getPosY(), reviveBoardCell.getPosX());
                    reviveBoardCell = null;

                    playActivity.invalidateBoardView();
                }

                playActivity.hideBottomBar();
            }
        };


        reviveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                playActivity.hideBottomBar();
            }
        });

        reviveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                playActivity.hideBottomBar();
            }
        });

        reviveDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The countdown starts only once the dialog is visible, so its full ten seconds
                // are on screen.
                if (null != countTimer) {
                    countTimer.start();
                }
            }
        });
        reviveDialog.show();
    }

    private void cancelCountTimer() {
        // With no timer this does nothing, which askRevive, both dialog buttons and onDestroy rely
        // on.
        if (null != countTimer) {
            countTimer.cancel();
            countTimer = null;
        }
    }

    protected void startNewGame() {
        // Keeps the board type of the current model.
        startNewGame(model.getBoardType());
    }

    private void startNewGame(Model.BoardType boardType) {
        SharedPreferences prefs = playActivity.getDefaultSharedPreferences();
        // Clears the saved-game flag for this gameplay, writing only when it was set, so the new
        // board is not marked as a saved game.
        if (prefs.getBoolean("gameSaved_pk" + Model.Gameplay.MINESWEEPER, false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("gameSaved_pk" + Model.Gameplay.MINESWEEPER, false);
            editor.apply();
        }

        // buildGame replaces the board; the idle count is then reset and an ad load is attempted
        // for the new game.
        playActivity.buildGame(Model.Gameplay.MINESWEEPER, boardType);

        resetInactive();

        playActivity.tryToLoadAd();
    }

    public void updateMineFlagSwitcher(boolean new_value) {
        // Model and button are updated together so the icon shows the current tap mode.
        model.setMineFlagSwitcher(new_value);

        playActivity.setBtnMineFlag(new_value);
    }

    private void onClickBasic(Model.Cell cell) {
        // Opens one cell: flagged cells are ignored, opened ones chord through openAllAround, a
        // mine ends the game or starts the revive flow, a numbered cell opens alone and an empty
        // one floods through noMine, after which a win is checked.
        if (model == null || model.isGameOver()) {
            return;
        }

        // The started state is read before it is set, so onFirstGameClick runs only on the first
        // tap that reaches a closed, unflagged cell. A flag also starts the game, so a started
        // game with no cell opened yet still counts as not started here. It must run before the
        // mine check so a relocated mine is not hit.
        boolean GameStarted = model.isGameStarted()
                && model.getClosedField() < model.getFieldWidth() * model.getFieldHeight() - model.getMinesNumber();
        if (!GameStarted) {
            model.setGameStarted(true);
        }
        if (cell.isFlagged()) {
            return;
        }
        if (cell.isOpened()) {
            openAllAround(cell);
            return;
        }
        if (!GameStarted) {
            onFirstGameClick(cell);
        }
        if (cell.isMine()) {
            // Revive is offered once per game, and only when the remote percentage is positive and
            // a rewarded video is loaded.
            double revivePercentage = RemoteConfig.getRevivePercentage();

            if (!reviveDialogShown &&
                revivePercentage > 0f && playActivity.isRewardedLoaded()) {
                int minesNumber = model.getMinesNumber();
                int minesLeft = model.getMinesLeft();
                // Share of mines already flagged, clamped to 0..1: with 40 mines and 10 left it is
                // 0.75, so a revive percentage of 0.5 offers revive and 0.8 does not.
                double current = ExtFunction.clamp(0f, 1.f, 1.f - ((double) minesLeft / (double) minesNumber));
                if (current >= revivePercentage) {
                    reviveDialogShown = true;
                    // The game is not ended here; the cell and the current board size are kept
                    // until the dialog, its timer or the reward decides.
                    reviveBoardCell = new ReviveBoardCell(cell, model.getFieldWidth(), model.getFieldHeight());
                    askRevive();
                } else {
                    doBoom(cell.getPosY(), cell.getPosX());
                    playActivity.invalidateBoardView();
                }
            } else {
                doBoom(cell.getPosY(), cell.getPosX());
                playActivity.invalidateBoardView();
            }
            return;
        }
        // A numbered cell opens alone; an empty one starts the flood fill.
        if (!cell.isOpened() && cell.getMinesAround() > 0) {
            cell.setOpened(true);
            model.setClosedField(model.getClosedField() - 1);
        } else {
            noMine(cell.getPosY(), cell.getPosX());
        }
        // winState may also flag the remaining mines, so it runs before the redraw.
        if (winState()) {
            doWin();
        }
        playActivity.invalidateBoardView();
    }

    public boolean onLongClickBasic(Model.Cell cell) {
        // Flags or unflags a cell, or chords an opened one through setFlag; the mine counter and
        // win state are updated only when a flag actually changed, and every path returns false.
        if (model == null || model.isGameOver()) {
            return false;
        }

        // A flag starts the game too, which is why onClickBasic also checks the closed count
        // before treating a tap as the first.
        if (!model.isGameStarted()) {
            model.setGameStarted(true);
        }

        if (!setFlag(cell)) {
            playActivity.invalidateBoardView();
            return false;
        }

        playActivity.showMine(model.getMinesLeft());
        if (winState()) {
            doWin();
        }
        playActivity.invalidateBoardView();
        return false;
    }

    public boolean setFlag(Model.Cell cell) {
        // Returns true only when a flag was toggled. A new flag is refused when minesLeft is zero
        // or less, so flags placed here cannot outnumber mines: with 10 mines and 10 flags,
        // another flag waits until one is removed.
        if (cell.isOpened()) {
            openAllAround(cell);
            return false;
        }

        int minesLeft = model.getMinesLeft();
        if (cell.isFlagged()) {
            cell.setFlagged(false);
            minesLeft++;
        } else {
            if (minesLeft <= 0) {
                return false;
            }
            minesLeft--;
            // The flag is set on the model's cell at the stored position, so a position remapped
            // by ReviveBoardCell lands on the current board.
            model.getFieldCell(cell.getPosY(), cell.getPosX()).setFlagged(true);
        }
        model.setMinesLeft(minesLeft);
        return true;
    }

    private void noMine(int y, int x) {
        // Recursive flood fill: opens the cell, recurses into empty closed neighbours and opens
        // numbered unflagged ones, so the opened area stops at a ring of numbers. Flagged and
        // opened cells end the recursion, so each open lowers closedField once.
        if (model.getFieldCell(y, x).isFlagged()) {
            return;
        }
        if (model.getFieldCell(y, x).isOpened()) {
            return;
        }
        model.getFieldCell(y, x).setOpened(true);
        model.setClosedField(model.getClosedField() - 1);

        int kolichestvoX = model.getFieldWidth();
        int kolichestvoY = model.getFieldHeight();
        // Neighbour window clipped to the board: at x = 0 it spans columns 0..1, at the last
        // column it ends there.
        int FromX = (x == 0) ? 0 : x - 1;
        int FromY = (y == 0) ? 0 : y - 1;
        int ToX = (x == kolichestvoX - 1) ? x : x + 1;
        int ToY = (y == kolichestvoY - 1) ? y : y + 1;

        for (int i = FromY; i <= ToY; i++) {
            for (int j = FromX; j <= ToX; j++) {
                if (!model.getFieldCell(i, j).isOpened()) {
                    if (model.getFieldCell(i, j).getMinesAround() == 0) {
                        noMine(i, j);
                    } else if (!model.getFieldCell(i, j).isFlagged()) {
                        model.getFieldCell(i, j).setOpened(true);
                        model.setClosedField(model.getClosedField() - 1);
                    }
                }
            }
        }
    }

    private void doBoom(int y, int x) {
        // Ends the game as a loss: the winning series for this difficulty is reset to 0, the
        // explosion position is stored, mines are revealed, and the game is marked over before an
        // interstitial is requested.
        Statistics stats = Statistics.getInstance();
        stats.setDifficulty(model.getDifficulty());
        stats.setCurrentWinningSeries(0);

        model.setYBoom(y);
        model.setXBoom(x);

        drawBoom(y, x);
        FirebaseEventTracking.trackEvent(playActivity, "GAME_OVER");

        model.setGameOver(true);
        model.setGameWin(false);

        playActivity.showInterstitial("Do_Boom");
    }
    private void drawBoom(int y, int x) {
        // Reveals the board after a loss: every highlight is cleared, flags on safe cells are
        // marked wrong, unflagged hidden mines are opened, and the exploded cell is opened and
        // marked with setRMine.
        playActivity.setBtnBeginSorrow();

        int kolichestvoY = model.getFieldHeight();
        int kolichestvoX = model.getFieldWidth();
        for (int i = 0; i < kolichestvoY; i++) {
            for (int j = 0; j < kolichestvoX; j++) {
                Model.Cell cell = model.getFieldCell(i, j);
                cell.setEmptyHighlight(false);

                if (cell.isFlagged()) {
                    if (!cell.isMine()) {
                        cell.setWrongFlag(true);
                    }
                } else if (!cell.isOpened() && cell.isMine()) {
                    cell.setOpened(true);
                }
            }
        }

        Model.Cell cell = model.getFieldCell(y, x);
        cell.setOpened(true);
        cell.setRMine(true);
    }

    protected void doWin() {
        // Marks the game won and starts the win screen with time in milliseconds, difficulty, mine
        // count and the number of safe cells, width times height minus mines: a 9 by 9 board with
        // 10 mines sends 71.
        FirebaseEventTracking.trackEvent(playActivity, "GAME_WIN");

        model.setGameOver(true);
        model.setGameWin(true);

        long winTimeMS = model.getTime() * 1000;

        int difficult = model.getDifficulty();
        int kolichestvoMin = model.getMinesNumber();
        int sizeX = model.getFieldWidth();
        int sizeY = model.getFieldHeight();

        int openedFields = sizeX * sizeY - kolichestvoMin;

        Intent intent = new Intent(playActivity, WinActivityGLES.class);
        intent.putExtra("TimerMS", winTimeMS);
        intent.putExtra("difficult", difficult);
        intent.putExtra("kolichestvoMin", kolichestvoMin);
        intent.putExtra("fieldsOpend", openedFields);

        MinesweeperPreferenceManager.trackPuzzleSolved(playActivity, difficult);

        playActivity.startActivity(intent);

        // A daily game is stored in the database with its win flag and the play screen is closed,
        // leaving the win screen on top.
        if (getGameType() == Model.GameType.DAILY) {
            saveDailyGameToDB();
            playActivity.finish();
        }
    }

    public void openAllAround(Model.Cell cell) {
        // Chording: counts flagged closed neighbours against the cell's number and, if they cover
        // it, clicks every closed unflagged neighbour through onClickBasic. A 2 with two adjacent
        // flags opens the rest; with one flag nothing happens. Wrong flags can open a mine, after
        // which the remaining calls return at once on game over.
        int x = cell.getPosX();
        int y = cell.getPosY();
        int mines = cell.getMinesAround();

        int kolichestvoX = model.getFieldWidth();
        int kolichestvoY = model.getFieldHeight();
        int FromX = (x == 0) ? 0 : x - 1;
        int FromY = (y == 0) ? 0 : y - 1;
        int ToX = (x == kolichestvoX - 1) ? x : x + 1;
        int ToY = (y == kolichestvoY - 1) ? y : y + 1;

        //Кол-во установленных флагов вокруг
        for (int i = FromY; i <= ToY; i++) {
            for (int j = FromX; j <= ToX; j++) {
                if (!model.getFieldCell(i, j).isOpened()) {
                    if (model.getFieldCell(i, j).isFlagged()) {
                        mines--;
                    }
                }
            }
        }

        // mines goes negative when more flags than the number surround the cell; that still opens
        // the rest.
        if (mines <= 0) {
            for (int i = FromY; i <= ToY; i++) {
                for (int j = FromX; j <= ToX; j++) {
                    if (!(model.getFieldCell(i, j).isOpened() | model.getFieldCell(i, j).isFlagged())) {
                        onClickBasic(model.getFieldCell(i, j));
                    }
                }
            }
        }
    }

    private void onFirstGameClick(Model.Cell cell) {
        // Runs on the first opening tap: counts a started game in the statistics, then moves mines
        // so the tap is not a loss. Boards of at most 3 by 3 are left untouched.
        Statistics stats = Statistics.getInstance();
        stats.setDifficulty(model.getDifficulty());

        int startedGames = stats.getStartedGames();
        stats.setStartedGames(startedGames + 1);
        if (model.getFieldWidth() <= 3 && model.getFieldHeight() <= 3) {
            return;
        }
        int posX = cell.getPosX();
        int posY = cell.getPosY();

        // With the first-tap option the tapped cell must become empty: each mine in its 3 by 3
        // window is moved to a random cell outside the window that the model allows. Otherwise
        // only a mine under the tap moves, so the cell may still show a number.
        if (MinesweeperPreferenceManager.isFirstTapField(playActivity)) {
            if (cell.isMine() || cell.getMinesAround() != 0) {
                int FromX = (posX == 0) ? 0 : posX - 1;
                int FromY = (posY == 0) ? 0 : posY - 1;
                int ToX = (posX == model.getFieldWidth() - 1) ? posX : posX + 1;
                int ToY = (posY == model.getFieldHeight() - 1) ? posY : posY + 1;

                // Counts are cleared before mines move and recomputed by setMinesAround once all
                // are placed.
                model.clearMinesAround();
                for (int i = FromY; i <= ToY; i++) {
                    for (int j = FromX; j <= ToX; j++) {
                        if (model.getFieldCell(i, j).isMine()) {
                            // The candidate starts at the tapped cell, inside the window, so the
                            // loop always draws at least one random position.
                            int new_x = posX;
                            int new_y = posY;
                            while ((FromX <= new_x && new_x <= ToX && FromY <= new_y && new_y <= ToY)
                                    || model.isMinesNotAllowedHere(new_y, new_x)) {
                                new_y = model.getRandomNextInt(model.getFieldHeight());
                                new_x = model.getRandomNextInt(model.getFieldWidth());
                            }
                            model.getFieldCell(new_y, new_x).setMine(true);
                            model.getFieldCell(i, j).setMine(false);
                        }
                    }
                }
                model.setMinesAround();
            }
        } else {
            if (model.getFieldCell(posY, posX).isMine()) {
                model.clearMinesAround();

                int targetLeft = model.getRandomNextInt(model.getFieldWidth());
                int targetTop = model.getRandomNextInt(model.getFieldHeight());
                while (model.isMinesNotAllowedHere(targetTop, targetLeft)) {
                    targetLeft = model.getRandomNextInt(model.getFieldWidth());
                    targetTop = model.getRandomNextInt(model.getFieldHeight());
                }
                model.getFieldCell(targetTop, targetLeft).setMine(true);
                model.getFieldCell(posY, posX).setMine(false);
                model.setMinesAround();
            }
        }
    }

    private boolean winState() {
        // A win needs closedField at zero and a running game. Unflagged mines are then flagged
        // automatically while flags remain, the result is true only if every cell is opened or
        // flagged, and the mine counter is refreshed after the scan.
        if (model.getClosedField() > 0) {
            return false;
        }
        if (model.isGameOver()) {
            return false;
        }

        boolean win = true;
        int fieldHeight = model.getFieldHeight();
        int fieldWidth = model.getFieldWidth();

        int minesLeft = model.getMinesLeft();
        for (int i = 0; i <= fieldHeight - 1; i++) {
            for (int j = 0; j <= fieldWidth - 1; j++) {
                Model.Cell cell = model.getFieldCell(i, j);
                if (minesLeft > 0 && !cell.isFlagged() && cell.isMine()) {
                    setFlag(cell);
                }
                if (!win || (!cell.isOpened() && !cell.isFlagged())) {
                    win = false;
                }
            }
        }

        playActivity.showMine(model.getMinesLeft());
        return win;
    }

    protected void resetInactive() {
        // Zeroing the idle count restarts the ten-tick wait before the hint button appears again.
        playActivity.setInactiveTimer(0L);
        if (playActivity.isShowHintButton()) {
            disableHintButton();
        }
    }

    //region Hint Button Methods

    private void enableHintButton() {
        // Appears only when a rewarded video is loaded, or keeps blinking if already shown. Trace:
        // hintBlinks 10 shows hint2, 9 shows hint, alternating down to 1 showing hint; at 0 it
        // stays on hint2.
        if (playActivity.isRewardedLoaded() || playActivity.isShowHintButton()) {
            playActivity.setShowHintButton(true);
            int btnBeginResourceId = R.drawable.hint2;
            if (hintBlinks > 0) {
                if (hintBlinks % 2 == 1) {
                    btnBeginResourceId = R.drawable.hint;
                }
                hintBlinks--;
            }
            playActivity.setBtnBeginBackground(btnBeginResourceId);
        }
    }

    private void disableHintButton() {
        // Restores the smile and re-arms the blink count; does nothing while the hint button is
        // hidden.
        if (playActivity.isShowHintButton()) {
            playActivity.setShowHintButton(false);
            playActivity.setBtnBeginSmile();
            hintBlinks = HINT_BLINKS;
        }
    }

    //endregion

    public void setHighlight(Model.Cell cell, boolean empty) {
        // With empty true, marks every closed unflagged cell in the 3 by 3 window around cell;
        // with false, clears marks in that window. The view is redrawn only if a mark changed.
        if (null == cell) {
            return;
        }

        int x = cell.getPosX();
        int y = cell.getPosY();

        boolean changed = false;
        int kolichestvoX = model.getFieldWidth();
        int kolichestvoY = model.getFieldHeight();
        int FromX = (x == 0) ? 0 : x - 1;
        int FromY = (y == 0) ? 0 : y - 1;
        int ToX = (x == kolichestvoX - 1) ? x : x + 1;
        int ToY = (y == kolichestvoY - 1) ? y : y + 1;

        for (int i = FromY; i <= ToY; i++) {
            for (int j = FromX; j <= ToX; j++) {
                Model.Cell fieldCell = model.getFieldCell(i, j);
                if (empty) {
                    if (fieldCell.isOpened() || fieldCell.isFlagged()) {
                        continue;
                    }
                    fieldCell.setEmptyHighlight(true);
                    changed = true;

                } else {
                    if (!fieldCell.isEmptyHighlight()) {
                        continue;
                    }
                    fieldCell.setEmptyHighlight(false);
                    changed = true;
                }
            }
        }

        if (changed) {
            playActivity.invalidateBoardView();
        }
    }

    @Override
    public void resetHighlightBoardCell() {
        // The field is cleared before unhighlighting, so repeated calls do nothing.
        Model.Cell cell = highlightBoardCell;
        highlightBoardCell = null;
        if (null != cell) {
            setHighlight(cell, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Model.GameType gameType = getGameType();
        // Tutorial and daily games keep their board; a daily game preloads an ad once per
        // instance.
        if (gameType == Model.GameType.TUTORIAL) {
            playActivity.hideBottomBar();
        } else if (gameType == Model.GameType.DAILY) {
            if (!prepareDailyAdsOnceDone) {
                prepareDailyAdsOnceDone = true;
                playActivity.tryToLoadAd();
            }
            playActivity.hideBottomBar();
        } else {
            // on back from settings check if difficulty didn't change
            SharedPreferences prefs = playActivity.getDefaultSharedPreferences();

            boolean settingsChanged = false;
            // Difficulty is stored as a string; Model.integerParse falls back to 1.
            int settingsDifficulty = Model.integerParse(prefs.getString("difficultStr", "1"), 1);

            // if difficulty has been changed - rebuild the game
            if (settingsDifficulty != model.getDifficulty()) {
                settingsChanged = true;
            }

            Model.BoardType boardType = model.getBoardType();

            // get size of cells as set into pref
            float usedCellSize = prefs.getFloat("usedCellSize", model.getUsedCellSize());

            // if size was changed - rebuild the game
            if (boardType == Model.BoardType.standard && usedCellSize != model.getUsedCellSize()) {
                settingsChanged = true;
            }

            // Any change rebuilds through setBoardType, which starts a new game and discards the
            // current board; cell size matters only for the standard board, whose size the view
            // calculates.
            Model.BoardType settingsBoardType = MinesweeperPreferenceManager.getModelGameBoardType(playActivity);
            if (settingsChanged || (boardType != settingsBoardType)) {
                setBoardType(settingsBoardType);
            } else {
                playActivity.hideBottomBar();
            }
        }

        // Static guard, so loading happens once per process.
        if (!statisticsLoaded) {
            statisticsLoaded = true;
            loadStatistics();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Daily progress goes to the database on every pause; other games are saved to preferences
        // in onStop.
        if (getGameType() == Model.GameType.DAILY) {
            saveDailyGameToDB();
        }
    }

    @Override
    public void onStop() {
        if (getGameType() != Model.GameType.DAILY) {
            saveGame();
        }
        // Statistics are written on every stop, daily or not.
        saveStatistics();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelCountTimer();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false only for a started, unfinished non-daily game, which is saved first before
        // the quit dialog; all other cases return true at once.
        if (getGameType() == Model.GameType.DAILY) {

            return true;
        }

        if (!model.isGameStarted() || model.isGameOver()) {
            return true;
        }

        saveGame();
        askSaveGame();
        return false;
    }

    public void askSaveGame() {
        // The game was already saved by onBackPressed, so Save only finishes the activity and
        // Cancel returns to play.
        AlertDialog.Builder builder = new AlertDialog.Builder(playActivity, R.style.AlertDialogCustom);

        builder.setMessage(R.string.quitmessage);
        builder.setPositiveButton(playActivity.getString(R.string.btnSave), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playActivity.finish();
            }
        });
        builder.setNeutralButton(playActivity.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playActivity.hideBottomBar();
            }
        });
        builder.show();
    }

    @Override
    public void onRewarded() {
        Log.d("MyLogs", "onRewarded");
        Log.d("MyLogs", "rewardType: " + rewardType);

        // Branches on the static rewardType set when the video was requested; both branches change
        // the board and are run through runOnUiThread.
        switch (rewardType) {
            case Hint:
                Runnable hintRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showHintsMines();
                    }
                };
                playActivity.runOnUiThread(hintRunnable);
                break;
            case Revive:
                Runnable reviveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (reviveBoardCell != null) {

                            // If the board was rebuilt with swapped width and height,
                            // checkRotation remaps the stored position; when it cannot, the revive
                            // is dropped without exploding. Otherwise the mine is flagged instead
                            // of opened, through onLongClickBasic.
                            if (reviveBoardCell.checkRotation(model)) {
                                onLongClickBasic(reviveBoardCell.getCell());
                            }
                            reviveBoardCell = null;
                        }
                    }
                };
                playActivity.runOnUiThread(reviveRunnable);

                break;
        }

    }

    protected void saveGame() {
        SharedPreferences prefs = playActivity.getDefaultSharedPreferences();

        // Storage keyed by the minesweeper gameplay writes the model to the default preferences.
        Storage storage = new Storage(Model.Gameplay.MINESWEEPER);
        storage.save(prefs, model);
    }

    private void saveStatistics() {
        SharedPreferences prefs = playActivity.getDefaultSharedPreferences();

        Storage storage = new Storage(Model.Gameplay.MINESWEEPER);
        storage.saveStatistics(prefs, Statistics.getInstance());
    }

    private void loadStatistics() {
        SharedPreferences prefs = playActivity.getDefaultSharedPreferences();

        Storage storage = new Storage(Model.Gameplay.MINESWEEPER);
        Statistics stats = storage.loadStatistics(prefs);
        // A null result keeps the current statistics instance.
        if (null != stats) {
            Statistics.restoreInstance(stats);
        }
    }

    private void saveDailyGameToDB() {
        // Serializes the model plus the win flag into SQLiteSharedPreferences, committed
        // synchronously, then stores that as a string on the daily row from getDailyId; ids of
        // zero or less skip the database write.
        SQLiteSharedPreferences prefs = new SQLiteSharedPreferences();
        Storage storage = new Storage(Model.Gameplay.MINESWEEPER);
        storage.save(prefs, model);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("GameWin", model.isGameWin());
        editor.commit();

        long id = playActivity.getDailyId();
        if (id > 0) {
            String s = SQLiteSharedPreferences.getDBString(prefs);
            if (null != s) {
                SudokuDatabase database = new SudokuDatabase(playActivity.getApplicationContext());
                SudokuGame game = new SudokuGame();
                game.setGameType(SudokuGame.GameType.DAILY);
                game.setId(id);
                game.setData(s);
                // The same string is both saved as data and parsed back into the record's prefs.
                game.setPrefsDB(SQLiteSharedPreferences.fromDBString(s));
                database.updateMinesweeper(game);
                database.close();
            }
        }
    }

    private void hideHintsMines() {

        // Clears the revealed mines and the idle count; called from the tick countdown.
        resetInactive();

        model.unsetHintsMines();

        playActivity.invalidateBoardView();
    }

    private void showHintsMines() {
        resetInactive();

        // Starts the countdown that onChronometerTick uses to hide the mines on the fourth tick
        // after this.
        hintMinesTime = HINT_MINES_TIME;
        model.setHintsMines();

        playActivity.invalidateBoardView();
    }

    /**
     * Pairs the exploded cell with the board width and height at the moment of the hit, so a
     * reward arriving after the board was rebuilt in the other orientation can still locate the
     * cell.
     */
    private static class ReviveBoardCell {
        private final Model.Cell cell;
        private final int fieldWidth;
        private final int fieldHeight;

        public ReviveBoardCell(Model.Cell cell, int fieldWidth, int fieldHeight) {
            this.cell = cell;
            this.fieldWidth = fieldWidth;
            this.fieldHeight = fieldHeight;
        }

        /*
        return true if can proceed with cell
         */
        public boolean checkRotation(Model model) {
            // Same size passes unchanged; any size other than swapped width and height, or
            // rotation -1, fails. With rotation 0 and an old board wider than tall, (y, x) becomes
            // (x, fieldHeight - y - 1): on 30 wide by 16 high, y 2 x 5 becomes y 5 x 13. Otherwise
            // a tall board maps to (fieldWidth - x - 1, y): on 16 by 30, y 20 x 3 becomes y 12 x
            // 20. The cell's own position is changed.
            int currentFieldWidth = model.getFieldWidth();
            int currentFieldHeight = model.getFieldHeight();

            if (fieldWidth == currentFieldWidth && fieldHeight == currentFieldHeight) {
                return true;
            }

            if (fieldWidth != currentFieldHeight || fieldHeight != currentFieldWidth) {
                return false;
            }
            // update pos only in case of rotation

            int rotation = PlayActivity.getRotation();
            if (rotation == -1) {
                return false;
            }

            if (rotation == 0) {
                if (fieldWidth > fieldHeight) {
                    int y = cell.getPosY();
                    int x = cell.getPosX();
                    cell.setPosY(x);
                    cell.setPosX(fieldHeight - y - 1);
                }
            } else {
                if (fieldWidth < fieldHeight) {
                    int y = cell.getPosY();
                    int x = cell.getPosX();
                    cell.setPosY(fieldWidth - x - 1);
                    cell.setPosX(y);
                }
            }

            return true;
        }

        public Model.Cell getCell() {
            return cell;
        }

        /**
         * Reads the cell's live position, so it reflects any remap done by checkRotation.
         */
        public int getPosY() {
            return cell.getPosY();
        }

        public int getPosX() {
            return cell.getPosX();
        }
    }
}
