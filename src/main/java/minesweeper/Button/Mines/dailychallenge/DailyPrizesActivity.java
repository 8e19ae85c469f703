/*
 * Shows two tables of twelve prize images each, read entirely from the launching Intent. For each
 * slot, the caller passes an image resource id as a long extra and a done flag as a boolean extra,
 * under key prefixes with the slot index 0–11 appended. Slots whose done flag is false get a solid
 * white tint, and done slots are drawn untinted. Unused rows of the top table are removed based on
 * how many slots hold a non-transparent image. The window is kept fullscreen and immersive, and
 * the Exit handler closes the screen.
 */
package minesweeper.Button.Mines.dailychallenge;

import Dalmelix.Button.Mines.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import minesweeper.Button.Mines.MinesweeperPreferenceManager;
import minesweeper.Button.Mines.dialogs.ThemeDialog;

public class DailyPrizesActivity extends Activity implements ThemeDialog.ThemeChangeListener {

    /**
     * Extra keys shared with whatever builds the launching Intent. The title keys hold strings.
     * The prefix keys are completed with a slot index from 0 to 11: the plain prefixes hold a
     * drawable id as a long, and the DONE prefixes hold a boolean.
     */
    public static final String TOPTABLE_TITLE_KEY = "TOPTABLE_TITLE";
    public static final String TOPTABLE_YEAR_IMAGE_ID_PREFIX = "TOPTABLE_YEAR_PREFIX";
    public static final String TOPTABLE_YEAR_IMAGE_ID_DONE_PREFIX = "TOPTABLE_YEAR_DONE";
    public static final String BOTTOMTABLE_TITLE_KEY = "BOTTOMTABLE_TITLE";
    public static final String BOTTOMTABLE_YEAR_IMAGE_ID_PREFIX = "BOTTOMTABLE_YEAR_PREFIX";
    public static final String BOTTOMTABLE_YEAR_IMAGE_ID_DONE_PREFIX = "BOTTOMTABLE_YEAR_DONE";

    private LinearLayout mainContainer;
    private TextView topTableTitle;
    private TableLayout topTable;
    private TextView bottomTableTitle;
    private TableLayout bottomTable;

    @SuppressWarnings("Annotator")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // requestFeature must run before setContentView; called afterwards, the framework throws
        // instead of hiding the title bar.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // The theme is applied before the layout is inflated so the inflated views pick up its
        // attributes.
        MinesweeperPreferenceManager.setThemeFromPreferences(this);

        setContentView(R.layout.activity_daily_challenge_prizes);

        mainContainer = (LinearLayout) findViewById(R.id.main_container);
        topTableTitle = (TextView) findViewById(R.id.top_table_title);
        topTable = (TableLayout) findViewById(R.id.top_table);

        bottomTableTitle = (TextView) findViewById(R.id.bottom_table_title);
        bottomTable = (TableLayout) findViewById(R.id.bottom_table);

        Intent thisIntent = getIntent();

        String topTableTitleString = thisIntent.getStringExtra(TOPTABLE_TITLE_KEY);
        String bottomTableTitleString = thisIntent.getStringExtra(BOTTOMTABLE_TITLE_KEY);

        topTableTitle.setText(topTableTitleString);

