/*
 * Sets up a game on the shared Model singleton and wires it to the play activity and the board
 * view. build either starts a new game or resumes the current one. A new game resets the model,
 * takes its difficulty from preferences, sizes the field from the board type and then places
 * mines. In both cases a non-square field is then turned to match the screen orientation. The
 * gameplay controller is chosen by the gameplay mode, and model, controller and pixel-flag setting
 * go to the view before it is initialised and given listeners, with the model marked ready last.
 */
package minesweeper.Button.Mines.structure;

import android.content.SharedPreferences;
import android.util.Log;

import minesweeper.Button.Mines.RemoteConfig;
import minesweeper.Button.Mines.mCompatible;
import minesweeper.Button.Mines.tutorial.TutorialPlay;

public class Builder {
    private final BoardView boardView;
    private final PlayActivity playActivity;

    /**
     * Board type, game type and gameplay mode are fixed at construction, so every build call
     * reuses the same choices.
     */
    private final Model.BoardType boardType;
    private final Model.GameType gameType;
    private final Model.Gameplay gameMode;

    public Builder( PlayActivity _playActivity, BoardView _boardView, Model.BoardType _type, Model.Gameplay _gameplay, Model.GameType _gt) {
        playActivity = _playActivity;
        boardType = _type;
        gameType = _gt;
        boardView = _boardView;
        gameMode = _gameplay;
    }

    /**
     * With newGame true the current board is discarded; with false the existing board and mines
     * are kept and only the controller and view are rebuilt around them.
     */
    public void build(boolean newGame) {
        Model ms = Model.getInstance();

        if (newGame) {
            ms.reset();
            String difficultStr = playActivity.getDefaultSharedPreferences().getString("difficultStr","1");
            // The stored difficulty is a string preference, read with "1" as its default and
            // parsed with 1 passed as the fallback.
            int difficult = Model.integerParse(difficultStr,1);
            // Detonation mode inverts the scale, so a stored 1 becomes 3 and a stored 3 becomes 1.
            ms.setDifficulty(gameMode == Model.Gameplay.DETONATION ? 4 - difficult : difficult);
            // The field is created before mines are placed; several preset board types also set
            // the difficulty inside createField, replacing the value just set, including the
            // detonation inversion.
            createField(ms,boardType);
            ms.createMines();
        }
        else {
            // A resumed board is marked not ready while it is rebuilt, and hint mines left from
            // before are cleared.
            ms.setReady(false);
            ms.unsetHintsMines();
        }

        // Square fields are never turned; otherwise in portrait (rotation 0) a field wider than
        // tall is transposed with -1, and in landscape one taller than wide is transposed with 1.
        if (ms.getFieldWidth() != ms.getFieldHeight())
        {
            int viewOrientation = PlayActivity.getConfigurationRotation(playActivity);

            //Portrait
            if (viewOrientation == 0 ) {
                if (ms.getFieldWidth() > ms.getFieldHeight()) {
                    ms.transposeField(-1);
                }
            } else {  //landscape

                if (ms.getFieldWidth() < ms.getFieldHeight()) {
                    ms.transposeField(1);
                }
            }
        }

        playActivity.setMinesweeperModel(ms);

        // setGameplay stores the new controller on the activity, which is read back on the next
        // line.
        setGameplay(ms, gameMode, gameType);

        Gameplay gameplay = playActivity.getGameplay();

        // Only tutorial games hand the controller to the board view directly; every game type gets
        // the activity as its controller below.
        if (gameplay.getGameType() == Model.GameType.TUTORIAL) boardView.setGameplay(gameplay);


        boardView.setMinesweeperController(playActivity);
        boardView.setMinesweeperModel(ms);

        boolean pixelFlag = playActivity.isPixelFlag();
        boardView.setPixelFlag(pixelFlag);

        // init runs only after model, controller and pixel flag are in place, and receives newGame
        // unchanged.
        boardView.init(newGame);


        boardView.setOnTouchListener(boardView.getTouchListener());
        boardView.setOnClickListener(boardView.getClickListener());
        boardView.setOnLongClickListener(boardView.getLongClickListener());
        // Ready is set only after the view is initialised and its listeners are attached.
        ms.setReady(true);
    }

    /**
     * Builds the controller class matching the gameplay mode, gives it the game type and stores it
     * on the activity; a mode with no case here leaves the activity's controller untouched.
     */
    private void setGameplay(Model _ms, Model.Gameplay _gameplay, Model.GameType _gameType) {

        Gameplay controls;

        switch (_gameplay) {

            case MINESWEEPER:
                controls= new MinesweeperPlay(playActivity, _ms, boardView);
                controls.setGameType(_gameType);
                playActivity.setGameplay(controls);
                break;
            case MINESWEEPER_TUTORIAL: {
               Gameplay gameplay = new TutorialPlay(playActivity, _ms, boardView);
                gameplay.setGameType(_gameType);
                playActivity.setGameplay(gameplay);
            }
                break;
            case DETONATION:
                controls = new DetonationPlay(playActivity, _ms, boardView);
                controls.setGameType(_gameType);
                playActivity.setGameplay(controls);
                break;
        }

    }

    /**
     * Preset board types get fixed dimensions recorded with setFixedBoardSize, and the 3x3, 5x5,
     * 10x10 and 20x20 presets also force difficulty 1 or 2.
     */
    private void createField(Model _ms, Model.BoardType boardType) {

        Log.d("MyLogs", "builder create field boardType : " + boardType);
        switch (boardType) {
            case easy_9_9:
                _ms.createField(9,9,boardType);
                _ms.setFixedBoardSize(9,9);
                break;
            case medium_16_16:
                _ms.createField(16,16,boardType);
                _ms.setFixedBoardSize(16,16);
                break;
            case expert_16_30:
                _ms.createField(16,30,boardType);
                _ms.setFixedBoardSize(16,30);
                break;
            case board_3_3:
                _ms.setDifficulty(1);
                _ms.createField(3,3,boardType);
                _ms.setFixedBoardSize(3,3);
                break;
            case board_easy_5_5:
                _ms.setDifficulty(1);
                _ms.createField(5,5,boardType);
                _ms.setFixedBoardSize(5,5);
                break;
            case board_easy_10_10:
                _ms.setDifficulty(1);
                _ms.createField(10,10,boardType);
                _ms.setFixedBoardSize(10,10);
                break;
            case board_medium_10_10:
                _ms.setDifficulty(2);
                _ms.createField(10,10,boardType);
                _ms.setFixedBoardSize(10,10);
                break;
            case board_medium_20_20:
                _ms.setDifficulty(2);
                _ms.createField(20,20,boardType);
                _ms.setFixedBoardSize(20,20);
                break;
            // Any other board type sizes the field through mCompatible; the model then keeps a
            // cell size instead of a fixed board size.
            default:
                SharedPreferences pref = playActivity.getDefaultSharedPreferences();

                mCompatible.defaultCellSize = (float)RemoteConfig.getDefaultCellSize();
                // A stored usedCellSize preference wins over the remote default; the chained
                // assignment puts the value both in mCompatible and in the local.
                float usedCellSize = mCompatible.usedCellSize = pref.getFloat("usedCellSize", mCompatible.defaultCellSize);
                // generateDefaultRazmer is given the activity, and the defRazmerShirina and
                // defRazmerVisota it leaves are used as the field dimensions.
                mCompatible.generateDefaultRazmer(playActivity);
                _ms.createField(mCompatible.defRazmerShirina, mCompatible.defRazmerVisota,boardType);
                _ms.setUsedCellSize(usedCellSize);
                break;
        }
    }


}
