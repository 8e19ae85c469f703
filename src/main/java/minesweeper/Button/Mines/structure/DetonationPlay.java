/*
 * Runs the "detonation" minesweeper mode, in which the goal is to tap every mine while each tap on
 * a safe cell uses up one miss-click from model's closed-field counter. Board clicks open cells
 * and update both counters, and checkWinOrFail then ends the game as a win, as a loss, or with a
 * timed revive offer backed by a rewarded ad. Long clicks only toggle flags. The activity's
 * lifecycle callbacks save or clear the stored game in shared preferences. A new game runs
 * startNewGame, then onNewGameReady, which pre-opens random numbered cells, then
 * onStartAnimationDone, which may show the aim dialog.
 */
package minesweeper.Button.Mines.structure;

import Dalmelix.Button.Mines.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import minesweeper.Button.Mines.MinesweeperPreferenceManager;
import minesweeper.Button.Mines.gles.WinActivityGLES;

public class DetonationPlay extends Gameplay {
    public static final int MISS_CLICKS = 10;
    /**
     * Value the miss-click counter is reset to after a rewarded revive, in onRewarded.
     */
    public static final int MISS_CLICKS_REVIVE = 5;
    public static final Model.BoardType BOARD = Model.BoardType.medium_16_16;

    /**
     * Static, so it is shared by all instances; onRewarded switches on it, and only the Revive
     * case has an action.
     */
    private static Model.RewardType rewardType = Model.RewardType.Revive;

    /**
     * Set by a long click so that the next click call is swallowed once and the flag is cleared,
     * which keeps a long press from also opening the cell.
     */
    private boolean longClick;

    /**
     * Holds the revive countdown; cancelCountTimer nulls it so that at most one countdown exists
     * and none fires after onDestroy.
     */
    private CountDownTimer countTimer;
    /**
     * Makes saveAimCheckBox write the preference only once per dialog, even though OK, cancel and
     * dismiss all call it.
     */
    private boolean aimCheckBoxSaveDone;

    public DetonationPlay(PlayActivity playActivity, Model model, BoardView boardView) {
        super();
        this.playActivity = playActivity;
        this.model = model;
        this.boardView = boardView;
    }

    @Override
    public void onMinesweeperBoardClick(int x, int y) {
        // The click is consumed here even when the long click changed nothing else, because the
        // flag is always reset.
        if (longClick) {
            longClick = false;
            return;
        }

        // Clicks are ignored until the board geometry is ready, after the game ends, outside the
        // board, and on opened or flagged cells.
        if (!playActivity.isBoardCellsRectDone()) return;
        if (model.isGameOver()) return;
        Model.Cell cell = model.getOnClickBoardCell(x, y);
        if (cell == null) return;
        if (cell.isOpened()) return;
        if (cell.isFlagged()) return;

        if (!model.isGameStarted()) {
            model.setGameStarted(true);
        }
        // A mine hit is the scoring action here: it opens the mine, reveals numbered cells around
        // it, and lowers minesLeft, while the miss-click counter stays unchanged.
        if (cell.isMine()) {
            if (!cell.isOpened()) {
                playActivity.playBeepSound();
                playActivity.vibrate();

                cell.setOpened(true);
                cell.setFlagged(false);
                // With openEmpty false and a budget of 8, only cells with minesAround > 0 are
                // opened, and the spread shrinks with each step.
                openNearCells(cell.getPosY(), cell.getPosX(), false, 8);

                model.setMinesLeft(model.getMinesLeft() - 1);
                playActivity.showMine(model.getMinesLeft());
                checkWinOrFail();
                playActivity.invalidateBoardView();
            }
        } else {
            // A safe cell costs one miss-click; the counter is shown as seconds on the timer
            // display.
            model.setClosedField(model.getClosedField() - 1);
            showMissClicks();
            if (cell.getMinesAround() > 0) {
                cell.setOpened(true);
                cell.setFlagged(false);
            } else {
                // A zero cell floods through connected zero cells only, and numbered border cells
                // stay closed.
                openCells(cell.getPosY(), cell.getPosX(), true, 8);
            }
            checkWinOrFail();
            playActivity.invalidateBoardView();
        }
    }

    @Override
    public void onMinesweeperBoardLongClick(int x, int y) {
        if (!playActivity.isBoardCellsRectDone()) return;
        if (model.isGameOver()) return;
        Model.Cell cell = model.getOnClickBoardCell(x, y);
        if (cell == null) return;
        if (cell.isOpened()) return;
        longClick = true;

        if (!model.isGameStarted()) {
            model.setGameStarted(true);
        }
        playActivity.playBeepSound();

        boolean flagged = !cell.isFlagged();
        cell.setFlagged(flagged);
        cell.setGreenFlag(flagged);
        playActivity.invalidateBoardView();
    }

