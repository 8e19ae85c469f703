/*
 * Runs the 2048 game screen: it builds a model and drawable field for the stored field size, then
 * routes swipes and dialog buttons as Actions2048 values through actionEvent. Model changes end in
 * updateView2048, which syncs the drawable field, keeps the record at least equal to the score and
 * opens the revive dialog when the game is over. The game and field size are written to the "2048"
 * preferences in onStop and read back in onCreate. Switching size saves the current game before
 * the new one is built. Sounds are loaded on resume and released on destroy.
 */
package minesweeper.Button.Mines.block2048;

import Dalmelix.Button.Mines.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import minesweeper.Button.Mines.ActivityExtendedTimer;
import minesweeper.Button.Mines.AdManagerMax;
import minesweeper.Button.Mines.FirebaseEventTracking;
import minesweeper.Button.Mines.MinesweeperPreferenceManager;
import minesweeper.Button.Mines.embeddedourads.EmbeddedOurAds;

public class Block2048Activity extends ActivityExtendedTimer
{
    /**
     * Preference file used by the snapshot and field-type helpers. Each helper opens it lazily
     * because onDestroy clears the cached reference and onCreate reads the field type before
     * anything else has opened it.
     */
    private final String SP_NAME = "2048";

    /**
     * In this class model2048 and field2048 are assigned only through setModel2048 and
     * setField2048. The move, undo and reset paths read them, so they must be set before the first
     * such action arrives.
     */
    private View2048 view2048;
    private DrawableField2048 field2048;
    private Model2048 model2048;

    private SharedPreferences sharedPreferences;
    private SessionTimeTracking sessionTimeTracking;

    private Sounds2048 sounds2048;
    /**
     * Guards that keep a second pause or revive dialog from opening while one is up; each dialog's
     * listener clears its flag on any click or cancel.
     */
    private boolean pauseDialogShown, reviveDialogShown;
    private EmbeddedOurAds embeddedOurAds;

    private FrameLayout bannerContainer;
    private ViewGroup banner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView installs the layout,
        // which is why it comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_block_2048);

        view2048 = findViewById(R.id.view2048);
        // If the layout has no such view, no model or field is built here.
        if (view2048 != null)
        {
            // The stored size is read first so the builder creates the field the player last used.
            // build2048 then restores the saved game, and the first refresh runs without
            // animation.
            Field2048Type fieldType = loadCurrentFieldType();
            build2048(view2048, fieldType);
            updateView2048(false);
        }

        sessionTimeTracking = new SessionTimeTracking();

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManagerMax.getInstance(this);
        setUpBanner();

