/*
 * Shows a purchase screen with three cards (a monthly plan, a yearly plan and a one-time lifetime
 * product), fills in their prices from billing product details and starts the chosen purchase
 * through MyBillingClient. onCreate reads the product details MyBillingClient currently holds and
 * highlights the default second card. onBillingChecked later replaces that list and redraws, and
 * card clicks change selectedSubs, which selectSubscription maps to selectedSKU. When a purchase
 * completes, or premium is already active at creation, onPurchaseComplited hides the cards and
 * sets purchaseWasDone, which onExitClick and onStop read. Leaving reopens PlayActivity with the
 * original extras when the start intent carried a gameplay value.
 */
package minesweeper.Button.Mines.subscription;

import Dalmelix.Button.Mines.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

import minesweeper.Button.Mines.DayStreak.DayStreakPreference;
import minesweeper.Button.Mines.FirebaseEventTracking;
import minesweeper.Button.Mines.RemoteConfig;
import minesweeper.Button.Mines.structure.PlayActivity;

/**
 * Registers itself as the PurchaseListener passed to MyBillingClient, so billing results arrive
 * through onBillingChecked and onPurchaseComplited.
 */
public class SubscriptionActivity extends Activity implements MyBillingClient.PurchaseListener {
    /**
     * Product details iterated by selectSubscription; replaced wholesale by each onBillingChecked
     * call.
     */
    ArrayList<ProductDetails> skuLists = null;
    TextView startTrialButton;
    /**
     * Read from the start intent; only together with purchaseWasDone does it make onExitClick
     * repair the day streak.
     */
    boolean restoreStreakAfterPurchase = false;
    /**
     * Set only in onPurchaseComplited, which onCreate also calls when premium is already active,
     * so it is true in that case too.
     */
    boolean purchaseWasDone = false;
    /**
     * Kept so onExitClick can copy every original extra into the PlayActivity intent.
     */
    private Intent startIntent;

    /**
     * This index is 1-based: selectSubscription indexes tabSkuList with selectedSubs - 1, so it
     * must stay in 1..3 (2 gives tabSkuList[1], "premium_year_notrial").
     */
    private int selectedSubs = 2; // 1 - first plan, 2 - second plan, etc..

    /**
     * The order matches the cards: index 0 fills price1txt on the left card, 1 fills price2txt in
     * the centre, and 2 fills price3txt on the right, priced as a one-time product rather than a
     * subscription.
     */
    private String[] tabSkuList = {"premium_month", "premium_year_notrial", "life_time"};
    /**
     * Matches the default selectedSubs of 2 and is overwritten by the first selectSubscription
     * call anyway.
     */
    private String selectedSKU = "premium_year_notrial";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView; Android rejects window features
        // requested after content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subscription);
        // Passing this as the listener routes later billing callbacks back to this activity.
        skuLists = MyBillingClient.getInstance(this, this).getSkuDetails();
        // Runs before the intent is read because it depends only on selectedSubs and skuLists.
        selectSubscription();
        startIntent = getIntent();
        restoreStreakAfterPurchase = startIntent.getBooleanExtra("KEY_RESTORE_STREAK_AFTER_PURCHASE", false);
        boolean premiumIsActive = MyBillingConstants.isSubscriptionEnabled(this);

        // With premium already active, the screen goes straight to the subscribed state; the empty
        // id makes onPurchaseComplited look up the stored subscription, and purchaseWasDone
        // becomes true, so onStop will confirm purchases.
        if (premiumIsActive) {
            onPurchaseComplited("");
        }

        FirebaseEventTracking.trackItem(this, "SUBSCRIPTION_ACTIVITY");

