/*
 * Robolectric tests that drive the subscription screen through real clicks and read back the plan
 * stored under KEY_SUBSCRIPTION in the app's preferences. One test goes from the main screen's
 * locked bonus game into the plans, checks which card is highlighted as each one is tapped, and
 * expects the trial button to leave the app unpaid. The others cover the exit path back to a game,
 * a stored plan that is cleared once the purchase query reports no purchase, and RSA signature
 * checks on purchase JSON.
 */
package minesweeper.Button.Mines.subscription;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;

import Dalmelix.Button.Mines.R;
import minesweeper.Button.Mines.BoardViewActivity;
import minesweeper.Button.Mines.MinesweeperPreferenceManager;
import minesweeper.Button.Mines.TestSupport;
import minesweeper.Button.Mines.structure.Model;
import minesweeper.Button.Mines.structure.PlayActivity;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    /**
     * Builds a BillingResult with response code OK, used when a test calls billing callbacks by
     * hand.
     */
    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    /**
     * Reads the stored plan with an empty default, so the tests compare against the empty string
     * to mean that no plan is kept.
     */
    private String stored() {
        return MinesweeperPreferenceManager.getInstance(app).getString(MyBillingConstants.KEY_SUBSCRIPTION, "");
    }

    /**
     * getCardBackgroundColor gives a ColorStateList, and getDefaultColor takes its plain-state
     * colour so it can be compared with a resource colour.
     */
    private static int cardColor(Activity a, int id) {
        return ((CardView) a.findViewById(id)).getCardBackgroundColor().getDefaultColor();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void lockedBonusGameOpensPlansThatSelectAndStayUnpaid() {
        BoardViewActivity start = Robolectric.buildActivity(BoardViewActivity.class).setup().get();
        start.findViewById(R.id.blockPuzzlePlayButton).performClick();
        // Robolectric only records the intent and does not launch it, so the test builds the
        // subscription activity from this intent itself.
        Intent sent = shadowOf(start).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), sent.getComponent().getClassName());

        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class, sent).setup().get();
        // Runs the tasks posted to the main looper, such as the billing client's Handler
        // callbacks, before the cards are checked.
        shadowOf(getMainLooper()).idle();
        int grey = app.getResources().getColor(R.color.cardGrey);
        int selected = app.getResources().getColor(R.color.primary0);
        // With no plan stored, all three plan cards are expected to be shown.
        for (int id : new int[]{R.id.leftSubscr, R.id.centerSubscr, R.id.rightSubscr}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        assertEquals(selected, cardColor(a, R.id.centerSubscr)); // the year plan is preselected
        assertEquals(grey, cardColor(a, R.id.leftSubscr));

        a.findViewById(R.id.rightSubscr).performClick();
        assertEquals(selected, cardColor(a, R.id.rightSubscr));
        assertEquals(grey, cardColor(a, R.id.centerSubscr));
        a.findViewById(R.id.leftSubscr).performClick();
        assertEquals(selected, cardColor(a, R.id.leftSubscr));
        assertEquals(grey, cardColor(a, R.id.rightSubscr));

        // In this build launchBillingFlow answers BILLING_UNAVAILABLE, so the trial click is
        // expected to store nothing and keep the screen open.
        a.findViewById(R.id.start_trial).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(MyBillingConstants.isSubscriptionEnabled(a));
        assertEquals("", stored());
        assertFalse(a.isFinishing());

        // Opened without a game to go back to: exit only closes the screen.
        a.findViewById(R.id.exitButton).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void exitRestartsTheGameItCameFrom() {
        // The gameplay travels as a Model.Gameplay ordinal, and exit is expected to hand the same
        // ordinal to PlayActivity.
        Intent intent = new Intent(app, SubscriptionActivity.class)
                .putExtra(PlayActivity.EXTRA_GAMEPLAY, Model.Gameplay.DETONATION.ordinal());
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        a.findViewById(R.id.exitButton).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 matches no ordinal, so a missing extra fails this check.
        assertEquals(Model.Gameplay.DETONATION.ordinal(), next.getIntExtra(PlayActivity.EXTRA_GAMEPLAY, -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void storedPremiumShowsSubscribedStateAndExpiresWhenTheStoreHasNoPurchase() {
        // commit writes synchronously, so the plan is in place before the activity reads it in
        // setup.
        MinesweeperPreferenceManager.getInstance(app).edit()
                .putString(MyBillingConstants.KEY_SUBSCRIPTION, MyBillingConstants.YEAR_SUBSCRIPTION_NOTRIAL).commit();
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class,
                new Intent(app, SubscriptionActivity.class)).setup().get();
        // A stored plan hides the centre card and switches the texts to the subscribed state.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.centerSubscr).getVisibility());
        assertEquals(app.getString(R.string.subscribed), text(a, R.id.trial_description));
        assertEquals(app.getString(android.R.string.ok), text(a, R.id.start_trial));
        assertEquals(app.getString(R.string.subscription_year_period), text(a, R.id.selectedPeriodTxt));

        // Billing connects and runs its product and in-app purchase queries; then the store answers the
        // subscription purchase query with no purchase: the expired subscription is cleared.
        shadowOf(getMainLooper()).idle();
        // Idling alone leaves the stored plan in place; the explicit callback below delivers the
        // empty subscription answer.
        assertEquals(MyBillingConstants.YEAR_SUBSCRIPTION_NOTRIAL, stored());
        // Feeds OK with an empty purchase list to the shared client's callback, the answer that
        // the next asserts expect to clear the plan.
        MyBillingClient.getInstance(a, a).onQueryPurchasesResponse(ok(), new ArrayList<Purchase>());
        assertEquals("", stored());
        assertFalse(MyBillingConstants.isSubscriptionEnabled(a));
    }

    @Test
    public void securityChecksThePurchaseSignature() throws Exception {
        // A fresh 2048-bit RSA pair means the signature is valid only against this test's public
        // key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String json = "{\"productId\":\"premium_month\",\"purchaseToken\":\"t1\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        // NO_WRAP keeps the Base64 text on one line, with no newline characters.
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(publicKey, json, signature));
        // Changing the product id while keeping the signature must fail, since SHA1withRSA covers
        // the exact bytes of the JSON.
        assertFalse(Security.verifyPurchase(publicKey, json.replace("premium_month", "life_time"), signature));

        // The app checks with its own store key, so a purchase signed with another key grants nothing.
        MyBillingClient.getInstance(app, null).onPurchasesUpdated(ok(),
                Collections.singletonList(new Purchase(json, signature)));
        assertFalse(MyBillingConstants.isSubscriptionEnabled(app));
    }
}
