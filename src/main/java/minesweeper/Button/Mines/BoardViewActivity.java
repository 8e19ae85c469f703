/*
 * Runs the start menu. It prepares app-wide services on creation, and refreshes the menu buttons
 * from stored preferences and subscription state each time it returns to the foreground. Each menu
 * click opens another activity and logs an analytics event. onResume decides whether the continue
 * button resumes a saved classic game or offers ad removal, recording the choice in
 * removeAdsButtonEnabled, which onContinueGameClick later reads. Bonus games open only with an
 * active subscription or their own unlock key; otherwise the click opens the subscription screen
 * and the tile shows a lock with a remaining count. Every launch goes through
 * safedk_BoardViewActivity_startActivity.
 */
package minesweeper.Button.Mines;

import Dalmelix.Button.Mines.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

import minesweeper.Button.Mines.DayStreak.DayStreakPreference;
import minesweeper.Button.Mines.block2048.Block2048Activity;
import minesweeper.Button.Mines.blockpuzzlerotate.BlockPuzzleActivity;
import minesweeper.Button.Mines.dailychallenge.DailyChallengeCalendarActivity;
import minesweeper.Button.Mines.dialogs.UnlockBonusGameDialog;
import minesweeper.Button.Mines.dropnumber.DropNumberActivity;
import minesweeper.Button.Mines.embeddedourads.EmbeddedOurAds;
import minesweeper.Button.Mines.structure.Model;
import minesweeper.Button.Mines.structure.PlayActivity;
import minesweeper.Button.Mines.subscription.MyBillingClient;
import minesweeper.Button.Mines.subscription.MyBillingConstants;
import minesweeper.Button.Mines.subscription.SubscriptionActivity;
import minesweeper.Button.Mines.tutorial.TutorialActivity;
import minesweeper.Button.Mines.tutorial.TutorialPlay;

public class BoardViewActivity extends ActivityExtendedTimer {

    /**
     * Static flag that this class sets to true on creation and never resets.
     */
    public static boolean isAppRunning;
    /**
     * True only while the continue button shows the remove-ads label, and it decides what a tap on
     * that button does.
     */
    private boolean removeAdsButtonEnabled = false;
    private int layout_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemoteConfig.init(this);
        MinesweeperPreferenceManager.setFirstVersionCode(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestFeature has to run before setContentView, which the platform enforces with an
        // exception, so this order must be kept.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        layout_id = R.layout.activity_start_block_puzzle;
        setContentView(layout_id);
        isAppRunning = true;

        MyBillingClient.getInstance(this, null);

        // In demo mode the start label is overwritten with fixed text.
        if (MinesweeperPreferenceManager.DEMO) {
            ((TextView) findViewById(R.id.startText)).setText("DEMO");
        }

        TutorialPlay.resetTutorialRate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final SharedPreferences defaultSharedPreferences = getDefaultSharedPreferences();

        // The key joins GameSaved_Key, "_pk" and the classic gameplay value. onNewGameClick writes
        // the same composed key, so both must change together. A missing entry reads as false.
        final boolean gameSaved = defaultSharedPreferences.getBoolean(BundleKeys.GameSaved_Key + "_pk" + Model.Gameplay.MINESWEEPER, false);

        Button continueGameBtn = findViewById(R.id.continueGameButton);
        // There are three outcomes. A saved game shows Continue. No saved game with a subscription
        // hides the button. No saved game without a subscription turns it into a remove-ads
        // button.
        if (continueGameBtn != null) {
            if (!gameSaved) {
                if (MyBillingConstants.isSubscriptionEnabled(this)) {
                    continueGameBtn.setVisibility(View.INVISIBLE);
                } else {
                    continueGameBtn.setText(R.string.removeAds);
                    removeAdsButtonEnabled = true;
                }
            } else {
                continueGameBtn.setVisibility(View.VISIBLE);
                continueGameBtn.setText(R.string.ContinueGameButton);
                removeAdsButtonEnabled = false;
            }
        }

        // This runs on every resume so that unlocks or subscriptions gained on other screens show
        // up when the user comes back.
        checkUnlockedGames();

        // This runs before the ad manager's resume call below, so the interstitial flag is already
        // cleared when that call happens on a day the streak was lost.
        if (DayStreakPreference.checkIsStreakFailedToday(this)) {
            AdManagerMax.setShowInterstitialOnResume(false);
        }

        AdManagerMax.getInstance(this).onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // These flags are reapplied on every focus change, whether focus was gained or lost, to
        // keep the menu in sticky immersive fullscreen with navigation hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EmbeddedOurAds.dispose();
    }

    private SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public void onRewarded() {
    }

    /**
     * The daily challenge is never gated by a subscription or an unlock key.
     */
    public void onPlayDailyChallengeClick(View v) {
        safedk_BoardViewActivity_startActivity(this, new Intent(this, DailyChallengeCalendarActivity.class));
        FirebaseEventTracking.trackGameStarted(this, "DAILY_CHALLENGE");
    }

