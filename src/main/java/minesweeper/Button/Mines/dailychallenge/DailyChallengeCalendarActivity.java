/*
 * Shows a month calendar of daily minesweeper challenges, from the first day of the month twelve
 * months back to the last day of the current month, and starts, continues or restarts the selected
 * day's game. Each day maps to a numeric game id built from its date, which is used to read and
 * create rows through the database and is passed to the play screen. When a month is shown, a
 * background task loads that month's games and marks started and solved days with decorators. If
 * every day of a month is solved, a per-month flag is saved in activity preferences, and that flag
 * sets the tint of the month's cup image. Selection, the current day id and the loaded game are
 * kept in fields shared by the lifecycle callbacks, the calendar listeners and the background
 * task.
 */
package minesweeper.Button.Mines.dailychallenge;

import Dalmelix.Button.Mines.R;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import minesweeper.Button.Mines.AdManagerMax;
import minesweeper.Button.Mines.CustomCalendar.CalendarDay;
import minesweeper.Button.Mines.CustomCalendar.MyCalendar;
import minesweeper.Button.Mines.CustomCalendar.MyListView;
import minesweeper.Button.Mines.FirebaseEventTracking;
import minesweeper.Button.Mines.MinesweeperPreferenceManager;
import minesweeper.Button.Mines.dailychallenge.decorators.SelectorDecorator;
import minesweeper.Button.Mines.dailychallenge.decorators.SolvedSudokuDecorator;
import minesweeper.Button.Mines.dailychallenge.decorators.StartedSudokuDecorator;
import minesweeper.Button.Mines.db.SudokuDatabase;
import minesweeper.Button.Mines.db.SudokuGame;
import minesweeper.Button.Mines.db.SudokuListFilter;
import minesweeper.Button.Mines.dgEngine.engine.LayoutGLESActivity;
import minesweeper.Button.Mines.dgEngine.shaderAnimation.SurfaceSceneManager;
import minesweeper.Button.Mines.dialogs.RestartSureDialog;
import minesweeper.Button.Mines.dialogs.ThemeDialog;
import minesweeper.Button.Mines.structure.PlayActivity;

/**
 * Listens to its own calendar for day and month changes and to the restart dialog, which is shown
 * when a completed day is played again.
 */
