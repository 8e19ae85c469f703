/*
 * Holds the product ids the billing code queries and saves the active premium product id in
 * preferences under one key. A stored id matching one of the four products means premium is
 * active, and the empty string means it is not.
 */
package minesweeper.Button.Mines.subscription;

import android.content.Context;
import android.content.SharedPreferences;

import minesweeper.Button.Mines.AdManagerMax;
import minesweeper.Button.Mines.MinesweeperPreferenceManager;

public class MyBillingConstants {
    public static final String LIFE_TIME = "life_time";

    //subscription
    public static final String YEAR_SUBSCRIPTION = "premium_subscr";
    public static final String YEAR_SUBSCRIPTION_NOTRIAL = "premium_year_notrial";
    public static final String MONTH_SUBSCRIPTION = "premium_month";

    public static final String KEY_SUBSCRIPTION = "KEY_SUBSCRIPTION";
    /**
     * Base64 public key given to Security.verifyPurchase when purchase signatures are checked.
     */
    protected static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArDbrsBfapCM+oWfXZr9TQVmHw+NUtUU32MvlwEjPZnpig3LkV9T+39nfzQBNEBUTIyl8zr2loolmNQsRN66Ql9+mVZs5GRN2RRgTUZSA12HErZI5jVrAvMWb3fLOkPwp8fQHE1aobVV8AxDnwO8QHopc1rvHnMn4xkpKirTOvscULCtUkEBFT0oIX8OW1Bl/IwS21OhqbAU8j7WbVv9INAzroGRuHDKDVhu+UsfopyWvaoJEQA3UMAxXRJ3kvWDo5qkI+quQvTL1KfwcvyKgXib4I/ClJm1LyyJ5PGHo3EWfb+0QWL20k17Ax3sqazLqWW4tGbJs9DUMETA4OQHZfwIDAQAB";

    protected static String getSubscription(Context context) {
        return MinesweeperPreferenceManager.getInstance(context).getString(MyBillingConstants.KEY_SUBSCRIPTION, "");
    }

    /**
     * Compares the stored value with the four product ids; the empty default, or any other string,
     * counts as not subscribed.
     */
    public static boolean isSubscriptionEnabled(Context context) {
        String subscriptionValue = getSubscription(context);
        return subscriptionValue.equals(YEAR_SUBSCRIPTION) || subscriptionValue.equals(YEAR_SUBSCRIPTION_NOTRIAL) || subscriptionValue.equals(MONTH_SUBSCRIPTION) || subscriptionValue.equals(LIFE_TIME);
    }

    /**
     * Writes with apply, then calls AdManagerMax.checkSubscription so the ad state follows the new
     * value.
     */
    protected static void setSubscription(Context context, String subscriptionMode) {
        SharedPreferences.Editor editor;

        editor = MinesweeperPreferenceManager.getInstance(context).edit();
        editor.putString(MyBillingConstants.KEY_SUBSCRIPTION, subscriptionMode);
        editor.apply();

        AdManagerMax.checkSubscription();
    }

    /**
     * Resets the key to the empty string, which isSubscriptionEnabled treats as no subscription.
     */
    protected static void endSubscription(Context context) {
        SharedPreferences.Editor editor;
        editor = MinesweeperPreferenceManager.getInstance(context).edit();
        editor.putString(MyBillingConstants.KEY_SUBSCRIPTION, "");
        editor.apply();
    }

}
