/*
 * Runs the minesweeper play screen. onCreate reads the gameplay mode, game type and level numbers
 * from the launching intent, then finds the counter images and buttons. It then calls buildGame,
 * which can restore a saved Model from preferences or from a daily-challenge database record
 * before handing the board to Builder. buildGame reads minesweeperModel and this.gameplay right
 * after Builder.build, so it relies on both being set by that call. Button clicks, board touches,
 * chronometer ticks, lifecycle events and rewarded-ad completion are forwarded to the current
 * Gameplay, and each is skipped while it is null. The class also draws the mine counter and clock
 * as digit images and holds small pieces of UI state that the gameplay reads and writes.
 */
package minesweeper.Button.Mines.structure;

import Dalmelix.Button.Mines.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import minesweeper.Button.Mines.ActivityExtendedTimer;
import minesweeper.Button.Mines.AdManagerMax;
import minesweeper.Button.Mines.MinesweeperPreferenceManager;
import minesweeper.Button.Mines.NotificationImagePublisher;
import minesweeper.Button.Mines.RemoteConfig;
import minesweeper.Button.Mines.db.SQLiteSharedPreferences;
import minesweeper.Button.Mines.db.SudokuDatabase;
import minesweeper.Button.Mines.db.SudokuGame;

public class PlayActivity extends ActivityExtendedTimer implements Chronometer.OnChronometerTickListener {
    /**
     * Set to true in onCreate; nothing in this class sets it back to false.
     */
    public static boolean isAppRunning;

    /**
     * Static, so the flag outlives a single activity instance and lasts for the whole process.
     */
    private static boolean askRateThisSession;
    /**
     * Holds the most recently created instance so that the static getRotation can reach a Context;
     * onDestroy clears it only while it still points at the instance being destroyed.
     */
    private static Context rotationContext;

    private Button BtnBegin;
    private Button BtnSetup;
    private Button BtnMineFlag;
    private ImageView MinesDisplay1;
    private ImageView MinesDisplay2;
    private ImageView MinesDisplay3;
    private ImageView TimeDisplayS1;
    private ImageView TimeDisplayS2;
    private ImageView TimeDisplayM1;
    private ImageView TimeDisplayM2;
    private BoardView boardView;

    private Model minesweeperModel;

    private Gameplay gameplay;
    /**
     * Records only the smile or sorrow face; the confused face and arbitrary backgrounds leave it
     * unchanged.
     */
    private int btnBeginResourceId;

    /**
     * EXTRA_GAMEPLAY and EXTRA_GAME_TYPE carry enum ordinals, which are decoded with
     * values()[ordinal].
     */
    public static String EXTRA_GAMEPLAY = "GAMEPLAY";
    public static String EXTRA_GAME_TYPE = "GAMETYPE";
    public static String EXTRA_LEVEL_NUMBER = "LEVELNUMBER";
    public static String EXTRA_LEVEL_COMPLETED_NUMBER = "LEVELCMPNUMBER";

    /**
     * Cleared on every buildGame so that cell rectangles are worked out again for the new board.
     */
    private boolean boardCellsRectDone;
    private Chronometer chronometer;
    private boolean vibration;
    private boolean hideTitleBar;
    private long inactiveTimer;

    private SharedPreferences sPref;

    private boolean showHintButton;

    /**
     * Tone generator on the music stream at volume 100, created together with the activity and
     * freed by releaseSounds.
     */
    final ToneGenerator longClickSound = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    /**
     * True when the activity is recreated from saved state, so the first-start item is offered
     * only on a fresh launch.
     */
    private boolean firstStartDone;///started at first time
    private boolean showFirstStartItem;

    private int levelNumber;
    private int levelCompletedNumber;

    /**
     * Replaced by initGameType in onCreate before any code reads it.
     */
    private Model.GameType gameType = Model.GameType.SINGLE;
    /**
     * Daily challenge id and board size come from the intent and are 0 when the extras are absent.
     */
    private long dailyId;
    private int dailyBoardWidth;
    private int dailyBoardHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole time this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestFeature has to run before setContentView; calling it afterwards throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        isAppRunning = true;
        rotationContext = this;

        // A non-null bundle means this is a recreation, for example after a rotation.
        firstStartDone = savedInstanceState != null;

        // Must run before the Setup visibility check and the tutorial restore rule below, because
        // both depend on gameType.
        initGameType();

