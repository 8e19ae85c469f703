/*
 * Base class for game modes: it holds the model, board view and play activity that subclasses fill
 * in and share. The activity forwards lifecycle, button, board-touch, reward and tutorial events
 * to the overridable hooks, which do nothing or return neutral values by default. onResume applies
 * the vibration and title-bar preferences, decides between the day-streak screen and a rating
 * prompt, and restarts the chronometer, which onPause stops.
 */
package minesweeper.Button.Mines.structure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.safedk.android.utils.Logger;

import minesweeper.Button.Mines.AppMarketPlace;
import minesweeper.Button.Mines.DayStreak.DayStreakActivity;
import minesweeper.Button.Mines.DayStreak.DayStreakPreference;
import minesweeper.Button.Mines.MinesweeperPreferenceManager;
import minesweeper.Button.Mines.dialogs.rate.Rate1Dialog;

public abstract class Gameplay {
    protected Model model;
    protected BoardView boardView;
    protected PlayActivity playActivity;

    private Model.GameType gameType = Model.GameType.SINGLE;

    public void onResume() {
        SharedPreferences sp = playActivity.getDefaultSharedPreferences();
        boolean vibration = sp.getBoolean("vibration", true);
        playActivity.setVibration(vibration);

        boolean hideTitleBar = sp.getBoolean("hideTitleBar", true);
        playActivity.setHideTitleBar(hideTitleBar);

        // The streak screen takes priority; the rating prompt is considered only after a won game
        // and when the streak screen was not just shown.
        if (DayStreakPreference.getNeedToShowStreakActivity(playActivity)) {
            Intent intent = new Intent(playActivity, DayStreakActivity.class);
            safedk_PlayActivity_startActivity(playActivity, intent);
        } else if (!DayStreakPreference.getStreakJustBeenShown() && model.isGameWin()) {
            // When no rating prompt was shown, the bottom bar is hidden here instead.
            if (!askRate()) {
                playActivity.hideBottomBar();
            }
        }

        if (boardView != null) {
            boardView.setPixelFlag(playActivity.isPixelFlag());
        }
        playActivity.startChronometer();
    }

    /**
     * Asks at most once per session and returns false if it already asked. The first time ever, it
     * shows the in-app rating dialog and records that; after that it goes straight to the store
     * rating intent. Returns true whenever something was shown.
     */
    public boolean askRate() {
        Log.d("MyLogs", "try to ask rate thisSessionAsk =" + PlayActivity.isAskRateThisSession() + "  askedBefore=" + MinesweeperPreferenceManager.isAppAskRateBefore(playActivity));
        if (PlayActivity.isAskRateThisSession()) return false;
        PlayActivity.setAskRateThisSession(true);
        if (!MinesweeperPreferenceManager.isAppAskRateBefore(playActivity)) {
            Rate1Dialog dlg = new Rate1Dialog();
            dlg.show(playActivity.getFragmentManager(), "dlg1");
            MinesweeperPreferenceManager.appAskRate(playActivity);
        } else {
            AppMarketPlace.startRateIntentNew(playActivity);
        }
        return true;
    }

    public void onStop() {
    }

    public void onPause() {
        playActivity.stopChronometer();
    }

    public void onDestroy() {
        playActivity.releaseSounds();
    }

    public void onClickBtnFlag(View v) {
    }

    public void onClickBtnSettings(View v) {
    }

    public void onChronometerTick() {
    }

    public void onMinesweeperBoardTouch(int x, int y, int action) {
    }

    public void onMinesweeperBoardClick(int x, int y) {
    }

    public void onMinesweeperBoardLongClick(int x, int y) {
    }

    public void onClickBtnBegin(View v) {
    }

    public boolean onTouchBtnBegin(View v, MotionEvent event) {
        return false;
    }

    public void resetHighlightBoardCell() {
    }

    /**
     * The default true lets the back press go ahead; subclasses return false to keep the activity
     * open while they handle it.
     */
    public boolean onBackPressed() {
        return true;
    }

    public void onNewGameReady() {
    }

    public void onStartAnimationDone() {
    }

    public void onRewarded() {
    }

    public void setGameType(Model.GameType gameType) {
        this.gameType = gameType;
    }

    public Model.GameType getGameType() {
        return gameType;
    }

    /**
     * Tutorial hooks return null by default, meaning the mode has no tutorial text, preset field
     * or image.
     */
    public String getTutorialText(int stage, Context context) {
        return null;
    }

    public int[][] getTutorialPresetField(int stage) {
        return null;
    }

    public void formTutorialPresetField(Model model, int[][] presetField) {

    }

    public Drawable getTutorialCornerImage(int stage, Context context) {
        return null;
    }

    /**
     * Same start-activity helper as in the subclass: it logs, skips a null intent, and otherwise
     * starts the activity.
     */
    public static void safedk_PlayActivity_startActivity(PlayActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lminesweeper/Button/Mines/structure/PlayActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
