/*
 * Starts the launcher screen, BoardViewActivity, fresh for each test and checks its buttons and
 * the activity each click starts, as recorded by Robolectric's shadow. Buttons are found either by
 * id or by their visible text, through a depth-first walk of the window's view tree. A click
 * helper first asserts the button is shown, then returns the next started intent. The tests cover
 * the labels on opening and a new game reaching PlayActivity with Minesweeper gameplay. They also
 * cover a locked bonus game that opens the subscription screen until a year subscription is
 * stored, and the Continue label that changes once a played game has been stopped.
 */
package minesweeper.Button.Mines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import Dalmelix.Button.Mines.R;
import minesweeper.Button.Mines.blockpuzzlerotate.BlockPuzzleActivity;
import minesweeper.Button.Mines.structure.BoardView;
import minesweeper.Button.Mines.structure.MinesweeperPlay;
import minesweeper.Button.Mines.structure.Model;
import minesweeper.Button.Mines.structure.PlayActivity;
import minesweeper.Button.Mines.subscription.MyBillingConstants;
import minesweeper.Button.Mines.subscription.SubscriptionActivity;

/** The start screen, started as the launcher. */
@RunWith(RobolectricTestRunner.class)
public class BoardViewActivityTest {
    /**
     * Kept so the tests can move the screen through pause, stop, restart and resume.
     */
    private ActivityController<BoardViewActivity> controller;
    private BoardViewActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        controller = Robolectric.buildActivity(BoardViewActivity.class).setup();
        activity = controller.get();
    }

    private Button button(int textId) {
        return find(activity.getWindow().getDecorView(), activity.getString(textId));
    }

    /**
     * Pre-order depth-first search that returns the first Button whose text has the same
     * characters as the string, or null if none does. contentEquals works even when the text is a
     * styled CharSequence.
     */
    private static Button find(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent clickAndGetStarted(View button) {
        // isShown() also requires every ancestor to be visible, so a button inside a hidden
        // container fails here.
        assertTrue(button.isShown());
        button.performClick();
        // getNextStartedActivity() removes the intent it returns and gives null when nothing was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void opensWithItsButtons() {
        for (int id : new int[]{R.string.start_new_game, R.string.start_detonation, R.string.start_tutorial,
                R.string.start_daily_challenge}) {
            assertTrue(button(id).isShown());
        }
        // With no saved game, the Continue button shows the remove-ads text. Each locked bonus
        // game shows its number followed by the "left" string.
        assertEquals(activity.getString(R.string.removeAds), text(R.id.continueGameButton));
        assertEquals(activity.getString(R.string.winMore), text(R.id.blockPuzzleTxt));
        assertEquals("5 " + activity.getString(R.string.left), text(R.id.blockPuzzlePlayButton));
        assertEquals("10 " + activity.getString(R.string.left), text(R.id.dropBlockPlayButton));
        assertEquals("15 " + activity.getString(R.string.left), text(R.id.playButton2048));
    }

    @Test
    public void newGameStartsTheClassicGame() {
        Intent intent = clickAndGetStarted(button(R.string.start_new_game));
        assertStarts(PlayActivity.class, intent);
        // The gameplay travels as an ordinal int; the default of -1 makes a missing extra fail.
        assertEquals(Model.Gameplay.MINESWEEPER.ordinal(), intent.getIntExtra(PlayActivity.EXTRA_GAMEPLAY, -1));
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        // PlayActivity built from that intent runs a MinesweeperPlay.
        assertTrue(play.getGameplay() instanceof MinesweeperPlay);
    }

    @Test
    public void lockedBonusGameOpensSubscriptionUnlessPremium() {
        Button play = activity.findViewById(R.id.blockPuzzlePlayButton);
        // Without a subscription, the locked game opens the subscription screen.
        assertStarts(SubscriptionActivity.class, clickAndGetStarted(play));

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(MyBillingConstants.KEY_SUBSCRIPTION, MyBillingConstants.YEAR_SUBSCRIPTION).commit();
        // The stored subscription is picked up on resume: the button then reads Play, the label
        // names the game, and a click starts BlockPuzzleActivity.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.play_button), play.getText().toString());
        assertEquals(activity.getString(R.string.block_puzzle1010), text(R.id.blockPuzzleTxt));
        assertStarts(BlockPuzzleActivity.class, clickAndGetStarted(play));
    }

    @Test
    public void continueButtonSaysContinueOnceAGameIsSaved() {
        Button cont = activity.findViewById(R.id.continueGameButton);
        // Before any game is saved, Continue also leads to the subscription screen.
        assertStarts(SubscriptionActivity.class, clickAndGetStarted(cont));

        // a game started and left (onStop saves it)
        Intent newGame = clickAndGetStarted(button(R.string.start_new_game));
        // The start screen is paused and stopped as the game covers it.
        controller.pause().stop();
        ActivityController<PlayActivity> game = Robolectric.buildActivity(PlayActivity.class, newGame).setup();
        BoardView board = game.get().findViewById(R.id.minesweeper_board);
        // The board is drawn into an off-screen bitmap before the cell rectangle is read, since
        // Robolectric draws nothing itself.
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect cell = Model.getInstance().getFieldCell(0, 0).getRect();
        // Sends the click as pixel coordinates at the cell's centre straight to the activity's
        // board handler, with no touch event.
        game.get().onMinesweeperBoardClick(cell.centerX(), cell.centerY());
        assertTrue(Model.getInstance().isGameStarted());
        game.pause().stop().destroy();
        // Runs any tasks posted while the game stopped before the start screen comes back.
        shadowOf(Looper.getMainLooper()).idle();

        // Once the start screen is back, Continue reads "Continue" and now starts PlayActivity
        // with Minesweeper gameplay.
        controller.restart().start().resume();
        assertEquals(activity.getString(R.string.ContinueGameButton), cont.getText().toString());
        Intent intent = clickAndGetStarted(cont);
        assertStarts(PlayActivity.class, intent);
        assertEquals(Model.Gameplay.MINESWEEPER.ordinal(), intent.getIntExtra(PlayActivity.EXTRA_GAMEPLAY, -1));
    }
}
