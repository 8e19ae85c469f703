package minesweeper.Button.Mines.tutorial;

import Dalmelix.Button.Mines.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import minesweeper.Button.Mines.structure.BoardView;
import minesweeper.Button.Mines.structure.MinesweeperPlay;
import minesweeper.Button.Mines.structure.Model;
import minesweeper.Button.Mines.structure.PlayActivity;
import minesweeper.Button.Mines.structure.PreferenceKeys;
import minesweeper.Button.Mines.structure.Storage;

/**
 * A tutorial level: the classic game on the level's board, with a text above the board, preset
 * cells on the first levels and the level progress. A level is saved under its own gameplay, so
 * the classic saved game stays untouched.
 */
public class TutorialPlay extends MinesweeperPlay {
    /**
     * Five levels for each board of PlayActivity.buildGame: 3x3, 5x5, 10x10 easy, 10x10 medium
     * and 20x20.
     */
    public static final int LEVEL_COUNT = 25;

    /**
     * Preset cells: a closed safe cell, an opened cell, a mine. A 3x3 board always has one mine.
     */
    private static final int C = 0;
    private static final int O = 1;
    private static final int M = 2;

    private static final int[][][] PRESET_FIELDS = {
            // level 1: the empty cells are open, so the cells touching them are safe
            {{M, C, O}, {C, C, O}, {O, O, O}},
            // level 2: all safe cells are open and every 1 touches the middle cell
            {{O, O, O}, {O, M, O}, {O, O, O}},
            // level 3: one safe cell is left, then the last closed cell is the mine
            {{O, O, M}, {O, O, C}, {O, O, O}},
    };

    /**
     * The rating is asked at most once per start of the app from a tutorial level.
     */
    private static boolean tutorialRateAsked;

    public TutorialPlay(PlayActivity playActivity, Model m, BoardView boardView) {
        super(playActivity, m, boardView);
    }

    public static void resetTutorialRate() {
        tutorialRateAsked = false;
    }

    @Override
    public String getTutorialText(int stage, Context context) {
        int id;
        switch (stage) {
            case 1: id = R.string.tutorialText1; break;
            case 2: id = R.string.tutorialText2; break;
            case 3: id = R.string.tutorialText3; break;
            case 4: id = R.string.tutorialText4; break;
            case 5: id = R.string.tutorialText5; break;
            case 6: id = R.string.tutorialText6; break;
            case 11: id = R.string.tutorialText11; break;
            case 16: id = R.string.tutorialText16; break;
            case 21: id = R.string.tutorialText21; break;
            default: return null;
        }
        return context.getString(id);
    }

    @Override
    public int[][] getTutorialPresetField(int stage) {
        if (stage < 1 || stage > PRESET_FIELDS.length) return null;
        return PRESET_FIELDS[stage - 1];
    }

    /**
     * Replaces the random mines of a new game by the preset, opens its open cells and counts the
     * mines and closed cells again.
     */
    @Override
    public void formTutorialPresetField(Model model, int[][] presetField) {
        if (presetField == null) return;
        int height = model.getFieldHeight();
        int width = model.getFieldWidth();
        if (presetField.length != height || presetField[0].length != width) return;

        int mines = 0;
        int opened = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                Model.Cell cell = model.getFieldCell(i, j);
                cell.setFlagged(false);
                cell.setMine(presetField[i][j] == M);
                cell.setOpened(presetField[i][j] == O);
                if (presetField[i][j] == M) mines++;
                if (presetField[i][j] == O) opened++;
            }
        }
        model.clearMinesAround();
        model.setMinesAround();
        model.setMinesLeft(mines);
        model.setClosedField(width * height - mines - opened);
    }

    @Override
    public Drawable getTutorialCornerImage(int stage, Context context) {
        // The flag lesson shows the flag next to its text.
        if (stage == 2) return context.getDrawable(R.drawable.flag);
        return null;
    }

    /**
     * The smiley restarts the level with a new board.
     */
    @Override
    protected void startNewGame() {
        SharedPreferences prefs = playActivity.getDefaultSharedPreferences();
        if (prefs.getBoolean(PreferenceKeys.GAME_SAVED_KEY + Model.Gameplay.MINESWEEPER_TUTORIAL, false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PreferenceKeys.GAME_SAVED_KEY + Model.Gameplay.MINESWEEPER_TUTORIAL, false);
            editor.apply();
        }

        playActivity.buildGame(Model.Gameplay.MINESWEEPER_TUTORIAL, model.getBoardType(), false, true);

        resetInactive();
    }

    @Override
    protected void saveGame() {
        SharedPreferences prefs = playActivity.getDefaultSharedPreferences();

        Storage storage = new Storage(Model.Gameplay.MINESWEEPER_TUTORIAL);
        storage.save(prefs, model, playActivity.getLevelNumber());
    }

    /**
     * Stores the completed level and offers the next one.
     */
    @Override
    protected void doWin() {
        model.setGameOver(true);
        model.setGameWin(true);

        final int level = playActivity.getLevelNumber();
        SharedPreferences prefs = playActivity.getDefaultSharedPreferences();
        int completed = Math.max(prefs.getInt(PreferenceKeys.TUTORIAL_LEVEL_COMPLETED_KEY, 0), level);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PreferenceKeys.TUTORIAL_LEVEL_COMPLETED_KEY, completed);
        editor.apply();
        playActivity.setLevelCompletedNumber(completed);

        AlertDialog.Builder builder = new AlertDialog.Builder(playActivity, R.style.AlertDialogCustom);
        builder.setCancelable(false);
        if (level < LEVEL_COUNT) {
            builder.setMessage(playActivity.getString(R.string.tutorialLevelDone, level));
            builder.setPositiveButton(playActivity.getString(R.string.tutorialNextLevel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startLevel(playActivity, level + 1, playActivity.getLevelCompletedNumber());
                    playActivity.finish();
                }
            });
        } else {
            builder.setMessage(R.string.tutorialAllDone);
        }
        builder.setNegativeButton(playActivity.getString(R.string.tutorialLevels), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playActivity.finish();
            }
        });
        builder.show();

        // After the last level of each board the player is asked to rate the app, once per start.
        if (level % 5 == 0 && !tutorialRateAsked) {
            tutorialRateAsked = true;
            askRate();
        }
    }

    /**
     * Opens a level in a new game screen. The shared model is reset first, or the screen would
     * keep the board of the game played before.
     */
    public static void startLevel(Context context, int level, int completedLevel) {
        Model.getInstance().reset();
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra(PlayActivity.EXTRA_GAMEPLAY, Model.Gameplay.MINESWEEPER_TUTORIAL.ordinal());
        intent.putExtra(PlayActivity.EXTRA_GAME_TYPE, Model.GameType.TUTORIAL.ordinal());
        intent.putExtra(PlayActivity.EXTRA_LEVEL_NUMBER, level);
        intent.putExtra(PlayActivity.EXTRA_LEVEL_COMPLETED_NUMBER, completedLevel);
        context.startActivity(intent);
    }
}
