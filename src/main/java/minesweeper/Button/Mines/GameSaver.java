/*
 * Writes the fields of a MinesweeperModel into any SharedPreferences as separate keys and reads
 * them back. The three grids are flattened row by row, so cell (i, j) sits at index i * columns +
 * j. saveGame, saveInstanceState and loadGame all rely on saveBoard and saveProgress; the bundle
 * path wraps those keys in an SQLiteSharedPreferences and keeps them as one string. loadBoard sets
 * up the model's grids before the activity's createBoardViews call, and it fills in the cells only
 * after that call.
 */
package minesweeper.Button.Mines;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import minesweeper.Button.Mines.db.SQLiteSharedPreferences;
import minesweeper.Button.Mines.db.SudokuDatabase;
import minesweeper.Button.Mines.db.SudokuGame;

/**
 * Saves and restores the game of BoardViewActivityDeprecated (MinesweeperModel) in preferences: the
 * default preferences for a single game, an SQLiteSharedPreferences stored in SudokuDatabase for a
 * daily game, and the same text in the bundle of a recreated activity. The grids are kept as
 * strings of '0' and '1', row by row.
 */
@Deprecated
public class GameSaver {

    /**
     * Bundle key for the serialized board-and-progress string; saveInstanceState writes it and
     * restoreInstanceState reads it.
     */
    private static final String SavedGame_Key = "savedGame";

    public GameSaver() {
    }

    /**
     * Board and progress, marked as a game to continue. A daily game's preferences are also
     * written to its row in SudokuDatabase.
     */
    public boolean saveGame(MinesweeperModel model, Activity activity, SharedPreferences prefs) {
        saveBoard(model, prefs);
        saveProgress(model, prefs);
        // The flag is committed only after the board and progress, and the method returns this
        // commit's result; the commit results inside saveBoard and saveProgress are not checked.
        boolean saved = prefs.edit().putBoolean(BundleKeys.GameSaved_Key, true).commit();
        // A single game kept in the default preferences ends here; only an SQLiteSharedPreferences
        // for a daily game with a positive id reaches the database.
        if (prefs instanceof SQLiteSharedPreferences && model.isDailyGame() && model.getDailyId() > 0) {
            String data = SQLiteSharedPreferences.getDBString((SQLiteSharedPreferences) prefs);
            // The preferences already hold the game at this point, but when serializing gives null
            // the database row is left as it was and false is returned.
            if (data == null) {
                return false;
            }
            SudokuDatabase database = new SudokuDatabase(activity);
            SudokuGame game = new SudokuGame();
            game.setGameType(SudokuGame.GameType.DAILY);
            game.setId(model.getDailyId());
            game.setData(data);
            database.updateMinesweeper(game);
            database.close();
        }
        return saved;
    }

    /**
     * The activity is cast, so passing any other Activity type throws ClassCastException.
     */
    public void loadGame(MinesweeperModel model, Activity activity, SharedPreferences prefs) {
        loadBoard(model, (BoardViewActivityDeprecated) activity, prefs);
    }