public class DailyChallengeCalendarActivity extends LayoutGLESActivity implements
        ThemeDialog.ThemeChangeListener,
        RestartSureDialog.RestartYesNoListener,
        MyCalendar.OnDateChangeListener,
        MyCalendar.OnMonthChangeListener {


    private SudokuDatabase mDatabase;

    /**
     * Game row for the selected day id, reloaded by setCurrentLevelDataToMainScreen; null means no
     * row exists yet.
     */
    private SudokuGame currentSudokuGame;
    /**
     * Sent to the play screen as the daily board size, both by startPlayActivity and by
     * onRestartYes.
     */
    public final static int BOARD_WIDTH = 16;
    public final static int BOARD_HEIGHT = 16;


    //MyCalendar
    private MyCalendar calendarView;
    /**
     * Month keys from getQueriedMonthId whose marking task has already been started; cleared on a
     * reset so a month is loaded again.
     */
    private HashSet<Long> sudokuQueriedMonths = new HashSet<Long>();

    /**
     * Set in onPause so the resume that follows clears the queried months and marks the month
     * again with fresh data.
     */
    private boolean resetLayout = false;

    /**
     * Date-based id from getSudokuDailyId; zero or less means no day is chosen, and onResume then
     * falls back to today.
     */
    private long sudokuDailyId;
    private SelectorDecorator selectorDecorator;
    private CalendarDay selectedDate;
    private CalendarDay installedDate;
    /**
     * Date string from the launching intent, read once in onResume to move the selection to the
     * day after it and then cleared.
     */
    private String calendarWinDay;
    private ImageView cup;

    /**
     * Last day of the current month and first day of the month twelve months back, set in
     * setLayout and used to stop month paging.
     */
    private CalendarDay maxDay;
    private CalendarDay minDay;

    private SudokuListFilter mListFilter;
    private Cursor mCursor;


    public static final String EXTRA_SUDOKU_ID = "sudoku_id";
    public static final String EXTRA_CALENDAR_DAY = "calendar_day";
    public static final String EXTRA_DAILY_BOARD_WIDTH = "daily_board_width";
    public static final String EXTRA_DAILY_BOARD_HEIGHT = "daily_board_height";
    public static final String EXTRA_DAILY_CHALLENGE_GAME = "daily_challenge_game";
    public static final String EXTRA_DAILY_CHALLENGE_GAME_ID = "daily_challenge_game_id";
    public static final String EXTRA_SUDOKU_TYPE = "sudoku_type";
    public static final String EXTRA_WIN_CALENDAR_DAY = "calendar_win_day";

    /**
     * Preference key for the install date, from which getCupImageId counts months to pick a cup.
     */
    private static final String INSTALLED_DAY_KEY = "INSTALLED_DAY";
    private SharedPreferences prefs;

    /**
     * Cup drawables for month offsets 0 to 27, which is the same fourteen images twice;
     * getCupImageId indexes it.
     */
    private static final int[] cupIds = {
            R.drawable.ic_prize1,
            R.drawable.ic_prize2,
            R.drawable.ic_prize3,
            R.drawable.ic_prize4,
            R.drawable.ic_prize5,
            R.drawable.ic_prize6,
            R.drawable.ic_prize7,
            R.drawable.ic_prize8,
            R.drawable.ic_prize9,
            R.drawable.ic_prize10,
            R.drawable.ic_prize11,
            R.drawable.ic_prize12,
            R.drawable.ic_prize13,
            R.drawable.ic_prize14,
            R.drawable.ic_prize1,
            R.drawable.ic_prize2,
            R.drawable.ic_prize3,
            R.drawable.ic_prize4,
            R.drawable.ic_prize5,
            R.drawable.ic_prize6,
            R.drawable.ic_prize7,
            R.drawable.ic_prize8,
            R.drawable.ic_prize9,
            R.drawable.ic_prize10,
            R.drawable.ic_prize11,
            R.drawable.ic_prize12,
            R.drawable.ic_prize13,
            R.drawable.ic_prize14
    };

    // Banner and Interstitial
    private Runnable mCommandAfterAd;
    /**
     * Runnable run by tryToShowInterstitial and then cleared, so each play click runs its command
     * once.
     */
    private FirebaseAnalytics mFireBaseAnalitycs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A window feature must be requested before any content is set, so this comes before
        // setLayout calls setContentView.
        this.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);

        // The theme is applied before the layout is inflated so that the views pick it up.
        MinesweeperPreferenceManager.setThemeFromPreferences(this);

        mDatabase = new SudokuDatabase(getApplicationContext());

        // Builds the calendar and its limits, which onResume and the listeners depend on.
        setLayout();

        onBackgroundChanged();
        onThemeDialogDismiss();

        // Kept until onResume, which uses it to pick the day after a won day.
        calendarWinDay = getIntent().getStringExtra(EXTRA_WIN_CALENDAR_DAY);

        mFireBaseAnalitycs = FirebaseAnalytics.getInstance(this);

        setSurface((GLSurfaceView) findViewById(R.id.glSurfaceId));
        setSceneManager(new SurfaceSceneManager());
    }


    /**
     * Inflates the screen and sets the calendar range. Example: today 2024 month 5 day 10 gives a
     * display max of today, a max of month 5 day 30 and a min of 2023 month 5 day 1.
     */
    private void setLayout() {

        setContentView(R.layout.activity_daily_challenge_calendar);

        calendarView = findViewById(R.id.dailyChallengeCalendar);

        // The install date is read once from preferences; on first run, with nothing stored, today
        // is saved so later cup offsets count from it.
        if (installedDate == null) {
            installedDate = getInstalledDay();
        }

        if (installedDate == null) {
            installedDate = CalendarDay.from(Calendar.getInstance());
            setInstalledDay(installedDate);
        }
        Calendar maxC = Calendar.getInstance();
        CalendarDay today = CalendarDay.from(maxC);
        // Days after today can be displayed but not selected, while the paging range runs to the
        // end of the month.
        calendarView.setDisplayMaxDate(today);

        maxC.set(Calendar.DAY_OF_MONTH, maxC.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendarView.setMaxDate(maxC.getTimeInMillis());
        maxDay = CalendarDay.from(maxC.get(Calendar.YEAR), maxC.get(Calendar.MONTH), maxC.get(Calendar.DAY_OF_MONTH));

        // Going back 12 months and then to day 1 makes the lower bound the first day of that
        // month.
        maxC.add(Calendar.MONTH, -12);
        maxC.set(Calendar.DAY_OF_MONTH, 1);
        calendarView.setMinDate(maxC.getTimeInMillis());
        minDay = CalendarDay.from(maxC.get(Calendar.YEAR), maxC.get(Calendar.MONTH), maxC.get(Calendar.DAY_OF_MONTH));

        calendarView.setOnDateChangeListener(this);
        calendarView.setOnMonthChangeListener(this);
        // The selector marks the calendar's current day until onResume or a selection moves it.
        selectorDecorator = new SelectorDecorator(getResources().getDrawable(R.drawable.ic_daily_prizes));
        selectorDecorator.setSelectedDay(calendarView.getCalendarDay());
        calendarView.addDecorator(selectorDecorator);

        // A left swipe pages forward and a right swipe pages back, using the same bounds checks as
        // the arrow buttons.
        calendarView.setOnSwipeListener(new MyListView.SimpleSwipeListener() {
            @Override
            public void onSwipeLeft() {
                onCalendarRightClick(null);
            }

            @Override
            public void onSwipeRight() {
                onCalendarLeftClick(null);
            }
        });

        cup = findViewById(R.id.imageView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a win, the next day becomes the selection, but only if it is not later than the
        // display max, or maxDay when none is set. Example: winning on the last day of a month
        // selects the first of the next month if that is not past today.
        if (calendarWinDay != null) {
            CalendarDay calendarDay = CalendarDay.from(calendarWinDay);
            if (calendarDay != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, calendarDay.getYear());
                calendar.set(Calendar.MONTH, calendarDay.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, calendarDay.getDay());
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                // Forces the calendar to recompute its fields so the added day rolls over into the
                // next month or year.
                calendar.getTimeInMillis();

                CalendarDay newCalendarDay = CalendarDay.from(calendar);
                CalendarDay max = calendarView.getDisplayMaxDate();
                if (newCalendarDay.compareTo(max != null ? max : maxDay) <= 0) {
                    selectedDate = newCalendarDay;
                }
            }
            calendarWinDay = null;
        }

        // A stored selection takes priority; with no selection or an id of zero or less, today's
        // id and cup are used instead.
        if (selectedDate != null) {
            sudokuDailyId = getSudokuDailyId(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay());
        }
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Day of month taken through the Date object of the same instant.
        int day = calendar.getTime().getDate();
        CalendarDay today = CalendarDay.from(year, month, day);
        if (sudokuDailyId <= 0) {
            sudokuDailyId = getSudokuDailyId(year, month, day);
            setCupImage(today);
        } else if (selectedDate != null) {
            calendar.set(Calendar.YEAR, selectedDate.getYear());
            calendar.set(Calendar.MONTH, selectedDate.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, selectedDate.getDay());
            selectorDecorator.setSelectedDay(selectedDate);
            calendarView.setDate(calendar.getTimeInMillis());
            setCupImage(selectedDate);
        }


        // The month of the selection, or of today, is marked; after a pause resetLayout makes this
        // load it again.
        markingSudoku(selectedDate != null ? selectedDate : today, resetLayout);

        // Also loads currentSudokuGame, which onPlayCommand and onRestartYes read.
        setCurrentLevelDataToMainScreen(sudokuDailyId);

        AdManagerMax.getInstance(this).onResume();

    }

    public void onPause() {
        super.onPause();
        resetLayout = true;
        AdManagerMax.getInstance(this).onPause();
    }

    /**
     * Pages back one month unless the shown month is already at or before minDay's year and month;
     * with no shown day it starts from maxDay.
     */
    public void onCalendarLeftClick(View v) {
        CalendarDay calendarDay = calendarView.getCalendarDay();
        if (calendarDay == null) calendarDay = CalendarDay.from(maxDay);
        if (calendarDay.getYear() <= minDay.getYear() &&
                calendarDay.getMonth() <= minDay.getMonth())
            return;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendarDay.getYear());
        calendar.set(Calendar.MONTH, calendarDay.getMonth());
        // Day 1 is set before any field is computed, so a day such as 31 cannot spill into the
        // following month when the month changes.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.getTimeInMillis();//for updates
        calendar.add(Calendar.MONTH, -1);
        calendarView.setDate(calendar.getTimeInMillis(), false, true);
    }

    /**
     * Pages forward one month unless the shown month is already at or past maxDay's year and
     * month; with no shown day it starts from minDay.
     */
    public void onCalendarRightClick(View v) {
        CalendarDay calendarDay = calendarView.getCalendarDay();
        if (calendarDay == null) calendarDay = CalendarDay.from(minDay);

        if (calendarDay.getYear() >= maxDay.getYear() &&
                calendarDay.getMonth() >= maxDay.getMonth())
            return;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendarDay.getYear());
        calendar.set(Calendar.MONTH, calendarDay.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.getTimeInMillis();//for updates
        calendar.add(Calendar.MONTH, 1);
        calendarView.setDate(calendar.getTimeInMillis(), false, true);
    }

    /**
     * Play is stored as a command and run through tryToShowInterstitial rather than called
     * directly.
     */
    public void onPlayClick(View v) {
        mCommandAfterAd = new Runnable() {
            @Override
            public void run() {
                onPlayCommand();
            }
        };

        tryToShowInterstitial();
    }

    /**
     * Runs the pending command at most once; with none pending it does nothing.
     */
    public void tryToShowInterstitial() {
        if (mCommandAfterAd != null) {
            mCommandAfterAd.run();
            mCommandAfterAd = null;
        }
    }

    /**
     * If no game row exists for this day, one is created before it is loaded. A completed game
     * opens the restart dialog instead of starting play.
     */
    public void onPlayCommand() {
        // Nothing happens until a valid day id exists.
        if (sudokuDailyId <= 0)
            return;
        if (currentSudokuGame == null) {
            if (sudokuDailyId <= 0) return;

            // The day id is passed for both arguments; the row is then read back so the state
            // check below sees it.
            mDatabase.addToMinesweeperDailyTable(sudokuDailyId, sudokuDailyId);
            currentSudokuGame = mDatabase.getMinesweeperGame(sudokuDailyId, SudokuGame.GameType.DAILY);
            Log.d("DailyChallenge", "currentSudokuGame : " + currentSudokuGame);
        }
        if (currentSudokuGame != null) {
            Log.d("DailyChallenge", "getState() : " + currentSudokuGame.getState());
            if (currentSudokuGame.getState() == SudokuGame.GAME_STATE_COMPLETED) {
                RestartSureDialog restartSureDialog = new RestartSureDialog();
                restartSureDialog.show(getFragmentManager(), "dlg1");
                return;
            }
        }

        Log.d("DailyChallenge", "onPlayClick : " + sudokuDailyId);
        startPlayActivity(sudokuDailyId);
    }

    /**
     * Opens the prizes screen with a cup image id and a monthly done flag for each month. The
     * current year lists months from the current month down to 0, and the previous year lists
     * months 11 to 0; each key ends with the 0-based month index.
     */
    public void onDailyPrizesClick(View v) {
        Intent intent = new Intent(DailyChallengeCalendarActivity.this, DailyPrizesActivity.class);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.add(Calendar.YEAR, -1);
        int prevYear = c.get(Calendar.YEAR);

        intent.putExtra("TOPTABLE_TITLE", String.valueOf(year));
        intent.putExtra("BOTTOMTABLE_TITLE", String.valueOf(prevYear));
        for (int month = Calendar.getInstance().get(Calendar.MONTH); month >= 0; month--) {
            CalendarDay d = CalendarDay.from(year, month, 1);
            long cupImageId = getCupImageId(d, installedDate);
            intent.putExtra("TOPTABLE_YEAR_PREFIX" + month, cupImageId);
            long queriedMonthId = getQueriedMonthId(d.getYear(), d.getMonth());
            boolean isTopTableItemCompleted = isDailyChallengeDone(queriedMonthId);
            intent.putExtra("TOPTABLE_YEAR_DONE" + month, isTopTableItemCompleted);
        }

        for (int month = 11; month >= 0; month--) {
            CalendarDay d = CalendarDay.from(prevYear, month, 1);
            long cupImageId = getCupImageId(d, installedDate);
            intent.putExtra("BOTTOMTABLE_YEAR_PREFIX" + month, cupImageId);
            long queriedMonthId = getQueriedMonthId(d.getYear(), d.getMonth());
            boolean isBottomTableItemCompleted = isDailyChallengeDone(queriedMonthId);
            intent.putExtra("BOTTOMTABLE_YEAR_DONE" + month, isBottomTableItemCompleted);
        }
        startActivity(intent);
    }

    /**
     * Loads the game for the given id and labels the play button from it: no row or not started
     * shows play, completed shows restart, and playing shows continue. Any other state leaves the
     * label unchanged.
     */
    public void setCurrentLevelDataToMainScreen(long tagSudokuId) {
        currentSudokuGame = mDatabase.getMinesweeperGame(tagSudokuId, SudokuGame.GameType.DAILY);

        TextView level = findViewById(R.id.dailyChallengeCalendarPlayButton);

        Log.d("Daily", "currentSudokuGame : " + currentSudokuGame);
        Log.d("Daily", "tagSudokuId : " + tagSudokuId);
        if (currentSudokuGame == null) {
            if (level != null)
                level.setText(getResources().getString(R.string.play_button));
        } else {
            if (level != null)
                switch (currentSudokuGame.getState()) {
                    case SudokuGame.GAME_STATE_COMPLETED:
                        level.setText(getResources().getString(R.string.restart));
                        break;
                    case SudokuGame.GAME_STATE_PLAYING:
                        level.setText(getResources().getString(R.string.Continue));
                        break;
                    case SudokuGame.GAME_STATE_NOT_STARTED:
                        level.setText(getResources().getString(R.string.play_button));
                        break;
                }
        }
    }

    @Override
    public void onBackgroundChanged() {

    }

    @Override
    public void onThemeDialogDismiss() {
    }

    @Override
    public void onThemeChanged() {

    }

    /**
     * Resets the loaded game, saves it and opens the play screen on its own id with the daily
     * board size. Unlike startPlayActivity, no start event is tracked.
     */
    @Override
    public void onRestartYes() {
        if (currentSudokuGame != null) {
            currentSudokuGame.reset();
            mDatabase.updateMinesweeper(currentSudokuGame);

            Intent i = new Intent(DailyChallengeCalendarActivity.this, PlayActivity.class);
            Log.d("DailyChallenge", "onRestartYes currentSudokuGame.getId() : " + currentSudokuGame.getId());

            i.putExtra(EXTRA_DAILY_CHALLENGE_GAME_ID, currentSudokuGame.getId());
            i.putExtra(EXTRA_DAILY_BOARD_WIDTH, BOARD_WIDTH);
            i.putExtra(EXTRA_DAILY_BOARD_HEIGHT, BOARD_HEIGHT);
            i.putExtra(EXTRA_DAILY_CHALLENGE_GAME, true);
            startActivity(i);
        }
    }

    public void onExitClick(View v) {
        finish();
    }

    /**
     * The cup is tinted white until the month's done flag is set, and shown with its own colors
     * once every day of that month has been solved.
     */
    private void setCupImage(CalendarDay calendarDay) {
        if (installedDate == null || cup == null) return;
        long queriedMonthId = getQueriedMonthId(calendarDay.getYear(), calendarDay.getMonth());
        boolean completed = isDailyChallengeDone(queriedMonthId);
        if (completed) {
            cup.clearColorFilter();
        } else {
            cup.setColorFilter(Color.WHITE);
        }
        cup.setImageResource(getCupImageId(calendarDay, installedDate));
    }

    private int getCupImageId(CalendarDay calendarDay, CalendarDay installedDate) {
        int installYear = installedDate.getYear();
        int installMonth = installedDate.getMonth();
        // Months are counted 12 to a year, with 14 added so the install month lands on index
        // 14. Calendar months are 0-based. Example: installed 2023 month 3, shown 2023 month 5
        // gives 0 + 14 + 2 = 16, which is ic_prize3; 2022 month 3 gives -12 + 14 + 0 = 2. A
        // negative diff shows the transparent cup, and anything past 27 is clamped to the last
        // entry.
        int diff = (calendarDay.getYear() - installYear) * 12 + 14 + (calendarDay.getMonth() - installMonth);
        if (diff < 0) return R.drawable.cup_transparent;

        return cupIds[diff >= cupIds.length ? cupIds.length - 1 : diff];
    }

    /**
     * Builds an id from the digits of the date, with month 0-based. After 2020 the month and day
     * are padded to two digits: 2023, 4, 7 gives 20230407. Otherwise they are joined unpadded:
     * 2019, 11, 5 gives 2019115. A string that cannot be parsed gives 0.
     */
    public static long getSudokuDailyId(int year, int month, int day) {
        long sudokuDailyId = 0;
        try {

            String sudokuTitle;

            if (year > 2020) {
                String formatedMonth = month < 10 ? "0" + month : String.valueOf(month);
                String formatedDay = day < 10 ? "0" + day : String.valueOf(day);
                sudokuTitle = String.valueOf(year) + formatedMonth + formatedDay;
            } else sudokuTitle = "" + year + month + day;

            sudokuDailyId = Long.parseLong(sudokuTitle);
        } catch (NumberFormatException ignored) {
        }
        return sudokuDailyId;
    }

    /**
     * Month key made by joining the year and the 0-based month without padding. Example: 2023, 4
     * gives 20234 and 2023, 11 gives 202311. The key is used both as the preference name for the
     * done flag and as the entry in sudokuQueriedMonths.
     */
    private long getQueriedMonthId(int year, int month) {
        long sudokuDailyId = 0;
        try {

            String sudokuTitle;
            sudokuTitle = "" + year + month;

            sudokuDailyId = Long.parseLong(sudokuTitle);
        } catch (NumberFormatException ignored) {
        }
        return sudokuDailyId;
    }

    /**
     * Stores the date as the string from CalendarDay.getDate, which getInstalledDay parses back
     * with CalendarDay.from.
     */
    private void setInstalledDay(CalendarDay day) {
        String date = day.getDate();

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(INSTALLED_DAY_KEY, date);
        editor.apply();
    }

    private CalendarDay getInstalledDay() {
        String date = getSharedPreferences().getString(INSTALLED_DAY_KEY, "");
        return CalendarDay.from(date);
    }

    /**
     * A month that has never been recorded counts as not done.
     */
    private boolean isDailyChallengeDone(long queriedMonthId) {
        return getSharedPreferences().getBoolean(String.valueOf(queriedMonthId), false);
    }

    private void setDailyChallengeDone(long queriedMonthId, boolean done) {

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(String.valueOf(queriedMonthId), done);
        editor.apply();
    }

    /**
     * Activity-private preferences, opened on first use and cached for the later reads and writes.
     */
    private SharedPreferences getSharedPreferences() {
        if (prefs == null)
            prefs = getPreferences(MODE_PRIVATE);
        return prefs;
    }

    private void markingSudoku(CalendarDay today, boolean reset) {
        if (today == null) return;
        Log.d("DailyChallenge", "markingSudoku clear: " + reset);

        if (sudokuQueriedMonths == null)
            sudokuQueriedMonths = new HashSet<>();

        // Each month is queried at most once until a reset. Every new query runs on its own
        // single-thread executor, shut down once the query is queued so its thread ends with it.
        if (reset)
            sudokuQueriedMonths.clear();
        // For example, any day in 2024 month 2 gives the key 20242, so one task covers the whole
        // month.
        Long ym = new Long(getQueriedMonthId(today.getYear(), today.getMonth()));
        if (!sudokuQueriedMonths.contains(ym)) {
            sudokuQueriedMonths.add(ym);
            Log.d("DailyChallenge", "markingSudoku executeOnExecutor");
            ExecutorService executor = Executors.newSingleThreadExecutor();
            new MarkSudoku(today).executeOnExecutor(executor);
            executor.shutdown();
        }
    }

    @Override
    public void onSelectedDayChange(MyCalendar view, int year, int month, int dayOfMonth) {
        Log.d("DailyChallenge", "onSelectedDayChange " + year + " " + month + " " + dayOfMonth);

        selectedDate = CalendarDay.from(year, month, dayOfMonth);
        sudokuDailyId = getSudokuDailyId(year, month, dayOfMonth);
        selectorDecorator.setSelectedDay(selectedDate);

        setCurrentLevelDataToMainScreen(sudokuDailyId);
    }

    @Override
    public void onMonthChange(MyCalendar widget, int year, int month) {
        Log.d("DailyChallenge", "onMonthChange " + year + " " + month);
        selectedDate = calendarView.getCalendarDay();
        setCupImage(selectedDate);
        markingSudoku(selectedDate, false);
    }

    /**
     * Also sends the daily start event to analytics before the play screen opens.
     */
    private void startPlayActivity(long sudokuId) {
        Intent i = new Intent(DailyChallengeCalendarActivity.this, PlayActivity.class);
        i.putExtra(EXTRA_DAILY_CHALLENGE_GAME_ID, sudokuId);
        i.putExtra(EXTRA_DAILY_BOARD_WIDTH, BOARD_WIDTH);
        i.putExtra(EXTRA_DAILY_BOARD_HEIGHT, BOARD_HEIGHT);
        i.putExtra(EXTRA_DAILY_CHALLENGE_GAME, true);

        FirebaseEventTracking.trackDailyStart(DailyChallengeCalendarActivity.this);

        startActivity(i);
    }

    @SuppressLint("StaticFieldLeak")
    private class MarkSudoku extends AsyncTask<Void, Void, List<List<CalendarDay>>> {
        private final CalendarDay day;

        public MarkSudoku(CalendarDay day) {
            super();
            this.day = day;
        }

        @Override
        protected List<List<CalendarDay>> doInBackground(Void... voids) {

            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, day.getYear());
            c.set(Calendar.MONTH, day.getMonth());
            c.set(Calendar.DAY_OF_MONTH, day.getDay());
            // Forces a recompute so getActualMaximum reports the length of the chosen month, for
            // example 29 for February in a leap year.
            c.getTimeInMillis();

            int daysCount = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            int year = this.day.getYear();
            int month = this.day.getMonth();

            List<CalendarDay> started = new ArrayList<>();
            List<CalendarDay> solved = new ArrayList<>();

            for (int i = 1; i <= daysCount; i++) {
                Long id = getSudokuDailyId(year, month, i);
                SudokuGame s = mDatabase.getMinesweeperGame(id, SudokuGame.GameType.DAILY);

                // Any day with a row counts as either solved or started; days without a row get no
                // mark.
                if (s != null) {
                    s.validate();
                    CalendarDay cd = CalendarDay.from(year, month, i);

                    if (s.isCompleted()) {
                        solved.add(cd);
                    } else {
                        started.add(cd);
                    }
                }
            }
            // The month flag is set only when every day of the month has a completed game, and it
            // is written only if it is not already set.
            if (solved.size() == daysCount) {
                long queriedMonthId = getQueriedMonthId(year, month);
                if (!isDailyChallengeDone(queriedMonthId))
                    setDailyChallengeDone(queriedMonthId, true);
            }

            // Index 0 holds the started days and index 1 the solved days, the order onPostExecute
            // reads them in.
            List<List<CalendarDay>> result = new ArrayList<>();
            result.add(started);
            result.add(solved);

            return result;
        }

        protected void onPostExecute(List<List<CalendarDay>> result) {
            super.onPostExecute(result);

            // Once the activity is finishing, nothing is added to the calendar views.
            if (isFinishing()) {
                return;
            }

            calendarView.addDecorator(new StartedSudokuDecorator(result.get(0)));
            calendarView.addDecorator(new SolvedSudokuDecorator(
                    result.get(1),
                    getResources().getDrawable(R.drawable.ic_daily_prizes)
            ));
            // Redraws the weeks so the new marks appear, then refreshes the cup, because the done
            // flag may have just been set.
            calendarView.invalidateAllWeekViews();
            setCupImage(day);
        }

    }
}
