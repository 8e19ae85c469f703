package minesweeper.Button.Mines.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the daily games: one row per day, keyed by the daily id, holding the saved game as
 * SQLiteSharedPreferences text. All instances share one open helper; it is closed when the last
 * instance is closed.
 */
public class SudokuDatabase {

    public static final String DATABASE_NAME = "minesweeper_daily.db";
    public static final int DATABASE_VERSION = 1;

    public static final String DAILY_TABLE = "daily_games";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DAY = "day";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_CREATED = "created";
    public static final String COLUMN_LAST_PLAYED = "last_played";
    public static final String COLUMN_GAME_TYPE = "game_type";

    private static DatabaseHelper sHelper;
    private static Context sContext;
    private static int sOpenCount;

    private final DatabaseHelper mHelper;
    private boolean mClosed;

    public SudokuDatabase(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (SudokuDatabase.class) {
            if (sHelper == null || sContext != appContext) {
                sHelper = new DatabaseHelper(appContext);
                sContext = appContext;
                sOpenCount = 0;
            }
            sOpenCount++;
            mHelper = sHelper;
        }
    }

    /**
     * @return the stored game of this id and type, or null if there is none. The game's prefsDB is
     * set only when it has saved data, so a new row reads as not started.
     */
    public SudokuGame getMinesweeperGame(long id, SudokuGame.GameType type) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        try (Cursor c = db.query(DAILY_TABLE,
                new String[]{COLUMN_ID, COLUMN_DATA, COLUMN_CREATED, COLUMN_LAST_PLAYED},
                COLUMN_ID + "=? AND " + COLUMN_GAME_TYPE + "=?",
                new String[]{String.valueOf(id), String.valueOf(type.ordinal())},
                null, null, null)) {
            if (!c.moveToFirst()) return null;
            SudokuGame game = new SudokuGame();
            game.setId(c.getLong(0));
            game.setGameType(type);
            String data = c.isNull(1) ? null : c.getString(1);
            game.setData(data);
            game.setCreated(c.getLong(2));
            game.setLastPlayed(c.getLong(3));
            if (data != null && data.length() > 0) {
                game.setPrefsDB(SQLiteSharedPreferences.fromDBString(data));
            }
            return game;
        }
    }

    /**
     * Adds an empty daily game row unless one with this id exists.
     *
     * @return the row id, or -1 if the row was already there
     */
    public long addToMinesweeperDailyTable(long id, long day) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_DAY, day);
        values.putNull(COLUMN_DATA);
        values.put(COLUMN_CREATED, System.currentTimeMillis());
        values.put(COLUMN_LAST_PLAYED, 0L);
        values.put(COLUMN_GAME_TYPE, SudokuGame.GameType.DAILY.ordinal());
        return mHelper.getWritableDatabase().insertWithOnConflict(DAILY_TABLE, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Stores the game's data (null clears it) in its row, adding the row if it is missing.
     */
    public void updateMinesweeper(SudokuGame game) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (game.getData() != null) {
            values.put(COLUMN_DATA, game.getData());
        } else {
            values.putNull(COLUMN_DATA);
        }
        values.put(COLUMN_LAST_PLAYED, System.currentTimeMillis());
        values.put(COLUMN_GAME_TYPE, game.getGameType().ordinal());
        int rows = db.update(DAILY_TABLE, values, COLUMN_ID + "=?", new String[]{String.valueOf(game.getId())});
        if (rows == 0) {
            values.put(COLUMN_ID, game.getId());
            values.put(COLUMN_DAY, game.getId());
            values.put(COLUMN_CREATED, System.currentTimeMillis());
            db.insert(DAILY_TABLE, null, values);
        }
    }

    public void close() {
        synchronized (SudokuDatabase.class) {
            if (mClosed) return;
            mClosed = true;
            if (mHelper == sHelper && --sOpenCount <= 0) {
                sHelper.close();
                sHelper = null;
                sContext = null;
            }
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DAILY_TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY, "
                    + COLUMN_DAY + " INTEGER, "
                    + COLUMN_DATA + " TEXT NULL, "
                    + COLUMN_CREATED + " INTEGER, "
                    + COLUMN_LAST_PLAYED + " INTEGER, "
                    + COLUMN_GAME_TYPE + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