    /**
     * Sizes, mines, opened and flagged cells, counters and the end of the game.
     */
    public void saveBoard(MinesweeperModel model, SharedPreferences prefs) {
        BoardCell[][] cells = model.getBoardCells();
        int[][] mines = model.getMinesArray();
        // With no board yet nothing is written, so any board keys already in prefs stay as they
        // were.
        if (cells == null || mines == null) {
            return;
        }
        int rows = model.getMY();
        int columns = model.getMX();
        StringBuilder minesStr = new StringBuilder();
        StringBuilder openedStr = new StringBuilder();
        StringBuilder flagStr = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // Only the value 1 counts as a mine; any other value is stored as '0'. On a 2x3
                // board, cell (1, 2) goes to index 1 * 3 + 2 = 5.
                minesStr.append(mines[i][j] == 1 ? '1' : '0');
                openedStr.append(cells[i][j].isOpened() ? '1' : '0');
                flagStr.append(cells[i][j].isFlag() ? '1' : '0');
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Rows are stored as MY and columns as MX, the same order loadBoard reads them in.
        editor.putInt(BundleKeys.MY_Key, rows);
        editor.putInt(BundleKeys.MX_Key, columns);
        editor.putInt(BundleKeys.RazmerVisota_Key, model.getRazmerVisota());
        editor.putInt(BundleKeys.RazmerShirina_Key, model.getRazmerShirina());
        editor.putString(BundleKeys.MinesArray_Key, minesStr.toString());
        editor.putString(BundleKeys.ButtonArrayOpened_Key, openedStr.toString());
        editor.putString(BundleKeys.ButtonArrayFlag_Key, flagStr.toString());
        editor.putInt(BundleKeys.KolichestvoMin_Key, model.getKolichestvoMin());
        editor.putInt(BundleKeys.MinesLeft_Key, model.getMinesLeft());
        editor.putInt(BundleKeys.ClosedField_Key, model.getClosedField());
        editor.putBoolean(BundleKeys.GameOver_Key, model.isGameOver());
        editor.putBoolean(BundleKeys.GameWin_Key, model.isGameWin());
        editor.putInt(BundleKeys.Yboom_Key, model.getYboom());
        editor.putInt(BundleKeys.Xboom_Key, model.getXboom());
        editor.commit();
    }

    /**
     * Game time and idle time.
     */
    public void saveProgress(MinesweeperModel model, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(BundleKeys.TimerMS_Key, model.getTimerMS());
        editor.putLong(BundleKeys.UnactivTimer_Key, model.getUnactivTimer());
        editor.putLong(BundleKeys.OldUnactivTimer_Key, model.getOldUnactivTimer());
        editor.commit();
    }

    /**
     * The settings GameStarter reads back: flag mode, and the game number and win streak of the
     * current difficulty.
     */
    public void saveSettings(MinesweeperModel model, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(BundleKeys.MineFlagSwitcher_Key, model.isMineFlagSwitcher());
        editor.putInt(BundleKeys.StartedGames_Stats_Key + model.getDifficult(), model.getStartedGames());
        editor.putInt(BundleKeys.CurrentWinningSeries_Stats_Key + model.getDifficult(), model.getCurrentWinningSeries());
        editor.commit();
    }

    /**
     * Binds the views of a new activity to the model's board (or builds a board when the model has
     * none), redraws a lost board and the timer, and offers the rate dialog after a won game.
     */
    public void resumeGame(MinesweeperModel model, GameStarter starter, Activity activity, BoardViewActivityDeprecated bvad) {
        if (model.getBoardCells() == null) {
            starter.start(model, null, activity, bvad);
        } else if (model.getMChronometer() == null || model.getMChronometer().getContext() != activity) {
            bvad.refreshBoardViews();
        }
        bvad.resumeBoardState();
        bvad.applyImmersiveMode();
        // The dialog appears only for a won game that the stored preferences do not mark as rated.
        if (model.isGameWin() && !model.getSPref().getBoolean(BundleKeys.WasRated_Key, false)) {
            bvad.showRateDialog();
        }
    }

    public void saveInstanceState(Bundle outState, MinesweeperModel model) {
        // A new, empty instance, so the bundle string holds only board and progress keys, without
        // GameSaved_Key or settings.
        SQLiteSharedPreferences prefs = new SQLiteSharedPreferences();
        saveBoard(model, prefs);
        saveProgress(model, prefs);
        outState.putString(SavedGame_Key, SQLiteSharedPreferences.getDBString(prefs));
    }

    public void restoreInstanceState(Bundle savedInstanceState, MinesweeperModel model, GameStarter starter, Activity activity, BoardViewActivityDeprecated bvad) {
        SQLiteSharedPreferences prefs = SQLiteSharedPreferences.fromDBString(savedInstanceState.getString(SavedGame_Key));
        // A bundle without the mines key, for example after saveBoard returned early, leaves the
        // model untouched.
        if (prefs != null && prefs.contains(BundleKeys.MinesArray_Key)) {
            loadBoard(model, bvad, prefs);
        }
    }