    /**
     * The win test comes first, so reaching zero mines left wins regardless of the miss-click
     * count. Running out of miss-clicks offers a revive only when a rewarded ad is already loaded.
     */
    private void checkWinOrFail() {
        if (model.getMinesLeft() == 0) {
            model.setGameOver(true);
            model.setGameWin(true);
            playActivity.setBtnBeginSmile();
            doWin();
        } else if (model.getClosedField() <= 0) {
            if (playActivity.isRewardedLoaded()) {
                askRevive();
            } else {
                setGameFail();
            }
        }
    }

    private void showMissClicks() {
        int closedField = model.getClosedField();
        // Turns the remaining miss-clicks into milliseconds for showTime; for example, 5 clicks
        // left shows 5000 ms, and zero or negative values show 0.
        long milliseconds = (closedField > 0 ? (closedField * 1000L) : 0);
        playActivity.showTime(milliseconds);
    }

    /**
     * Ends the game as a loss by opening every closed cell, unflagging it and marking mines with
     * setRMine so the board shows them, then requests an interstitial ad.
     */
    private void setGameFail() {
        model.setGameOver(true);
        playActivity.setBtnBeginSorrow();
        int height = model.getFieldHeight();
        int width = model.getFieldWidth();
        Model.Cell cell;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                cell = model.getFieldCell(row, col);
                if (!cell.isOpened()) {
                    cell.setOpened(true);
                    cell.setFlagged(false);
                    if (cell.isMine()) {
                        cell.setRMine(true);
                    }
                }
            }
        }
        playActivity.showInterstitial("Game_Fail");
    }

    /**
     * Each call first spends one unit of areaCount when openEmpty is false and stops below zero,
     * so budgeted spreading ends. With openEmpty true the budget is ignored, and recursion stops
     * only at board edges, already opened cells and cells whose type does not match.
     */
    private void openCells(int cposY, int cposX, boolean openEmpty, int areaCount) {
        if (!openEmpty) {
            areaCount--;
            if (areaCount < 0) return;
        }
        // Negative rows fall through silently, rows at or past the height return, and columns out
        // of range are skipped.
        if (cposY >= 0) {
            if (cposY >= model.getFieldHeight()) return;
            if (cposX >= 0 && cposX < model.getFieldWidth()) {
                Model.Cell cell = model.getFieldCell(cposY, cposX);
                if (!cell.isOpened()) {
                    if (openEmpty) {
                        if (cell.getMinesAround() == 0) {
                            cell.setOpened(true);
                            cell.setFlagged(false);
                            openNearCells(cposY, cposX, openEmpty, areaCount);
                        }
                    } else if (cell.getMinesAround() > 0) {
                        cell.setOpened(true);
                        cell.setFlagged(false);
                        openNearCells(cposY, cposX, openEmpty, areaCount);
                    }
                }
            }
        }
    }

    // Visits all eight neighbours; when not opening empty cells, areaCount limits how far the opening spreads.
    private void openNearCells(int cposY, int cposX, boolean openEmpty, int areaCount) {
        // The budget is spent once here and again in each openCells call, so one ring of
        // neighbours costs at least two units.
        if (!openEmpty) {
            areaCount--;
            if (areaCount < 0) return;
        }
        // Visits the row below, then the row above, then the two side cells of the same row,
        // handing each neighbour areaCount minus 0 through 7. For example, a budget of 7 gives the
        // first neighbour 7 and the seventh neighbour 1; the seventh then opens only itself,
        // because its openNearCells call drops to -1.
        cposY++;

        openCells(cposY, cposX, openEmpty, areaCount);
        openCells(cposY, cposX + 1, openEmpty, areaCount - 1);
        openCells(cposY, cposX - 1, openEmpty, areaCount - 2);
        cposY -= 2;
        openCells(cposY, cposX, openEmpty, areaCount - 3);
        openCells(cposY, cposX + 1, openEmpty, areaCount - 4);
        openCells(cposY, cposX - 1, openEmpty, areaCount - 5);
        cposY++;
        openCells(cposY, cposX - 1, openEmpty, areaCount - 6);
        openCells(cposY, cposX + 1, openEmpty, areaCount - 7);
    }

    /**
     * Passes the remaining miss-clicks, converted to milliseconds, as the result time, together
     * with the mode's ordinal, so the win screen knows which mode finished.
     */
    private void doWin() {
        Intent intent = new Intent(playActivity, WinActivityGLES.class);
        intent.putExtra("TimerMS", model.getClosedField() * 1000L);
        intent.putExtra(PlayActivity.EXTRA_GAMEPLAY, Model.Gameplay.DETONATION.ordinal());
        safedk_PlayActivity_startActivity(playActivity, intent);
    }

    @Override
    public void onClickBtnBegin(View v) {
        // Once the game is over, the begin button restarts at once; during play it asks for
        // confirmation first.
        if (model.isGameOver()) {
            startNewGame();
            playActivity.invalidateBoardView();
        } else {
            askNewGame();
        }
    }

    private void askNewGame() {
        AlertDialog.Builder builder = new AlertDialog.Builder(playActivity, R.style.AlertDialogCustom);
        builder.setMessage(R.string.startNewGame);
        builder.setPositiveButton(playActivity.getString(R.string.btnOk),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startNewGame();
                        playActivity.invalidateBoardView();
                        playActivity.hideBottomBar();
                    }
                });
        builder.setNegativeButton(playActivity.getString(R.string.btnCancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        playActivity.hideBottomBar();
                    }
                });
        builder.show();
    }

    /**
     * Clears the saved-game flag before rebuilding, so a later resume does not restore the old
     * board. It then builds a medium 16x16 board and preloads an ad for the revive offer.
     */
    public void startNewGame() {
        SharedPreferences sp = playActivity.getDefaultSharedPreferences();
        if (sp.getBoolean("gameSaved_pk" + Model.Gameplay.DETONATION, false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("gameSaved_pk" + Model.Gameplay.DETONATION, false);
            editor.commit();
        }
        playActivity.buildGame(Model.Gameplay.DETONATION, BOARD);

        playActivity.tryToLoadAd();
    }

    @Override
    public void onStop() {
        // Saving happens here on every stop, which is why the dialog's Save button only needs to
        // finish the activity.
        saveGame();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelCountTimer();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true, which lets back proceed, when there is nothing in progress to save;
        // otherwise it shows the quit dialog and returns false.
        if (!model.isGameStarted() || model.isGameOver()) {
            return true;
        }
        askSaveGame();
        return false;
    }

    protected void saveGame() {
        SharedPreferences sp = playActivity.getDefaultSharedPreferences();
        // A finished game only clears the saved flag; a running game is written out whole through
        // Storage.
        if (model.isGameOver()) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(
                    "gameSaved_pk" + Model.Gameplay.DETONATION, false);
            editor.commit();
        } else {
            Storage storage = new Storage(Model.Gameplay.DETONATION);
            storage.save(sp, model);
        }
    }

    public void askSaveGame() {
        AlertDialog.Builder builder = new AlertDialog.Builder(playActivity, R.style.AlertDialogCustom);
        builder.setMessage(R.string.quitmessage);
        builder.setPositiveButton(
                playActivity.getString(R.string.btnSave),
                new DialogInterface.OnClickListener() {
                    // Finishing the activity triggers onStop, and onStop performs the actual save.
                    public void onClick(DialogInterface dialog, int id) {
                        playActivity.finish();
                    }
                }
        );
        builder.setNeutralButton(
                playActivity.getString(R.string.btnCancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        playActivity.hideBottomBar();
                    }
                }
        );
        builder.show();
    }

    @Override
    public void onNewGameReady() {
        setStartOpenAnimations();
    }

    @Override
    public void onStartAnimationDone() {
        if (playActivity.isShowFirstStartItem()) {
            showAimDialog();
        }
    }

    /**
     * Pre-opens about 12% of the cells, chosen at random among unopened numbered cells; on a 16x16
     * board that is 256 * 0.12 = 30. Random draws are capped at the cell count (256), so the loop
     * can end with fewer cells if too many draws miss. The opened cells are passed to the board
     * view for its opening animation, and the game is marked as started.
     */
    private void setStartOpenAnimations() {
        int height = model.getFieldHeight();
        int width = model.getFieldWidth();
        int cellCount = height * width;
        int count = (int) (cellCount * 0.12f);
        List<Model.Cell> openCells = new ArrayList<>();
        int iterationCount = 0;

        while (count > 0) {
            int y = model.getRandomNextInt(height);
            int x = model.getRandomNextInt(width);

            Model.Cell cell = model.getFieldCell(y, x);
            if (cell.getMinesAround() > 0 && !cell.isOpened()) {
                openCells.add(cell);
                cell.setOpened(true);
                cell.setFlagged(false);
                count--;
            }
            iterationCount++;
            if (iterationCount > cellCount) {
                count = 0;
            }
        }
        boardView.setStartOpenAnimationCells(openCells);
        model.setGameStarted(true);
    }

    /**
     * Shows a non-cancelable revive offer with a 10-second countdown. Running out of time or
     * pressing cancel ends the game as a loss, while watching the video defers the outcome to
     * onRewarded.
     */
    private void askRevive() {
        LayoutInflater inflater = playActivity.getLayoutInflater();
        View customViewTitle = inflater.inflate(R.layout.revive_dialog_detonation, null);

        TextView reviveCounter = customViewTitle.findViewById(R.id.reviveCounter);
        AlertDialog.Builder builder = new AlertDialog.Builder(playActivity, R.style.AlertDialogCustom);
        builder.setView(customViewTitle);
        final AlertDialog reviveDialog = builder.create();
        reviveDialog.setCancelable(false);

        // Any earlier countdown is stopped first, so only one timer can call setGameFail.
        cancelCountTimer();
        countTimer = new CountDownTimer(10000L, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (reviveCounter != null) {
                    // Ticks every 500 ms and shows whole seconds left, truncated; for example,
                    // 9500 ms remaining displays 9.
                    reviveCounter.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                }
            }

            @Override
            public void onFinish() {
                countTimer = null;
                if (reviveDialog != null && reviveDialog.isShowing()) {
                    reviveDialog.dismiss();
                }
                setGameFail();
                playActivity.invalidateBoardView();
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
                // The countdown starts only once the dialog is actually on screen, not when it is
                // built.
                if (countTimer != null) {
                    countTimer.start();
                }
            }
        });

        Button btnCancel = customViewTitle.findViewById(R.id.btnCancel);
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelCountTimer();
                    setGameFail();
                    playActivity.invalidateBoardView();
                    playActivity.hideBottomBar();
                    reviveDialog.cancel();
                }
            });
        }

        Button btnWatchVideo = customViewTitle.findViewById(R.id.btnWatchVideo);
        if (btnWatchVideo != null) {
            btnWatchVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timer is stopped before the ad is shown, so an expiring countdown cannot
                    // fail the game during the video.
                    cancelCountTimer();
                    rewardType = Model.RewardType.Revive;
                    playActivity.showRewarded("REVIVE");
                    playActivity.hideBottomBar();
                    reviveDialog.cancel();
                }
            });
        }

        reviveDialog.show();
    }

    private void cancelCountTimer() {
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }

    @Override
    public void onRewarded() {
        Log.d("MyLogs", "DetonationPlay onRewarded");
        Log.d("MyLogs", "DetonationPlay rewardType: " + rewardType);
        switch (rewardType) {
            case Revive: {
                // Restores MISS_CLICKS_REVIVE miss-clicks and redraws on the UI thread. The game
                // was never set over, so play simply continues.
                Runnable run = new Runnable() {
                    public void run() {
                        model.setClosedField(MISS_CLICKS_REVIVE);
                        showMissClicks();
                        playActivity.invalidateBoardView();
                    }
                };
                playActivity.runOnUiThread(run);
            }
        }
    }

    private void showAimDialog() {
        // Shown only while the preference allows it.
        if (!MinesweeperPreferenceManager.isAimDialogShow(playActivity)) {
            return;
        }

        LayoutInflater inflater = playActivity.getLayoutInflater();
        View customViewTitle = inflater.inflate(R.layout.detonation_aim_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(playActivity, R.style.AlertDialogCustom);
        builder.setView(customViewTitle);
        final AlertDialog aimDialog = builder.create();
        aimDialog.setCancelable(false);

        aimCheckBoxSaveDone = false;
        final CheckBox dontShow = customViewTitle.findViewById(R.id.dont_show_again);

        Button btnOk = customViewTitle.findViewById(R.id.btnOk);
        if (btnOk != null) {
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAimCheckBox(dontShow);
                    playActivity.hideBottomBar();
                    aimDialog.cancel();
                }
            });
        }

        aimDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                saveAimCheckBox(dontShow);
                playActivity.hideBottomBar();
            }
        });

        aimDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                saveAimCheckBox(dontShow);
                playActivity.hideBottomBar();
            }
        });

        aimDialog.show();
    }

    private void saveAimCheckBox(CheckBox checkBox) {
        if (checkBox != null && !aimCheckBoxSaveDone) {
            aimCheckBoxSaveDone = true;
            // Stores the inverse of the checkbox: ticking "don't show again" saves false, and the
            // dialog is then skipped.
            MinesweeperPreferenceManager.setAimDialogShow(playActivity, !checkBox.isChecked());
        }
    }

    /**
     * Logs a fixed call-trace message, ignores a null intent, and otherwise starts the activity.
     */
    public static void safedk_PlayActivity_startActivity(PlayActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lminesweeper/Button/Mines/structure/PlayActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