        embeddedOurAds = new EmbeddedOurAds();
    }

    /**
     * The snapshot load runs after the builder, so it is applied to whatever model2048 holds once
     * building is done.
     */
    private void build2048(View2048 view2048, Field2048Type fieldType)
    {
        new Builder2048(this, view2048, fieldType).build();
        loadModelSnapshot();
    }

    /**
     * Single dispatcher for swipes, dialog buttons and internal steps such as Revive; constants
     * with no case here, such as None, do nothing.
     */
    public void actionEvent(Actions2048 action)
    {
        switch (action)
        {
            case SwipeLeft:
                // The boolean returned by each move becomes the animated flag of the refresh; the
                // swipe sound plays after every swipe, whatever the move returned.
                updateView2048(model2048.moveLeft());
                playSoundSwipe();
                break;

            case SwipeRight:
                updateView2048(model2048.moveRight());
                playSoundSwipe();
                break;

            case SwipeUp:
                updateView2048(model2048.moveUp());
                playSoundSwipe();
                break;

            case SwipeDown:
                updateView2048(model2048.moveDown());
                playSoundSwipe();
                break;

            case ShowPauseDialog:
                showPauseDialog();
                break;

            case ResetButtonClick:
                reset();
                break;

            case ShowFieldTypeDialog:
                showFieldTypeDialog();
                break;

            case HomeButtonClick:
                AdManagerMax.setShowInterstitialOnResume(true);
                finish();
                break;

            // Switching size saves the current game first, then rebuilds, and build2048 loads the
            // stored snapshot into the new setup. The refresh is not animated because the whole
            // field has been replaced.
            case Field4x4ButtonClick:
                saveModelSnapshot();
                build2048(view2048, Field2048Type.Field4x4);
                updateView2048(false);
                break;
            case Field5x5ButtonClick:
                saveModelSnapshot();
                build2048(view2048, Field2048Type.Field5x5);
                updateView2048(false);
                break;
            case Field6x6ButtonClick:
                saveModelSnapshot();
                build2048(view2048, Field2048Type.Field6x6);
                updateView2048(false);
                break;

            case Undo:
                // Undo restores the model's previous step; the refresh is unanimated so tiles jump
                // straight back into place.
                model2048.undo();
                updateView2048(false);
                break;

            case ShowReviveDialog:
                showReviveDialog();
                break;
            case ReviveButtonClick:
                onReviveButtonClick();
                break;
            case Revive:
                revive();
                break;
        }
    }

    private void updateView2048()
    {
        updateView2048(true);
    }

    /**
     * Pushes the model into the drawable field, updates the score and record labels, repaints and
     * checks for game over. Example: score 1200 with record 1000 raises the model's record to
     * 1200, so both labels show 1200.
     */
    private void updateView2048(boolean animated)
    {
        field2048.sync(model2048, animated);

        int score = model2048.getScore();
        int record = model2048.getRecord();
        if(score > record)
        {
            // new record
            model2048.setRecord(score);
            record = score;
        }
        field2048.setScore(score);
        field2048.setRecord(record);

        // invalidate only schedules a redraw; the view paints on its next frame.
        view2048.invalidate();

        // The record is raised before this check, so the revive dialog opened here reads the
        // updated best score. showReviveDialog's guard keeps repeated refreshes from stacking
        // dialogs.
        if(model2048.isGameOver())
            actionEvent(Actions2048.ShowReviveDialog);
    }

    /**
     * Starts a new game on the same field size. Undo and added-tile data from the finished game
     * are dropped before the field is recreated, so Undo cannot step back into it. The drawable
     * field's merge max value also starts over.
     */
    private void reset()
    {
        model2048.clearUndoData();
        model2048.clearAddedTiles();
        model2048.createField(model2048.getFieldType());
        model2048.startGame();
        field2048.clearMergeMaxValue();
        updateView2048(false);
    }

    private void revive()
    {
        // The model decides what a revive changes on the board; the refresh afterwards is
        // unanimated and opens the revive dialog again if the model still reports game over.
        model2048.revive();
        updateView2048(false);
    }

    /**
     * A fresh ModelSnapshot is made for each call and reads the stored game into model2048.
     */
    private void loadModelSnapshot()
    {
        if (sharedPreferences == null)
            sharedPreferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        ModelSnapshot snapshot = new ModelSnapshot();
        snapshot.load(sharedPreferences, model2048);
    }

    private void saveModelSnapshot()
    {
        if (sharedPreferences == null)
            sharedPreferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        ModelSnapshot snapshot = new ModelSnapshot();
        snapshot.save(sharedPreferences, model2048);
    }

    private Field2048Type loadCurrentFieldType()
    {
        if (sharedPreferences == null)
            sharedPreferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The stored value is an enum ordinal used directly as an index into values(), so
        // reordering Field2048Type changes which size a saved value means; with no stored key the
        // default is Field4x4's ordinal.
        return Field2048Type.values()[sharedPreferences.getInt("currentFieldType", Field2048Type.Field4x4.ordinal())];
    }

    private void saveCurrentFieldType()
    {
        if (sharedPreferences == null)
            sharedPreferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("currentFieldType", model2048.getFieldType().ordinal());
        // commit writes synchronously, so the size is stored before onStop returns.
        editor.commit();
    }

    /**
     * The flag is set before the dialog is shown and cleared at the top of the listener, so the
     * menu can be opened again after any button or cancel.
     */
    private void showPauseDialog()
    {
        if (pauseDialogShown) return;
        pauseDialogShown = true;
        Block2048PauseDialog dialog = new Block2048PauseDialog();
        dialog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pauseDialogShown = false;

                // A null view is what Block2048PauseDialog.onCancel passes, so a cancelled menu
                // just restores full screen.
                if (v == null)
                {
                    hideBottomBar();
                    return;
                }

                switch (v.getId())
                {
                    // The reset runs first, then an interstitial tagged with the button's name is
                    // requested.
                    case R.id.resetButton:
                        actionEvent(Actions2048.ResetButtonClick);
                        hideBottomBar();
                        AdManagerMax.getInstance(Block2048Activity.this)
                                .showInterstitial(null, "pause_dialog_reset_button");
                        break;

                    // actionEvent has no case for ContinueButtonClick; the dialog dismisses itself
                    // after this listener returns, and that is what resumes play.
                    case R.id.continueButton:
                        actionEvent(Actions2048.ContinueButtonClick);
                        hideBottomBar();
                        AdManagerMax.getInstance(Block2048Activity.this)
                                .showInterstitial(null, "pause_dialog_continue_button");
                        break;

                    case R.id.paletteButton:
                        actionEvent(Actions2048.ShowThemeDialog);
                        break;

                    // This and the cases below open another dialog or screen, so full screen is
                    // not restored here.
                    case R.id.fieldTypeButton:
                        actionEvent(Actions2048.ShowFieldTypeDialog);
                        break;

                    case R.id.homeButton:
                        actionEvent(Actions2048.HomeButtonClick);
                        break;

                    // The store image is clickable only when the dialog found both ad bitmap and
                    // URL.
                    case R.id.ourAdsImage:
                        EmbeddedOurAds.openGooglePlayUrl(Block2048Activity.this);
                        break;
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Each call opens a new size picker. Its listener turns each size button into the matching
     * Field…ButtonClick action, which saves the current game before rebuilding.
     */
    private void showFieldTypeDialog()
    {
        Field2048TypeDialog dialog = new Field2048TypeDialog();
        dialog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v == null)
                {
                    hideBottomBar();
                    return;
                }
                switch (v.getId())
                {
                    case R.id.Field4x4:
                        actionEvent(Actions2048.Field4x4ButtonClick);
                        hideBottomBar();
                        break;

                    case R.id.Field5x5:
                        actionEvent(Actions2048.Field5x5ButtonClick);
                        hideBottomBar();
                        break;

                    case R.id.Field6x6:
                        actionEvent(Actions2048.Field6x6ButtonClick);
                        hideBottomBar();
                        break;

                    case R.id.ourAdsImage:
                        EmbeddedOurAds.openGooglePlayUrl(Block2048Activity.this);
                        break;
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Opened from updateView2048 when the model reports game over, showing the best and current
     * scores. Every way of closing it other than the revive button starts a new game.
     */
    public void showReviveDialog()
    {
        if (reviveDialogShown) return;
        reviveDialogShown = true;
        Block2048ReviveDialog dialog = new Block2048ReviveDialog();
        dialog.setBestScore(model2048.getRecord());
        dialog.setCurrentScore(model2048.getScore());
        dialog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reviveDialogShown = false;

                // Cancelling counts as giving up: the game resets and an interstitial tagged
                // REVIVE_RESET is requested.
                if (v == null)
                {
                    actionEvent(Actions2048.ResetButtonClick);
                    showInterstitial("REVIVE_RESET");
                    hideBottomBar();
                    return;
                }

                switch (v.getId())
                {
                    case R.id.resetButton:
                        actionEvent(Actions2048.ResetButtonClick);
                        showInterstitial("REVIVE_RESET");
                        hideBottomBar();
                        break;

                    // The revive does not happen here; onReviveButtonClick goes through a rewarded
                    // ad first.
                    case R.id.reviveButton:
                        actionEvent(Actions2048.ReviveButtonClick);
                        hideBottomBar();
                        break;

                    // The game is reset before the store page opens.
                    case R.id.ourAdsImage:
                        actionEvent(Actions2048.ResetButtonClick);
                        EmbeddedOurAds.openGooglePlayUrl(Block2048Activity.this);
                        hideBottomBar();
                        break;

                    // Any other button id is handled like the reset button.
                    default:
                        actionEvent(Actions2048.ResetButtonClick);
                        showInterstitial("REVIVE_RESET");
                        hideBottomBar();
                        break;
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * actionEvent and updateView2048 use whatever model these setters last stored, at the time
     * they are called.
     */
    public void setModel2048(Model2048 model2048)
    {
        this.model2048 = model2048;
    }

    public void setField2048(DrawableField2048 field2048)
    {
        this.field2048 = field2048;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // loadSounds creates sounds only when none are held, so they load once and stay until
        // releaseSounds in onDestroy.
        loadSounds();
        // Returning to the activity can bring the system bars back, so immersive mode is
        // reapplied.
        hideBottomBar();
        AdManagerMax.getInstance(this).onResume();

        // embeddedOurAds exists once onCreate has run; its data is reloaded on every resume.
        if (embeddedOurAds != null)
            embeddedOurAds.loadAdsData();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AdManagerMax.getInstance(this).onPause();
    }

    @Override
    protected void onStop()
    {
        // Saving here lets the game and field size survive the process being killed in the
        // background; the next onCreate reads both back.
        super.onStop();
        saveModelSnapshot();
        saveCurrentFieldType();
    }

    @Override
    protected void onDestroy()
    {
        // Session time is reported before teardown, and super.onDestroy comes last, after the ad
        // manager and sounds are released.
        if (sessionTimeTracking != null)
            sessionTimeTracking.trackSessionTime(this, "BLOCK_2048_SESSION_TIME");
        sessionTimeTracking = null;

        sharedPreferences = null;
        AdManagerMax.getInstance(this).onDestroy();
        releaseSounds();
        super.onDestroy();
    }

    private void loadSounds()
    {
        if (sounds2048 == null)
        {
            sounds2048 = new Sounds2048();
            sounds2048.loadSounds(this);
        }
    }

    private void releaseSounds()
    {
        if (sounds2048 != null)
            sounds2048.releaseSounds();
        sounds2048 = null;
    }

    /**
     * Skipped while sounds are not loaded, for example before the first onResume or after
     * onDestroy.
     */
    private void playSoundSwipe()
    {
        if (sounds2048 != null)
            sounds2048.playSoundSwipe();
    }

    /**
     * Public; it is silent while sounds are unloaded, like the swipe sound.
     */
    public void playSoundMerge()
    {
        if (sounds2048 != null)
            sounds2048.playSoundMerge();
    }

    /**
     * Reapplies the text color and background chosen in preferences; each target is skipped if it
     * has not been built.
     */
    public void onThemeChanged()
    {
        if (field2048 != null)
        {
            int primaryColor = MinesweeperPreferenceManager.getBlockPuzzleTextColor(this);
            field2048.setPrimaryColor(primaryColor);
        }

        if (view2048 != null)
        {
            Drawable drawable = MinesweeperPreferenceManager.getBackgroundDrawable(this);
            view2048.setBackground(drawable);
            view2048.invalidate();
        }
    }

    /**
     * Switches the tile palette to the stored index and resyncs the field without animation, so
     * tiles are redrawn with the new palette.
     */
    public void onColorAccentChanged()
    {
        if (field2048 != null && model2048 != null)
        {
            int paletterIndex = MinesweeperPreferenceManager.getPaletterIndex(this);
            field2048.setCurrentPalette(paletterIndex);
            field2048.sync(model2048, false);
        }

        if (view2048 != null)
        {
            view2048.invalidate();
        }
    }

    /**
     * Focus comes back when dialogs close, so immersive mode is reapplied here as well.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        hideBottomBar();
    }

    private void hideBottomBar()
    {
        {
            // FLAG_FULLSCREEN hides the status bar at window level, and the sticky immersive flags
            // hide the navigation bar so an edge swipe shows the bars only briefly.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    private void showInterstitial(String from)
    {
        // The analytics event is logged only when the ad manager reports that it showed an
        // interstitial.
        if (AdManagerMax.getInstance(Block2048Activity.this).showInterstitial(null, from))
            FirebaseEventTracking.trackItem(Block2048Activity.this, "BLOCK_INTERSTITIAL");
    }

    /**
     * Logs the click, then asks for a rewarded ad with a runnable that dispatches Revive through
     * actionEvent; whether and when the runnable runs is up to AdManagerMax.
     */
    private void onReviveButtonClick()
    {
        FirebaseEventTracking.trackItem(Block2048Activity.this, "FIREBASE_BLOCK_2048_REVIVE_CLICK");

        Runnable rewardAction = new Runnable()
        {
            @Override
            public void run()
            {
                actionEvent(Actions2048.Revive);
            }
        };
        AdManagerMax.getInstance(Block2048Activity.this).showRewarded(null, rewardAction, "REVIVE");
    }

    public void setUpBanner()
    {
    }
}