    /**
     * Rebuilds the grids from the saved strings, lets the activity build the cells and views, then
     * sets each cell opened (showing its count) or flagged.
     */
    private void loadBoard(MinesweeperModel model, BoardViewActivityDeprecated bvad, SharedPreferences prefs) {
        if (prefs == null) {
            return;
        }
        int rows = prefs.getInt(BundleKeys.MY_Key, 0);
        int columns = prefs.getInt(BundleKeys.MX_Key, 0);
        String minesStr = prefs.getString(BundleKeys.MinesArray_Key, "");
        String openedStr = prefs.getString(BundleKeys.ButtonArrayOpened_Key, "");
        String flagStr = prefs.getString(BundleKeys.ButtonArrayFlag_Key, "");
        // The mines string is read with no length check, so it must hold at least rows * columns
        // characters. The opened and flag strings are length-checked below, and missing characters
        // there count as closed and unflagged.
        int[][] mines = new int[rows][columns];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                mines[i][j] = minesStr.charAt(i * columns + j) == '1' ? 1 : 0;
            }
        }
        model.setMY(rows);
        model.setMX(columns);
        // Older saves without these keys fall back to the stored row and column counts.
        model.setRazmerVisota(prefs.getInt(BundleKeys.RazmerVisota_Key, rows));
        model.setRazmerShirina(prefs.getInt(BundleKeys.RazmerShirina_Key, columns));
        model.setMinesArray(mines);
        model.setBoardCells(new BoardCell[rows][columns]);
        // These defaults call getMinesCount after the new mines grid has been set. A 9x9 board
        // with 10 mines and no ClosedField_Key gives 81 - 10 = 71.
        model.setKolichestvoMin(prefs.getInt(BundleKeys.KolichestvoMin_Key, model.getMinesCount()));
        model.setMinesLeft(prefs.getInt(BundleKeys.MinesLeft_Key, model.getMinesCount()));
        model.setClosedField(prefs.getInt(BundleKeys.ClosedField_Key, rows * columns - model.getMinesCount()));
        model.setGameOver(prefs.getBoolean(BundleKeys.GameOver_Key, false));
        model.setGameWin(prefs.getBoolean(BundleKeys.GameWin_Key, false));
        model.setYboom(prefs.getInt(BundleKeys.Yboom_Key, 0));
        model.setXboom(prefs.getInt(BundleKeys.Xboom_Key, 0));
        model.setTimerMS(prefs.getLong(BundleKeys.TimerMS_Key, 0));
        model.setUnactivTimer(prefs.getLong(BundleKeys.UnactivTimer_Key, 0));
        model.setOldUnactivTimer(prefs.getLong(BundleKeys.OldUnactivTimer_Key, 0));
        // The hint timer is not saved and always restarts at 0.
        model.setTimerToHideHints(0);

        bvad.createBoardViews();

        // The cells are fetched after createBoardViews, and the loop expects every entry of the
        // new array to be filled by then.
        BoardCell[][] cells = model.getBoardCells();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                BoardCell cell = cells[i][j];
                cell.setOpened(openedStr.length() > i * columns + j && openedStr.charAt(i * columns + j) == '1');
                cell.setFlag(flagStr.length() > i * columns + j && flagStr.charAt(i * columns + j) == '1');
                // A cell marked both flagged and opened is shown as a flag.
                if (cell.isFlag()) {
                    cell.setGraphicNumber(BoardCellDrawable.Images.Flag.ordinal());
                } else if (cell.isOpened()) {
                    int value = model.getNumberMines(i, j);
                    // A count of 10 is shown with the GMine image; any other count is used
                    // directly as the graphic number.
                    cell.setGraphicNumber(value == 10 ? BoardCellDrawable.Images.GMine.ordinal() : value);
                } else {
                    cell.setGraphicNumber(BoardCellDrawable.Images.Button.ordinal());
                }
            }
        }
        // Clearing this flag makes the controller record every cell rect again on the next draw of
        // the rebuilt board.
        model.setBoardCellsRectDone(false);
        bvad.resumeBoardState();
    }
}