    /**
     * This gate is shared by the three bonus games. Without a subscription and without this game's
     * unlock key, the user is sent to the subscription screen and the event is logged as
     * SUBSCRIPTION. The key string must match the one checkUnlockedGames uses for the same tile.
     */
    public void onBlockPuzzlePlayClick(View v) {
        if (!MyBillingConstants.isSubscriptionEnabled(this) && !MinesweeperPreferenceManager.isBonusGameUnlocked(this, "KEY_LOCK_BONUS_GAME1")) {
            safedk_BoardViewActivity_startActivity(this, new Intent(this, SubscriptionActivity.class));
            FirebaseEventTracking.trackGameStarted(this, "SUBSCRIPTION");
            return;
        }
        // The interstitial flag is turned back on before launching, undoing any suppression set in
        // onResume after a lost streak.
        AdManagerMax.setShowInterstitialOnResume(true);
        safedk_BoardViewActivity_startActivity(this, new Intent(this, BlockPuzzleActivity.class));
        FirebaseEventTracking.trackGameStarted(this, "START_BLOCK_PUZZLE");
    }

    public void onDropNumberClick(View v) {
        if (!MyBillingConstants.isSubscriptionEnabled(this) && !MinesweeperPreferenceManager.isBonusGameUnlocked(this, "KEY_LOCK_BONUS_GAME2")) {
            safedk_BoardViewActivity_startActivity(this, new Intent(this, SubscriptionActivity.class));
            FirebaseEventTracking.trackGameStarted(this, "SUBSCRIPTION");
            return;
        }
        AdManagerMax.setShowInterstitialOnResume(true);
        safedk_BoardViewActivity_startActivity(this, new Intent(this, DropNumberActivity.class));
        FirebaseEventTracking.trackGameStarted(this, "START_DROP_NUMBER");
    }

    public void onPlayBlock2048Click(View v) {
        if (!MyBillingConstants.isSubscriptionEnabled(this) && !MinesweeperPreferenceManager.isBonusGameUnlocked(this, "KEY_LOCK_BONUS_GAME3")) {
            safedk_BoardViewActivity_startActivity(this, new Intent(this, SubscriptionActivity.class));
            FirebaseEventTracking.trackGameStarted(this, "SUBSCRIPTION");
            return;
        }
        AdManagerMax.setShowInterstitialOnResume(true);
        safedk_BoardViewActivity_startActivity(this, new Intent(this, Block2048Activity.class));
        FirebaseEventTracking.trackGameStarted(this, "START_BLOCK_2048");
    }

    /**
     * Detonation opens the shared PlayActivity with the gameplay passed as an enum ordinal, so
     * PlayActivity has to decode it with the same enum order.
     */
    public void onPlayDetonationClick(View v) {
        final Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra(PlayActivity.EXTRA_GAMEPLAY, Model.Gameplay.DETONATION.ordinal());
        safedk_BoardViewActivity_startActivity(this, intent);
        FirebaseEventTracking.trackGameStarted(this, "DETONATION");
    }

    public void onPlayTutorialClick(View view) {
        safedk_BoardViewActivity_startActivity(this, new Intent(this, TutorialActivity.class));
        FirebaseEventTracking.trackGameStarted(this, "TUTORIAL");
    }

    public void onNewGameClick(View view) {
        // The saved-game flag is cleared before launching. apply updates the in-memory preferences
        // at once and writes to disk later, so the started activity already reads false.
        final SharedPreferences.Editor editor = getDefaultSharedPreferences().edit();
        editor.putBoolean(BundleKeys.GameSaved_Key + "_pk" + Model.Gameplay.MINESWEEPER, false);
        editor.apply();

        final Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra(PlayActivity.EXTRA_GAMEPLAY, Model.Gameplay.MINESWEEPER.ordinal());
       safedk_BoardViewActivity_startActivity(this, intent);
       FirebaseEventTracking.trackGameStarted(this, "MINESWWEEPER_CLASSIC");
    }

    public void onContinueGameClick(View view) {
        // The same button serves two roles, chosen by the flag set in onResume.
        if (removeAdsButtonEnabled) {
            safedk_BoardViewActivity_startActivity(this, new Intent(this, SubscriptionActivity.class));
            FirebaseEventTracking.trackEvent(this, "NO_ADS_CLICK");
        } else {
            // Continuing builds the same intent as a new game but leaves the saved-game flag
            // untouched.
            final Intent intent = new Intent(this, PlayActivity.class);
            intent.putExtra(PlayActivity.EXTRA_GAMEPLAY, Model.Gameplay.MINESWEEPER.ordinal());
            safedk_BoardViewActivity_startActivity(this, intent);
            FirebaseEventTracking.trackGameStarted(this, "MINESWWEEPER_CLASSIC");
        }
    }