        ImageView topYearImage = null;
        int yearImageResourceId;
        boolean yearDone;
        // Counts the top-table slots that received a real image (anything other than the
        // transparent cup), and is used below to decide how many rows to keep.
        int topYearCount = 0;
        for (int year = 1; year <= 12; year++) {
            // A missing extra falls back to the transparent cup, so an absent slot renders as
            // empty and is not counted. The long is narrowed to int because resource ids are ints.
            yearImageResourceId = (int) thisIntent.getLongExtra(TOPTABLE_YEAR_IMAGE_ID_PREFIX + (year - 1),
                    R.drawable.cup_transparent);
            yearDone = thisIntent.getBooleanExtra(TOPTABLE_YEAR_IMAGE_ID_DONE_PREFIX + (year - 1),
                    false);

            if (yearImageResourceId != R.drawable.cup_transparent) {
                ++topYearCount;
            }

            // Slot numbers 1–12 map in order onto image_top_1 … image_top_12.
            switch (year) {
                case 1:
                    topYearImage = findViewById(R.id.image_top_1);
                    break;
                case 2:
                    topYearImage = findViewById(R.id.image_top_2);
                    break;
                case 3:
                    topYearImage = findViewById(R.id.image_top_3);
                    break;
                case 4:
                    topYearImage = findViewById(R.id.image_top_4);
                    break;
                case 5:
                    topYearImage = findViewById(R.id.image_top_5);
                    break;
                case 6:
                    topYearImage = findViewById(R.id.image_top_6);
                    break;
                case 7:
                    topYearImage = findViewById(R.id.image_top_7);
                    break;
                case 8:
                    topYearImage = findViewById(R.id.image_top_8);
                    break;
                case 9:
                    topYearImage = findViewById(R.id.image_top_9);
                    break;
                case 10:
                    topYearImage = findViewById(R.id.image_top_10);
                    break;
                case 11:
                    topYearImage = findViewById(R.id.image_top_11);
                    break;
                case 12:
                    topYearImage = findViewById(R.id.image_top_12);
                    break;
            }
            if (topYearImage != null) {
                topYearImage.setImageResource(yearImageResourceId);
                if (yearDone) {
                    topYearImage.clearColorFilter();
                } else {
                    // setColorFilter(int) tints with SRC_ATOP, so a slot that is not done shows as
                    // a flat white silhouette of its image. Done slots clear the filter and show
                    // real colours.
                    topYearImage.setColorFilter(Color.WHITE);
                }
            }
        }
        // The top table is looked up again into a local that shadows the field; the row removals
        // below act on this local.
        TableLayout topTable = (TableLayout) findViewById(R.id.top_table);
        // Keeps one row per started group of three images: up to 3 images keeps only the first
        // row, 4–6 keeps two rows, 7–9 keeps three, and 10–12 keeps all four. For example, 5
        // images removes rows top_3 and top_4. Each removal is skipped if the table or row is
        // absent from the layout.
        if (topYearCount <= 3) {
            TableRow top2 = (TableRow) findViewById(R.id.top_2);
            if (topTable != null && top2 != null) {
                topTable.removeView(top2);
            }
            TableRow top3 = (TableRow) findViewById(R.id.top_3);
            if (topTable != null && top3 != null) {
                topTable.removeView(top3);
            }
            TableRow top4 = (TableRow) findViewById(R.id.top_4);
            if (topTable != null && top4 != null) {
                topTable.removeView(top4);
            }
        } else if (topYearCount <= 6) {
            TableRow top3 = (TableRow) findViewById(R.id.top_3);
            if (topTable != null && top3 != null) {
                topTable.removeView(top3);
            }
            TableRow top4 = (TableRow) findViewById(R.id.top_4);
            if (topTable != null && top4 != null) {
                topTable.removeView(top4);
            }
        } else if (topYearCount <= 9) {
            TableRow top4 = (TableRow) findViewById(R.id.top_4);
            if (topTable != null && top4 != null) {
                topTable.removeView(top4);
            }
        }

        bottomTableTitle.setText(bottomTableTitleString);

        ImageView bottomYearImage = null;
        // The bottom table uses the same extras scheme, but no image count is taken and none of
        // its rows are ever removed.
        for (int year = 1; year <= 12; year++) {
            yearImageResourceId = (int) thisIntent.getLongExtra(BOTTOMTABLE_YEAR_IMAGE_ID_PREFIX + (year - 1),
                    R.drawable.cup_transparent);
            yearDone = thisIntent.getBooleanExtra(BOTTOMTABLE_YEAR_IMAGE_ID_DONE_PREFIX + (year - 1),
                    false);
            // Slots map in reverse order: index 0 (year 1) goes to image_bottom_12, and index 11
            // (year 12) goes to image_bottom_1.
            switch (year) {
                case 1:
                    bottomYearImage = findViewById(R.id.image_bottom_12);
                    break;
                case 2:
                    bottomYearImage = findViewById(R.id.image_bottom_11);
                    break;
                case 3:
                    bottomYearImage = findViewById(R.id.image_bottom_10);
                    break;
                case 4:
                    bottomYearImage = findViewById(R.id.image_bottom_9);
                    break;
                case 5:
                    bottomYearImage = findViewById(R.id.image_bottom_8);
                    break;
                case 6:
                    bottomYearImage = findViewById(R.id.image_bottom_7);
                    break;
                case 7:
                    bottomYearImage = findViewById(R.id.image_bottom_6);
                    break;
                case 8:
                    bottomYearImage = findViewById(R.id.image_bottom_5);
                    break;
                case 9:
                    bottomYearImage = findViewById(R.id.image_bottom_4);
                    break;
                case 10:
                    bottomYearImage = findViewById(R.id.image_bottom_3);
                    break;
                case 11:
                    bottomYearImage = findViewById(R.id.image_bottom_2);
                    break;
                case 12:
                    bottomYearImage = findViewById(R.id.image_bottom_1);
                    break;
            }
            if (bottomYearImage != null) {
                bottomYearImage.setImageResource(yearImageResourceId);
                if (yearDone) {
                    bottomYearImage.clearColorFilter();
                } else {
                    bottomYearImage.setColorFilter(Color.WHITE);
                }
            }
        }

        // Runs the ThemeDialog listener callbacks once at the end of setup; both are empty in this
        // class.
        this.onBackgroundChanged();
        this.onThemeDialogDismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The fullscreen and sticky-immersive flags are reapplied on every focus change, so the
        // status and navigation bars are hidden again after something like a dialog brings them
        // back.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * The public (View) signature is the form Android needs for a handler named in a layout's
     * onClick attribute.
     */
    public void onExitClick(View v) {
        finish();
    }

    @Override
    public void onThemeChanged() {

    }

    @Override
    public void onThemeDialogDismiss() {

    }

    @Override
    public void onBackgroundChanged() {

    }
}