        Intent intent = getIntent();
        Model.Gameplay gameplay = Model.Gameplay.values()[intent.getIntExtra(EXTRA_GAMEPLAY, Model.Gameplay.MINESWEEPER.ordinal())];

        // With false, the defaults from prefoptions are written only if they have never been
        // applied before.
        PreferenceManager.setDefaultValues(this, R.xml.prefoptions, false);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_play);

        MinesDisplay1 = findViewById(R.id.MinesDysplay1);
        MinesDisplay2 = findViewById(R.id.MinesDysplay2);
        MinesDisplay3 = findViewById(R.id.MinesDysplay3);

        TimeDisplayS1 = findViewById(R.id.TimeDysplayS1);
        TimeDisplayS2 = findViewById(R.id.TimeDysplayS2);
        TimeDisplayM1 = findViewById(R.id.TimeDysplayM1);
        TimeDisplayM2 = findViewById(R.id.TimeDysplayM2);

        BtnBegin = findViewById(R.id.buttonBegin);
        BtnBegin.setOnClickListener(onClickBtnBegin);
        BtnBegin.setOnTouchListener(onTouchBtnBegin);
        setBtnBeginSmile();
        BtnSetup = findViewById(R.id.ButtonSetup);
        BtnSetup.setOnClickListener(onClickBtnSettings);
        BtnMineFlag = findViewById(R.id.ButtonMineFlag);
        BtnMineFlag.setOnClickListener(onClickBtnFlag);

        if (gameType == Model.GameType.DAILY || gameType == Model.GameType.TUTORIAL) {
            BtnSetup.setVisibility(View.INVISIBLE);
        } else {
            BtnSetup.setVisibility(View.VISIBLE);
        }

        // Detonation hides the flag toggle as well, and overrides the Setup visibility chosen
        // above.
        if (gameplay == Model.Gameplay.DETONATION) {
            BtnSetup.setVisibility(View.INVISIBLE);
            BtnMineFlag.setVisibility(View.INVISIBLE);
        }

        int levelNumber = intent.getIntExtra(EXTRA_LEVEL_NUMBER, 1);
        setLevelNumber(levelNumber);

        int levelCompletedNumber = intent.getIntExtra(EXTRA_LEVEL_COMPLETED_NUMBER, 0);
        setLevelCompletedNumber(levelCompletedNumber);

        // A tutorial restores its save only when the Model singleton has no running game, the
        // level is above 5, and the level directly follows the last completed one. For example, 7
        // completed and level 8 restores, while level 6 or level 9 starts fresh.
        boolean restore = true;
        if (this.gameType == Model.GameType.TUTORIAL) {
            if (Model.getInstance().isGameStarted() || levelNumber <= 5 || levelNumber != levelCompletedNumber + 1) {
                restore = false;///Do not restore the saved game
            }
        }

        boardView = findViewById(R.id.minesweeper_board);
        // The chronometer exists only when the layout has a board. It is added at size 0x0 and is
        // used just for its tick callbacks.
        if (boardView != null) {
            buildGame(gameplay, restore, levelNumber);
            chronometer = new Chronometer(this);
            RelativeLayout myRelativeLayout = findViewById(R.id.myRelativeLayout);
            myRelativeLayout.addView(chronometer, new RelativeLayout.LayoutParams(0, 0));
            chronometer.setOnChronometerTickListener(this);
        }

        createFireBaseUnit();
        createAdUnit();
    }

    View.OnClickListener onClickBtnBegin = new View.OnClickListener() {
        public void onClick(View v) {
            if (gameplay == null) return;
            gameplay.onClickBtnBegin(v);
        }
    };

    View.OnTouchListener onTouchBtnBegin = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (gameplay == null) return false;
            return gameplay.onTouchBtnBegin(v, event);
        }
    };

    View.OnClickListener onClickBtnSettings = new View.OnClickListener() {
        public void onClick(View v) {
            if (gameplay == null) return;
            gameplay.onClickBtnSettings(v);
        }
    };

    View.OnClickListener onClickBtnFlag = new View.OnClickListener() {
        public void onClick(View v) {
            if (gameplay == null) return;
            gameplay.onClickBtnFlag(v);
        }
    };

    /**
     * Picks the board type for the gameplay mode and passes it on. For the tutorial, levels 1–5
     * use 3x3, 6–10 easy 5x5, 11–15 easy 10x10, 16–20 medium 10x10 and higher levels medium 20x20,
     * so level 12 gets board_easy_10_10. Any other mode keeps standard.
     */
    public void buildGame(Model.Gameplay gameplay, boolean restore, int levelNumber) {
        Model.BoardType boardType = Model.BoardType.standard;

        switch (gameplay) {
            case MINESWEEPER:
                boardType = MinesweeperPreferenceManager.getModelGameBoardType(this);
                break;
            case DETONATION:
                boardType = DetonationPlay.BOARD;
                break;
            case MINESWEEPER_TUTORIAL:
                if (levelNumber <= 5)
                    boardType = Model.BoardType.board_3_3;
                else if (levelNumber <= 10)
                    boardType = Model.BoardType.board_easy_5_5;
                else if (levelNumber <= 15)
                    boardType = Model.BoardType.board_easy_10_10;
                else if (levelNumber <= 20)
                    boardType = Model.BoardType.board_medium_10_10;
                else
                    boardType = Model.BoardType.board_medium_20_20;
                break;
        }
        buildGame(gameplay, boardType, restore);
    }

    public void buildGame(Model.Gameplay gameplay, Model.BoardType boardType) {
        buildGame(gameplay, boardType, false);
    }

    public void buildGame(Model.Gameplay gameplay, Model.BoardType boardType, boolean restore) {
        buildGame(gameplay, boardType, restore, false);
    }

    /**
     * Decides between restoring a saved game and starting a new one, builds the board, then syncs
     * the face, flag toggle, mine counter and clock with the model. forceNewGame matters only for
     * tutorials that have no save.
     */
    public void buildGame(Model.Gameplay gameplay, Model.BoardType boardType, boolean restore, boolean forceNewGame) {
        boolean gameSaved = false;
        boolean newGame = true;

        if (restore) {
            // Non-daily games read the default preferences. Daily games swap these for preferences
            // parsed from the stored daily record, or null when there is no record or its data is
            // empty, which leads to a new game.
            SharedPreferences sharedPref = getDefaultSharedPreferences();
            if (gameType == Model.GameType.DAILY) {
                // The remote-config switch selects the standard board; otherwise the board is
                // fixed from the width and height in the intent.
                if (RemoteConfig.getRCDailyFullSize()) {
                    boardType = Model.BoardType.standard;
                } else {
                    boardType = Model.getFixedBoardType(dailyBoardWidth, dailyBoardHeight);
                }

                SudokuDatabase db = new SudokuDatabase(this);
                SudokuGame sudokuGame = db.getMinesweeperGame(dailyId, SudokuGame.GameType.DAILY);
                db.close();
                if (sudokuGame != null) {
                    String data = sudokuGame.getData();
                    if (data != null && data.length() > 0) {
                        sharedPref = SQLiteSharedPreferences.fromDBString(data);
                    } else {
                        sharedPref = null;
                    }
                } else {
                    sharedPref = null;
                }
            }

            // The saved flag's key has the gameplay's string form appended, so each gameplay mode
            // keeps its own save slot.
            if (sharedPref != null && sharedPref.getBoolean(PreferenceKeys.GAME_SAVED_KEY + gameplay, false)) {
                Storage storage = new Storage(gameplay);
                // Tutorial saves are loaded per level number.
                Model model = gameType == Model.GameType.TUTORIAL ? storage.load(sharedPref, getLevelNumber()) : storage.load(sharedPref);
                if (model != null) {
                    Model.restoreInstance(model);
                    gameSaved = true;
                    newGame = false;
                    // A restored game keeps its own board type, replacing the one passed in.
                    boardType = model.getBoardType();
                } else {
                    newGame = true;//Model was not built
                }
            } else {
                newGame = true;//Model was not built
            }
        }

        // A tutorial without a save keeps a game that is already running in the Model singleton,
        // unless forceNewGame demands a fresh one.
        if (gameType == Model.GameType.TUTORIAL && !gameSaved) {
            if (forceNewGame) {
                newGame = true;//create a new game only
            } else {
                newGame = !Model.getInstance().isGameStarted();//keep a started game
            }
        }

        new Builder(this, boardView, boardType, gameplay, gameType).build(newGame);
        setBoardCellsRectDone(false);

        // The sorrow face appears only for a restored game that is over and was not won; new,
        // running and won games show the smile.
        if (newGame || !minesweeperModel.isGameOver() || minesweeperModel.isGameWin())
            setBtnBeginSmile();
        else
            setBtnBeginSorrow();

        setBtnMineFlag(minesweeperModel.isMineFlagSwitcher());
        showMine(minesweeperModel.getMinesLeft());
        // The model keeps time in seconds, while showTime expects milliseconds.
        showTime(minesweeperModel.getTime() * 1000L);
        setInactiveTimer(0);

        // In detonation the clock shows the closed-field count instead of elapsed time. New games
        // start it at 10, which displays as 00:10.
        if (gameplay == Model.Gameplay.DETONATION) {
            if (newGame)
                minesweeperModel.setClosedField(10);
            showTime((minesweeperModel.getClosedField()) * 1000);
        }

        // Only the first build of a fresh activity can show the first-start item, and only if that
        // build produced a new game.
        if (!firstStartDone) {
            firstStartDone = true;
            showFirstStartItem = newGame;
        } else {
            showFirstStartItem = false;
        }
        // The gameplay is notified only for new games, not for restored ones.
        if (newGame) {
            this.gameplay.onNewGameReady();
        }
    }

    public void onMinesweeperBoardTouch(int x, int y, int action) {
        if (this.gameplay == null) return;
        this.gameplay.onMinesweeperBoardTouch(x, y, action);
    }

    public void onMinesweeperBoardClick(int x, int y) {
        if (this.gameplay == null) return;
        this.gameplay.onMinesweeperBoardClick(x, y);
    }

    public void onMinesweeperBoardLongClick(int x, int y) {
        if (this.gameplay == null) return;
        this.gameplay.onMinesweeperBoardLongClick(x, y);
    }

    public void onChronometerTick(Chronometer cArg) {
        if (this.gameplay == null) return;
        this.gameplay.onChronometerTick();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The ad manager resumes first, then the gameplay.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdManagerMax.getInstance(this).onResume();

        if (this.gameplay != null) {
            this.gameplay.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManagerMax.getInstance(this).onPause();

        if (this.gameplay != null) {
            this.gameplay.onPause();
        }
    }

    /**
     * On each stop, notifications are rescheduled from the remote-config string when the user has
     * them enabled, and stopped otherwise. An empty string skips both actions.
     */
    @Override
    protected void onStop() {
        super.onStop();
        String notifyStr = RemoteConfig.getRCNofifyString();
        Log.d("MyLogs", "notifyStr=" + notifyStr);
        if (MinesweeperPreferenceManager.isNotificationsEnabled(this)) {
            if (notifyStr.length() > 0) {
                NotificationImagePublisher.resetNotificationsByString(this, notifyStr);
            }
        } else {
            if (notifyStr.length() > 0) {
                NotificationImagePublisher.stopNotifications(this, notifyStr);
            }
        }

        if (this.gameplay != null) {
            this.gameplay.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManagerMax.getInstance(this).onDestroy();

        if (this.gameplay != null) {
            this.gameplay.onDestroy();
        }
        // Drops the cached preferences; getDefaultSharedPreferences would load them again if it
        // were called.
        sPref = null;
        // A newer PlayActivity may already have taken the field.
        if (rotationContext == this) rotationContext = null;
    }

    /**
     * With a gameplay present, the system back action runs only when the gameplay returns true.
     */
    @Override
    public void onBackPressed() {
        if (gameplay != null) {
            if (gameplay.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A daily game needs the daily flag together with a positive id, width and height. If any is
     * missing, the EXTRA_GAME_TYPE value is used, and NONE becomes SINGLE. For example, daily true
     * with width 0 falls through to the intent's game type.
     */
    private void initGameType() {
        Intent intent = getIntent();
        boolean daily = intent.getBooleanExtra("daily_challenge_game", false);
        Model.GameType gameType = Model.GameType.values()[intent.getIntExtra(EXTRA_GAME_TYPE, Model.GameType.NONE.ordinal())];
        dailyId = intent.getLongExtra("daily_challenge_game_id", 0);
        dailyBoardWidth = intent.getIntExtra("daily_board_width", 0);
        dailyBoardHeight = intent.getIntExtra("daily_board_height", 0);
        if (daily && dailyId > 0 && dailyBoardWidth > 0 && dailyBoardHeight > 0) {
            gameType = Model.GameType.DAILY;
        } else if (gameType == Model.GameType.NONE) {
            gameType = Model.GameType.SINGLE;
        }

        this.gameType = gameType;
    }

    public long getDailyId() {
        return dailyId;
    }

    /**
     * Loads the preferences once and caches them until onDestroy.
     */
    public SharedPreferences getDefaultSharedPreferences() {
        if (sPref == null)
            sPref = PreferenceManager.getDefaultSharedPreferences(this);
        return sPref;
    }

    /**
     * Does nothing when no board, and so no chronometer, was created.
     */
    public void startChronometer() {
        if (chronometer == null) return;
        chronometer.start();
    }

    public void stopChronometer() {
        if (chronometer == null) return;
        chronometer.stop();
    }

    public void playBeepSound() {
        if (MinesweeperPreferenceManager.isBeepEnable(this)) {
            if (longClickSound != null) {
                // Plays the pip tone for 150 ms, only when beeps are enabled in preferences.
                longClickSound.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
            }
        }
    }

    /**
     * Frees the tone generator's native resources.
     */
    public void releaseSounds() {
        if (longClickSound == null) return;
        longClickSound.release();
    }

    /**
     * A 50 ms buzz, only when vibration is switched on. API 26 and later use VibrationEffect;
     * older versions use the millisecond overload.
     */
    public void vibrate() {
        if (vibration) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(50);
            }
        }
    }

    public void setVibration(boolean value) {
        vibration = value;
    }

    public void setHideTitleBar(boolean value) {
        this.hideTitleBar = value;
    }

    public void resetHighlightBoardCell() {
        if (gameplay == null) return;
        gameplay.resetHighlightBoardCell();
    }

    /**
     * getInstance is called only for its side effect of creating the ad manager for this activity.
     */
    public void createAdUnit() {
        AdManagerMax.getInstance(this);
    }

    /**
     * Records a retention event through the preference manager.
     */
    public void createFireBaseUnit() {
        MinesweeperPreferenceManager.trackRetention(this);
    }

    public void tryToLoadAd() {
        AdManagerMax.tryToLoadAfterDelay();
    }

    public void showInterstitial(String eventName) {
        AdManagerMax.getInstance(this).showInterstitial(null, eventName);
    }
    /**
     * Returns true in every case, so callers always take the rewarded path.
     */
    public boolean isRewardedLoaded(){
        return true;
    }

    /**
     * The runnable passes the reward to the current gameplay when the ad grants it.
     */
    public void showRewarded(String eventName) {
        AdManagerMax.getInstance(this).showRewarded(null, new Runnable() {
            @Override
            public void run() {
                if (gameplay == null) return;
                gameplay.onRewarded();
            }
        }, eventName);
    }

    /**
     * Display1 shows ones, Display2 tens and Display3 hundreds. For 123, hundreds is 1 and the
     * remainder is 23, giving ones 3 and tens 2. A digit outside 0–9, such as the hundreds of 1000
     * or any digit of a negative count, draws as 0.
     */
    public void showMine(int mine) {

        if (MinesDisplay1 != null && MinesDisplay2 != null && MinesDisplay3 != null) {
            int hundreds = mine / 100;
            mine -= hundreds * 100;
            MinesDisplay1.setImageResource(zeroResource(mine - (mine / 10) * 10));
            MinesDisplay2.setImageResource(zeroResource(mine / 10));
            MinesDisplay3.setImageResource(zeroResource(hundreds));
        }
    }

    /**
     * Converts milliseconds to mm:ss digits. For example, 754000 ms is 754 s, which is 12 min 34
     * s, giving S1=4, S2=3, M1=2, M2=1.
     */
    public void showTime(long time) {

        if (TimeDisplayS1 != null && TimeDisplayS2 != null && TimeDisplayM1 != null && TimeDisplayM2 != null) {
            time = time / 1000;
            long minutes = time / 60;
            long seconds = time - 60 * minutes;
            long secondTens = seconds / 10;
            long minuteTens = minutes / 10;
            minutes -= 10 * minuteTens;
            if (minuteTens >= 100) minuteTens = 99;

            TimeDisplayS1.setImageResource(zeroResource((int) (seconds - (secondTens) * 10)));
            TimeDisplayS2.setImageResource(zeroResource((int) (secondTens)));
            TimeDisplayM1.setImageResource(zeroResource((int) minutes));
            TimeDisplayM2.setImageResource(zeroResource((int) minuteTens));
        }
    }

    /**
     * Maps a single digit to its counter image; any other value maps to the 0 image.
     */
    public static int zeroResource(int v) {
        switch (v) {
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
     * A stored "0" defers to the remote-config default, "2" selects the pixel flag, and every
     * other value gives false.
     */
    public boolean isPixelFlag() {
        int value = Model.integerParse(getDefaultSharedPreferences().getString("flagTypeStr", "0"), 0);
        if (value == 0) {
            return RemoteConfig.getRCPixelBombDefault();
        }
        return value == 2;
    }

    /**
     * Formats milliseconds as m:ss, adding the minute tens only when they are non-zero. For
     * example, 65000 gives "1:05" and 754000 gives "12:34".
     */
    public static String getTimeStr(long time) {

        time = time / 1000;
        long minutes = time / 60;
        long seconds = time - 60 * minutes;
        long secondTens = seconds / 10;
        long minuteTens = minutes / 10;
        minutes -= 10 * minuteTens;
        if (minuteTens >= 100) minuteTens = 99;

        if (minuteTens == 0) {
            return "" + minutes + ":" + secondTens + (seconds - (secondTens) * 10);
        } else {
            return "" + minuteTens + minutes + ":" + secondTens + (seconds - (secondTens) * 10);
        }
    }

    public void setBtnBeginSorrow() {
        if (BtnBegin == null) return;
        this.btnBeginResourceId = (R.drawable.sorrow);
        BtnBegin.setBackgroundResource(R.drawable.sorrow);
    }

    public void setBtnBeginSmile() {
        if (BtnBegin == null) return;
        this.btnBeginResourceId = (R.drawable.smile);
        BtnBegin.setBackgroundResource(R.drawable.smile);
    }

    /**
     * Does not update btnBeginResourceId, so getBtnBeginResourceId still reports the last smile or
     * sorrow face while the confused face is shown.
     */
    public void setBtnBeginConfused() {
        if (BtnBegin == null) return;
        BtnBegin.setBackgroundResource(R.drawable.confused);
    }

    public void setBtnBeginBackground(int r) {
        if (BtnBegin == null) return;
        BtnBegin.setBackgroundResource(r);
    }

    public int getBtnBeginResourceId() {
        return btnBeginResourceId;
    }

    /**
     * true shows the mine icon, false the flag icon.
     */
    public void setBtnMineFlag(boolean mineFlagSwitcher) {
        if (BtnMineFlag == null) return;
        BtnMineFlag.setBackgroundResource(mineFlagSwitcher ? R.drawable.flagmineswitcher_mine : R.drawable.flagmineswitcher_flag);
    }

    public void setMinesweeperModel(Model minesweeperModel) {
        this.minesweeperModel = minesweeperModel;
    }

    public void setGameplay(Gameplay gameplay) {
        this.gameplay = gameplay;
    }

    public Gameplay getGameplay() {
        return gameplay;
    }

    public boolean isBoardCellsRectDone() {
        return boardCellsRectDone;
    }

    public void setBoardCellsRectDone(boolean boardCellsRectDone) {
        this.boardCellsRectDone = boardCellsRectDone;
    }

    public boolean isShowHintButton() {
        return showHintButton;
    }

    public void setShowHintButton(boolean showHintButton) {
        this.showHintButton = showHintButton;
    }

    public long getInactiveTimer() {
        return inactiveTimer;
    }

    public void setInactiveTimer(long inactiveTimer) {
        this.inactiveTimer = inactiveTimer;
    }

    public void invalidateBoardView() {
        if (boardView != null) {
            boardView.invalidate();
        }
    }

    /**
     * Applies the chosen bar mode again on every focus gain or loss.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        hideBottomBar();
    }

    /**
     * When hideTitleBar is set, uses full screen with sticky immersive mode and hides the
     * navigation bar; otherwise it only clears the full-screen flag.
     */
    public void hideBottomBar() {
        if (hideTitleBar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
            );
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);///show title bar
        }
    }

    public void onStartAnimationDone() {
        if (this.gameplay == null) return;
        this.gameplay.onStartAnimationDone();
    }

    public boolean isShowFirstStartItem() {
        return showFirstStartItem;
    }

    public static boolean isAskRateThisSession() {
        return askRateThisSession;
    }

    public static void setAskRateThisSession(boolean askRateThisSession) {
        PlayActivity.askRateThisSession = askRateThisSession;
    }

    /**
     * Returns -1 when no activity instance is registered; otherwise 0 for portrait and 1 for any
     * other orientation.
     */
    public static int getRotation() {
        if (rotationContext == null) return -1;
        return getConfigurationRotation(rotationContext);
    }

    public static int getConfigurationRotation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public int getLevelCompletedNumber() {
        return levelCompletedNumber;
    }

    public void setLevelCompletedNumber(int levelCompletedNumber) {
        this.levelCompletedNumber = levelCompletedNumber;
    }
}
