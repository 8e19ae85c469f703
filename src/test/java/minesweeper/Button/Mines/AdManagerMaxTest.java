/*
 * Drives the ad manager through Robolectric's paused main looper, so ad loads, closes and delayed
 * shows happen only when the test idles the looper or moves its clock forward. The first test
 * checks three things: interstitials keep a minimum gap, a rewarded ad runs both its reward and
 * close callbacks and is counted, and a lifetime subscription blocks interstitials while still
 * granting rewards. The second test checks that no interstitial is counted while the 2048 bonus
 * game runs, and that one is counted exactly one second after the start screen resumes. The counts
 * are read back through MinesweeperPreferenceManager.
 */
package minesweeper.Button.Mines;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import Dalmelix.Button.Mines.R;
import minesweeper.Button.Mines.block2048.Block2048Activity;
import minesweeper.Button.Mines.subscription.MyBillingConstants;

@RunWith(RobolectricTestRunner.class)
public class AdManagerMaxTest {
    @Before
    public void setUp() {
        // Resets app state before each test; the counter assertions below expect both ad counts to
        // start at zero.
        TestSupport.resetApp();
        AdManagerMax.setShowInterstitialOnResume(false); // a static flag kept from earlier tests
    }

    @Test
    public void interstitialsKeepTheirSpacingRewardsRunAndSubscribersSeeNoAds() {
        BoardViewActivity activity = Robolectric.buildActivity(BoardViewActivity.class).setup().get();
        shadowOf(getMainLooper()).idle(); // the ad SDK initialises and loads the ads
        Context c = activity;
        AdManagerMax ads = AdManagerMax.getInstance(activity);
        // AtomicIntegers serve as counters because a method reference can only capture effectively
        // final locals; the two Runnables just bump them so the asserts can count callback runs.
        AtomicInteger closed = new AtomicInteger();
        AtomicInteger rewards = new AtomicInteger();
        Runnable onClosed = closed::incrementAndGet;
        Runnable onReward = rewards::incrementAndGet;

        // No interstitial has been shown yet, so no gap applies; idling lets the ad close and run
        // onClosed.
        assertTrue(ads.showInterstitial(onClosed, "test"));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, closed.get());
        assertEquals(1, MinesweeperPreferenceManager.getInterstitialCount(c));
        // rc_time_between_interstitial of the remote config defaults: 120 s between two interstitials.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(119_000));
        // Only 119 s have passed since the first show, one second short of the gap, so this call
        // is refused.
        assertFalse(ads.showInterstitial(onClosed, "test"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1_000));
        // idle() runs due tasks without moving the clock, so exactly 120 s have now passed; an
        // elapsed time equal to the gap is enough.
        assertTrue(ads.showInterstitial(onClosed, "test"));
        shadowOf(getMainLooper()).idle();
        assertEquals(2, MinesweeperPreferenceManager.getInterstitialCount(c));

        // closed reaches 3, not 4: one close for each of the two shown interstitials plus this
        // rewarded one, so the refused call never ran onClosed.
        assertTrue(ads.showRewarded(onClosed, onReward, "HINT"));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, rewards.get());
        assertEquals(3, closed.get());
        assertEquals(1, MinesweeperPreferenceManager.getRewardedCount(c));

        // commit() writes synchronously, so the next calls already see the subscription.
        MinesweeperPreferenceManager.getInstance(c).edit()
                .putString(MyBillingConstants.KEY_SUBSCRIPTION, MyBillingConstants.LIFE_TIME).commit();
        // A full gap has passed, so spacing alone would allow the next interstitial; the refusal
        // comes from the subscription.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(120_000));
        assertFalse(ads.showInterstitial(onClosed, "test"));
        // Still returns true and runs onReward, but neither ad count moves: interstitials stay at
        // 2 and rewarded ads at 1.
        assertTrue(ads.showRewarded(onClosed, onReward, "HINT"));
        shadowOf(getMainLooper()).idle();
        assertEquals(2, rewards.get()); // the reward is given without an ad
        assertEquals(2, MinesweeperPreferenceManager.getInterstitialCount(c));
        assertEquals(1, MinesweeperPreferenceManager.getRewardedCount(c));
    }

    @Test
    public void theInterstitialAskedForBeforeABonusGameComesBackOnTheStartScreen() {
        ActivityController<BoardViewActivity> start = Robolectric.buildActivity(BoardViewActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        Context c = start.get();
        // With -1 stored under this lock key, the 2048 button starts Block2048Activity itself, as
        // the next assertion checks.
        MinesweeperPreferenceManager.getInstance(c).edit()
                .putLong(MinesweeperPreferenceManager.KEY_LOCK_BONUS_GAME3, -1).commit();
        start.get().findViewById(R.id.playButton2048).performClick();
        Intent sent = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(Block2048Activity.class.getName(), sent.getComponent().getClassName());
        // The start screen is paused and stopped as it would be when the game covers it;
        // restart().resume() below brings it back.
        start.pause().stop();

        ActivityController<Block2048Activity> game = Robolectric.buildActivity(Block2048Activity.class, sent).setup();
        // Ten seconds is far past the one-second start delay, yet nothing is counted, so no
        // interstitial shows inside the game.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, MinesweeperPreferenceManager.getInterstitialCount(c));
        game.pause().stop().destroy();

        start.restart().resume();
        // rc_interstitial_start_delay of the remote config defaults: 1 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
        // The delay is counted from the resume: at 999 ms nothing has shown, and at 1000 ms the
        // count becomes 1.
        assertEquals(0, MinesweeperPreferenceManager.getInterstitialCount(c));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, MinesweeperPreferenceManager.getInterstitialCount(c));
    }
}
