package minesweeper.Button.Mines;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Arrays;

import minesweeper.Button.Mines.dailychallenge.DailyChallengeCalendarActivity;
import minesweeper.Button.Mines.db.SudokuGame;

/**
 * Builds the board of BoardViewActivityDeprecated on MinesweeperModel: reads the settings, lays
 * the mines, and calls the activity back to set up ads, notifications and its board views.
 */
@Deprecated
public class GameStarter {

    public GameStarter() {
    }

    /**
     * A single game: the game saved under gameSaved is continued, otherwise a new board is built
     * in the size of the board type chosen in the settings (the screen's default size for
     * standard). A bundle from a recreated activity is restored later by GameSaver.
     */
    public void start(MinesweeperModel model, Bundle savedInstanceState, Activity activity, BoardViewActivityDeprecated bvad) {
        loadSettings(model, activity);
        model.setGameType(SudokuGame.GameType.SINGLE);
        switch (MinesweeperPreferenceManager.getGameBoardType(activity)) {
            case easy_9_9:
                model.setFixedBoardSize(9, 9);
                break;
            case medium_16_16:
                model.setFixedBoardSize(16, 16);
                break;
            case expert_16_30:
                model.setFixedBoardSize(16, 30);
                break;
            default:
                model.stopFixedBoardSize();
                break;
        }
        bvad.initAdManager();
        bvad.initNotifications();

        SharedPreferences prefs = model.getSPref();
        if (prefs.getBoolean(BundleKeys.GameSaved_Key, false)) {
            bvad.loadPreferences(prefs);
        } else {
            model.setRazmerShirina(model.isFixedBoardSize() ? model.getFixedWidth() : mCompatible.defRazmerShirina);
            model.setRazmerVisota(model.isFixedBoardSize() ? model.getFixedHeight() : mCompatible.defRazmerVisota);
            rebuildBoard(model, activity, bvad);
        }
        bvad.applyImmersiveMode();
    }

    /**
     * A daily game: id and board size come from the extras the daily calendar sends. The board
     * built here is replaced in onResume by the stored game of that day, if there is one.
     */
    public void startDaily(MinesweeperModel model, Bundle savedInstanceState, Activity activity, BoardViewActivityDeprecated bvad) {
        loadSettings(model, activity);
        Intent intent = activity.getIntent();
        model.setGameType(SudokuGame.GameType.DAILY);
        model.setDailyId(intent.getLongExtra(DailyChallengeCalendarActivity.EXTRA_DAILY_CHALLENGE_GAME_ID, 0));
        model.setFixedBoardSize(intent.getIntExtra(DailyChallengeCalendarActivity.EXTRA_DAILY_BOARD_WIDTH, 16),
                intent.getIntExtra(DailyChallengeCalendarActivity.EXTRA_DAILY_BOARD_HEIGHT, 16));
        model.setRazmerShirina(model.getFixedWidth());
        model.setRazmerVisota(model.getFixedHeight());
        bvad.initAdManager();
        bvad.initNotifications();
        rebuildBoard(model, activity, bvad);
        bvad.applyImmersiveMode();
    }

    /**
     * New grids in the configured size (RazmerVisota rows, RazmerShirina columns), new mines, and
     * new cells built by the activity. The cell rects are recorded again on the next draw.
     */
    public void rebuildBoard(MinesweeperModel model, Activity activity, BoardViewActivityDeprecated bvad) {
        int rows = model.getRazmerVisota();
        int columns = model.getRazmerShirina();
        model.setMY(rows);
        model.setMX(columns);
        model.setMinesArray(new int[rows][columns]);
        model.setBoardCells(new BoardCell[rows][columns]);
        resetBoard(model, activity);
        bvad.createBoardViews();
        model.setBoardCellsRectDone(false);
    }

    /**
     * Lays new mines in the existing grid and resets the counters and timers of the game. As on
     * the current boards, the mine count is the area divided by 7.65 - (2 * difficulty - 1), and a
     * board of 3x3 or less gets one mine; no mine goes where all neighbours are mines already.
     */
    public void resetBoard(MinesweeperModel model, Activity activity) {
        int rows = model.getMY();
        int columns = model.getMX();
        int[][] mines = model.getMinesArray();
        for (int[] row : mines) {
            Arrays.fill(row, 0);
        }
        int count;
        if (rows <= 3 && columns <= 3) {
            count = 1;
        } else {
            count = (int) (rows * columns / (7.65 - (model.getDifficult() * 2 - 1)));
        }
        for (int n = 0; n < count; n++) {
            int i = MinesweeperModel.getRandom(rows);
            int j = MinesweeperModel.getRandom(columns);
            while (model.isMinesNotAlloedHere(i, j)) {
                i = MinesweeperModel.getRandom(rows);
                j = MinesweeperModel.getRandom(columns);
            }
            mines[i][j] = 1;
        }
        model.setKolichestvoMin(count);
        model.setMinesLeft(count);
        model.setClosedField(rows * columns - count);
        model.setGameOver(false);
        model.setGameWin(false);
        model.setTimerMS(0);
        model.setUnactivTimer(0);
        model.setOldUnactivTimer(0);
        model.setTimerToHideHints(0);
    }

    /**
     * The settings of PrefOptions and the stored per-difficulty game number and win streak.
     */
    private void loadSettings(MinesweeperModel model, Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        model.setSPerf(prefs);
        model.setDifficult(MinesweeperModel.integerParse(prefs.getString(BundleKeys.DifficultStr_Key, "1"), 1));
        model.setVibration(prefs.getBoolean(BundleKeys.Vibration_Key, true));
        model.setEnableHints(prefs.getBoolean(BundleKeys.EnableHints_Key, true));
        model.setWasRated(prefs.getBoolean(BundleKeys.WasRated_Key, false));
        model.setMineFlagSwitcher(prefs.getBoolean(BundleKeys.MineFlagSwitcher_Key, false));
        model.setStartedGames(prefs.getInt(BundleKeys.StartedGames_Stats_Key + model.getDifficult(), 0));
        model.setCurrentWinningSeries(prefs.getInt(BundleKeys.CurrentWinningSeries_Stats_Key + model.getDifficult(), 0));
        mCompatible.setNewSellSize(prefs.getFloat(BundleKeys.UsedCellSize_Key, mCompatible.defaultCellSize));
        model.initDefRazmer(activity);
    }
}