        // With the remote flag on and no premium, the button reads Continue and the exit button is
        // hidden from 0.5 s until 3.5 s after creation.
        if (RemoteConfig.getPWContinueAndTimer() && !premiumIsActive) {
            final View exitButton = findViewById(R.id.exitButton);
            startTrialButton = findViewById(R.id.start_trial);
            startTrialButton.setText(R.string.Continue);
            Runnable setInvisible = new Runnable() {
                @Override
                public void run() {
                    if (exitButton != null)
                        exitButton.setVisibility(View.INVISIBLE);
                }
            };
            // A no-argument Handler posts to the Looper of the creating thread, here the main
            // thread, so the visibility changes run on the UI thread.
            Handler handler1 = new Handler();
            handler1.postDelayed(setInvisible, 500);

            Runnable setVisible = new Runnable() {
                @Override
                public void run() {
                    if (exitButton != null)
                        exitButton.setVisibility(View.VISIBLE);
                }
            };
            Handler handler2 = new Handler();
            handler2.postDelayed(setVisible, 3500);
        }
        // The heading text is chosen by a remote-config flag.
        TextView premiumTv = (TextView) findViewById(R.id.minesweeperPremium);
        if (RemoteConfig.getPWUnlockFullAccess())
            premiumTv.setText(R.string.fullaccess);
        else
            premiumTv.setText(R.string.premium);
    }

    /**
     * Each card handler stores its 1-based index and redraws the selection, prices and button
     * label.
     */
    public void onCard1Click(View view) {
        selectedSubs = 1;
        selectSubscription();
    }

    public void onCard2Click(View view) {
        selectedSubs = 2;
        selectSubscription();
    }

    public void onCard3Click(View view) {
        selectedSubs = 3;
        selectSubscription();
    }

    private void selectSubscription() {
        // For example, selectedSubs 3 gives index 2, so selectedSKU becomes "life_time".
        selectedSKU = tabSkuList[selectedSubs - 1];

        // manage card colors.
        int clrDeselected = getResources().getColor(R.color.cardGrey);
        int clrSelected = getResources().getColor(R.color.primary0);
        final CardView monthPlanContainer = findViewById(R.id.leftSubscr);
        monthPlanContainer.setCardBackgroundColor(selectedSubs == 1 ? clrSelected : clrDeselected);
        final CardView year2Container = findViewById(R.id.centerSubscr);
        year2Container.setCardBackgroundColor(selectedSubs == 2 ? clrSelected : clrDeselected);
        final CardView lifetimeContainer = findViewById(R.id.rightSubscr);
        lifetimeContainer.setCardBackgroundColor(selectedSubs == 3 ? clrSelected : clrDeselected);

        // For each product, the card price is filled first: subscriptions use getPriceSub and the
        // lifetime product uses getPriceInApp. Then, if that product is the selected one, the
        // summary area (price, description, period, button label) is filled. Ids matching no
        // branch are skipped, and an empty list changes only the card colours.
        for (ProductDetails details: skuLists) {

            String sku = details.getProductId();
            if (tabSkuList[0].equals(sku)) {
                final TextView price1Container = findViewById(R.id.price1txt);
                price1Container.setText(getPriceSub(details));
            } else if (tabSkuList[1].equals(sku)) {
                final TextView price2Container = findViewById(R.id.price2txt);
                price2Container.setText(getPriceSub(details));
            } else if (tabSkuList[2].equals(sku)) {   // life time
                final TextView price2Container = findViewById(R.id.price3txt);
                price2Container.setText(getPriceInApp(details));
            }

            if (sku.equals("premium_subscr")) {
                if (selectedSKU == "premium_subscr") {
                    String price = getPriceSub(details);
                    TextView selectedPriceTxt = (TextView) findViewById(R.id.selectedPrice);
                    if (selectedPriceTxt != null) {
                        selectedPriceTxt.setText(price);
                    }
                    String desc = getResources().getString(R.string.trial_description_year, price);
                    TextView trialDescription = (TextView) findViewById(R.id.trial_description);
                    if (trialDescription != null) {
                        trialDescription.setText(desc);
                    }
                    TextView selPeriodTxt = (TextView) findViewById(R.id.selectedPeriodTxt);
                    selPeriodTxt.setText(getResources().getString(R.string.subscription_year_period));

                    Button btn = (Button) findViewById(R.id.start_trial);
                    if (btn != null) {
                        btn.setText(getResources().getString(R.string.start_free_trial));
                    }
                }
            } else if (sku.equals("premium_year_notrial")) {
                // The yearly no-trial plan pairs its price with the no-trial description and a Buy
                // now label.
                if (selectedSKU == "premium_year_notrial") {
                    String price = getPriceSub(details);
                    TextView selectedPriceTxt = (TextView) findViewById(R.id.selectedPrice);
                    if (selectedPriceTxt != null) {
                        selectedPriceTxt.setText(price);
                    }
                    String desc = getResources().getString(R.string.notrial_description_year, price);
                    TextView trialDescription = (TextView) findViewById(R.id.trial_description);
                    if (trialDescription != null) {
                        trialDescription.setText(desc);
                    }
                    TextView selPeriodTxt = (TextView) findViewById(R.id.selectedPeriodTxt);
                    selPeriodTxt.setText(getResources().getString(R.string.subscription_year_period));

                    Button btn = (Button) findViewById(R.id.start_trial);
                    if (btn != null) {
                        btn.setText(getResources().getString(R.string.buy_now));
                    }
                }
            } else if (sku.equals("premium_month")) {
                // The monthly plan uses the monthly trial description and a Start free trial
                // label.
                if (selectedSKU == "premium_month") {
                    String price = getPriceSub(details);
                    TextView selectedPriceTxt = (TextView) findViewById(R.id.selectedPrice);
                    if (selectedPriceTxt != null) {
                        selectedPriceTxt.setText(price);
                    }
                    String desc = getResources().getString(R.string.trial_description_month, price);
                    TextView trialDescription = (TextView) findViewById(R.id.trial_description);
                    if (trialDescription != null) {
                        trialDescription.setText(desc);
                    }
                    TextView selPeriodTxt = (TextView) findViewById(R.id.selectedPeriodTxt);
                    selPeriodTxt.setText(getResources().getString(R.string.subscription_month_period));

                    Button btn = (Button) findViewById(R.id.start_trial);
                    if (btn != null) {
                        btn.setText(getResources().getString(R.string.start_free_trial));
                    }
                }
            } else if (sku.equals("life_time")) {   // life time
                // The lifetime product takes its price from the one-time offer and shows the
                // forever period.
                if (selectedSKU == "life_time") {
                    String price = getPriceInApp(details);
                    TextView selectedPriceTxt = (TextView) findViewById(R.id.selectedPrice);
                    if (selectedPriceTxt != null) {
                        selectedPriceTxt.setText(price);
                    }
                    String desc = getResources().getString(R.string.trial_description_lifetime, price);
                    TextView trialDescription = (TextView) findViewById(R.id.trial_description);
                    if (trialDescription != null) {
                        trialDescription.setText(desc);
                    }
                    TextView selPeriodTxt = (TextView) findViewById(R.id.selectedPeriodTxt);
                    selPeriodTxt.setText(getResources().getString(R.string.forever));

                    Button btn = (Button) findViewById(R.id.start_trial);
                    if (btn != null) {
                        btn.setText(getResources().getString(R.string.buy_now));
                    }
                }
            }
        }
        // Applied after the loop, so while the remote flag is on, Continue replaces whatever label
        // the selected branch set.
        if (RemoteConfig.getPWContinueAndTimer()) {
            Button btn = (Button) findViewById(R.id.start_trial);
            if (btn != null) {
                btn.setText(getResources().getString(R.string.Continue));
            }
        }
    }

    /**
     * Returns the formatted price of the first pricing phase of the first offer when that phase
     * costs more than zero. Otherwise it scans every phase of every offer in list order for the
     * first paid one. An empty string comes back when the offer or phase structure is missing.
     * Example: first-offer phases [free trial 0, 4.99 monthly] give amount 0, and the scan returns
     * the 4.99 phase.
     */
    private String getPriceSub(ProductDetails productDetails) {

        List<ProductDetails.SubscriptionOfferDetails> lso =
                productDetails.getSubscriptionOfferDetails();

        String result = "";

        if (lso == null || lso.size()==0) {
            return result;
        }

        ProductDetails.SubscriptionOfferDetails sod = lso.get(0);
        if (sod == null) {
            return result;
        }

        ProductDetails.PricingPhases pp = sod.getPricingPhases();
        if (pp == null) {
            return result;
        }

        List<ProductDetails.PricingPhase> lpp = pp.getPricingPhaseList();
        if (lpp == null || lpp.size()==0) {
            return result;
        }

        ProductDetails.PricingPhase p = lpp.get(0);
        if (p == null) {
            return result;
        }

        long amount = p.getPriceAmountMicros();
        result = p.getFormattedPrice();

        // Amounts are in micros, so 4.99 arrives as 4990000; a zero means the first phase is free,
        // typically a trial.
        if (amount > 0) {
            return result;
        }

        // first phase is free (trial): look for the first paid phase among all offers
        for (ProductDetails.SubscriptionOfferDetails lsOffer: lso) {
            ProductDetails.PricingPhases ossopp = lsOffer.getPricingPhases();
            List<ProductDetails.PricingPhase> lsspp = ossopp.getPricingPhaseList();
            for (ProductDetails.PricingPhase ppi: lsspp) {
                if (ppi.getPriceAmountMicros() > 0) {
                    return ppi.getFormattedPrice();
                }
            }
        }

        // Reached when every phase is free; returns the first phase's formatted price.
        return result;
    }

    /**
     * Returns the one-time offer's formatted price, or an empty string when the product has no
     * one-time offer details.
     */
    private String getPriceInApp(ProductDetails productDetails) {
        ProductDetails.OneTimePurchaseOfferDetails otpod =
                productDetails.getOneTimePurchaseOfferDetails();
        String result = "";

        if (otpod == null) {
            return result;
        }

        result = otpod.getFormattedPrice();

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A fixed entry goes into the bundle before the superclass saves its own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @SuppressLint({"InlinedApi", "AppCompatMethod"})
    private void hideBottomBar() {
        // Sticky immersive mode hides the status and navigation bars; a swipe shows them briefly,
        // and then they hide again.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied again on every focus change, whether gained or lost, so the bars are hidden once
        // more after another window has held focus.
        hideBottomBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume, so the window stays fullscreen after the activity returns to
        // the foreground.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Without an active subscription, the lifetime id goes through the in-app purchase flow and
     * the other ids through the subscription flow. With one active, the button, labelled OK by
     * onPurchaseComplited, just exits.
     */
    public void onSubscriptionClick(View v) {
        if (!MyBillingConstants.isSubscriptionEnabled(this)) {
            if (selectedSKU != "life_time")
                MyBillingClient.getInstance(this, this).launchSubscriptions(selectedSKU, this);
            else
                MyBillingClient.getInstance(this, this).launchInapPurchase(selectedSKU, this);
        } else {
            onExitClick(v);
        }
    }

    public void onExitClick(View v) {
        // The streak is repaired only when the caller asked for it and purchaseWasDone is set,
        // which includes premium already being active on opening.
        if (restoreStreakAfterPurchase && purchaseWasDone) {
            DayStreakPreference.repairStreak(this);
        }
        if (startIntent != null) {
            // -999 is the default used when the extra is absent; any other value reopens
            // PlayActivity with all of the start intent's extras copied over.
            if (startIntent.getIntExtra(PlayActivity.EXTRA_GAMEPLAY, -999) != -999) {
                Intent i = new Intent(this, PlayActivity.class);
                i.putExtras(startIntent);
                startActivity(i);
            }
        }
        // The screen finishes in every case, whether or not a game was reopened.
        SubscriptionActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the exit button; the null view is never read by onExitClick.
        onExitClick(null);
    }

    @Override
    public void onPurchaseComplited(String sku) {
        purchaseWasDone = true;
        TextView selectedPriceTxt = (TextView) findViewById(R.id.selectedPrice);
        if (selectedPriceTxt != null) {
            selectedPriceTxt.setText("");
        }
        TextView trialDescription = (TextView) findViewById(R.id.trial_description);
        if (trialDescription != null) {
            trialDescription.setText(R.string.subscribed);
        }
        Button btn = (Button) findViewById(R.id.start_trial);
        if (btn != null) {
            btn.setText(android.R.string.ok);
        }
        final CardView monthPlanContainer = findViewById(R.id.leftSubscr);
        monthPlanContainer.setVisibility(View.INVISIBLE);
        final CardView year2Container = findViewById(R.id.centerSubscr);
        year2Container.setVisibility(View.INVISIBLE);
        final CardView lifetimeContainer = findViewById(R.id.rightSubscr);
        lifetimeContainer.setVisibility(View.INVISIBLE);

        // An empty id, as passed from onCreate, is replaced by the subscription MyBillingConstants
        // has stored. Any id outside the four handled below leaves the period text unchanged.
        if (sku.length()==0)
            sku = MyBillingConstants.getSubscription(this);

        TextView selPeriodTxt = (TextView) findViewById(R.id.selectedPeriodTxt);
        if (sku.equals("premium_month"))
            selPeriodTxt.setText(getResources().getString(R.string.subscription_month_period));
        else if (sku.equals("premium_subscr"))
            selPeriodTxt.setText(getResources().getString(R.string.subscription_year_period));
        else if (sku.equals("premium_year_notrial"))
            selPeriodTxt.setText(getResources().getString(R.string.subscription_year_period));
        else if (sku.equals("life_time"))
            selPeriodTxt.setText(getResources().getString(R.string.forever));
    }

    @Override
    public void onBillingChecked(ArrayList<ProductDetails> skuLists) {
        // Once the billing query delivers products, the list is replaced and the screen redrawn so
        // the card prices appear.
        this.skuLists = skuLists;
        selectSubscription();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After a purchase, both the in-app and subscription purchases are confirmed. This happens
        // on every stop of this activity, not just the first.
        if (purchaseWasDone) {
            MyBillingClient.getInstance(this, this).confirmInappSPurchase();
            MyBillingClient.getInstance(this, this).confirmSubscriptionPurchase();
        }
    }
}