    private void checkUnlockedGames() {
        if (MinesweeperPreferenceManager.needShowBonusUnlockDialog(this)) {
            final UnlockBonusGameDialog unlockBonusGameDialog = new UnlockBonusGameDialog();
            // The unlock dialog is shown through the platform fragment manager, tagged with
            // Dlg1_Key.
            unlockBonusGameDialog.show(getFragmentManager(), BundleKeys.Dlg1_Key);
        }

        // The subscription state is read once and reused for all three tiles.
        final boolean isSubscriptionEnabled = MyBillingConstants.isSubscriptionEnabled(this);

        if (isSubscriptionEnabled || MinesweeperPreferenceManager.isBonusGameUnlocked(this, "KEY_LOCK_BONUS_GAME1")) {
            ImageView blockImage = findViewById(R.id.blockPuzzleImage);
            TextView blockTxt = findViewById(R.id.blockPuzzleTxt);
            Button playBlock = findViewById(R.id.blockPuzzlePlayButton);
            // Only the image and text are null-checked, so the layout must also contain the play
            // button whenever they exist.
            if (blockImage != null && blockTxt != null) {
                blockImage.setImageResource(R.drawable.ic_icon_block_puzzle);
                blockTxt.setText(R.string.block_puzzle1010);
                playBlock.setText(R.string.play_button);
            }
        } else {
            ImageView blockImage = findViewById(R.id.blockPuzzleImage);
            TextView blockTxt = findViewById(R.id.blockPuzzleTxt);
            Button playBlock = findViewById(R.id.blockPuzzlePlayButton);
            if (blockImage != null && blockTxt != null) {
                blockImage.setImageResource(R.drawable.ic_lock_icon);
                blockTxt.setText(R.string.winMore);
                // A locked tile's button shows the remaining count, a space, then the localized
                // string. For example, a count of 3 gives "3 " followed by that string.
                playBlock.setText(MinesweeperPreferenceManager.getBonusGameCount(this, "KEY_LOCK_BONUS_GAME1") + " " + getResources().getString(R.string.left));
            }
        }

        // The drop number tile follows the same unlocked and locked pattern with its own unlock
        // key.
        if (isSubscriptionEnabled || MinesweeperPreferenceManager.isBonusGameUnlocked(this, "KEY_LOCK_BONUS_GAME2")) {
            ImageView dropImage = findViewById(R.id.dropBlockImage);
            TextView dropTxt = findViewById(R.id.dropBlockTxt);
            Button playDrop = findViewById(R.id.dropBlockPlayButton);
            if (dropImage != null && dropTxt != null) {
                dropImage.setImageResource(R.drawable.ys_drop_number_icon);
                dropTxt.setText(R.string.block_dropNumber);
                playDrop.setText(R.string.play_button);
            }
        } else {
            ImageView dropImage = findViewById(R.id.dropBlockImage);
            TextView dropTxt = findViewById(R.id.dropBlockTxt);
            Button playDrop = findViewById(R.id.dropBlockPlayButton);
            if (dropImage != null && dropTxt != null) {
                dropImage.setImageResource(R.drawable.ic_lock_icon);
                dropTxt.setText(R.string.winMore);
                playDrop.setText(MinesweeperPreferenceManager.getBonusGameCount(this, "KEY_LOCK_BONUS_GAME2") + " " + getResources().getString(R.string.left));
            }
        }

        // The 2048 tile follows the same pattern with the third unlock key.
        if (isSubscriptionEnabled || MinesweeperPreferenceManager.isBonusGameUnlocked(this, "KEY_LOCK_BONUS_GAME3")) {
            ImageView image2048 = findViewById(R.id.image2048);
            TextView txt2048 = findViewById(R.id.txt2048);
            Button playBtn2048 = findViewById(R.id.playButton2048);
            if (image2048 != null && txt2048 != null) {
                image2048.setImageResource(R.drawable.ys_blocks_2048_thumbnail);
                txt2048.setText(R.string.block_puzzle2048);
                playBtn2048.setText(R.string.play_button);
            }
        } else {
            ImageView image2048 = findViewById(R.id.image2048);
            TextView txt2048 = findViewById(R.id.txt2048);
            Button playBtn2048 = findViewById(R.id.playButton2048);
            if (image2048 != null && txt2048 != null) {
                image2048.setImageResource(R.drawable.ic_lock_icon);
                txt2048.setText(R.string.winMore);
                playBtn2048.setText(MinesweeperPreferenceManager.getBonusGameCount(this, "KEY_LOCK_BONUS_GAME3") + " " + getResources().getString(R.string.left));
            }
        }
    }

    /**
     * Every click handler here launches through this helper. It writes a fixed debug log line,
     * ignores a null intent and otherwise calls startActivity on the given activity.
     */
    public static void safedk_BoardViewActivity_startActivity(BoardViewActivity boardViewActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lminesweeper/Button/Mines/BoardViewActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        boardViewActivity.startActivity(intent);
    }
}
