/*
 * onCreate adds one button per level to the grid, each tagged with its number. onResume enables a
 * button only up to one past the completed level stored in the default preferences. A click reads
 * that value again before handing the level and the completed count to TutorialPlay.startLevel.
 */
package minesweeper.Button.Mines.tutorial;

import Dalmelix.Button.Mines.R;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;

import minesweeper.Button.Mines.structure.PreferenceKeys;

/**
 * The tutorial level list. A level opens once the level before it is completed.
 */
public class TutorialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tutorial);

        GridLayout grid = findViewById(R.id.tutorialLevelGrid);
        for (int level = 1; level <= TutorialPlay.LEVEL_COUNT; level++) {
            Button button = new Button(this);
            button.setText(String.valueOf(level));
            button.setTag(level);
            button.setOnClickListener(onLevelClick);
            // The five columns share the screen's width.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            // A width of 0 leaves the column weight of 1 to size each button.
            params.width = 0;
            grid.addView(button, params);
        }
    }

    /**
     * Refreshed on every resume, so a level completed in the game opens the next one here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int completed = getCompletedLevel();
        GridLayout grid = findViewById(R.id.tutorialLevelGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View button = grid.getChildAt(i);
            // With 3 levels completed, levels 1 to 4 are enabled and 5 onward stay disabled; with
            // none completed, only level 1 is enabled.
            button.setEnabled((Integer) button.getTag() <= completed + 1);
        }
    }

    private int getCompletedLevel() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(PreferenceKeys.TUTORIAL_LEVEL_COMPLETED_KEY, 0);
    }

    private final View.OnClickListener onLevelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int level = (Integer) v.getTag();
            // Read fresh on each click rather than taken from onResume, and passed on so the game
            // screen receives the progress.
            int completed = getCompletedLevel();
            // A locked level does not start.
            if (level > completed + 1) return;
            TutorialPlay.startLevel(TutorialActivity.this, level, completed);
        }
    };
}
