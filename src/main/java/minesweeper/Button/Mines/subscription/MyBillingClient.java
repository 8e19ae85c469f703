/*
 * Wraps the Play Billing client in one shared instance that loads product details, restores the
 * user's premium state from existing purchases, launches purchase flows, and acknowledges or
 * consumes purchases. getInstance stores the latest listener and context, and it reconnects when
 * the client is not ready. A finished setup clears the cached state and starts the subscription
 * query, the one-time query and two acknowledge passes, all in parallel. The subscription path and
 * the in-app path each set a checked flag and call checkNoPurchase. The stored premium product id
 * itself lives in preferences through MyBillingConstants.
 */
package minesweeper.Button.Mines.subscription;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import minesweeper.Button.Mines.FirebaseEventTracking;
import minesweeper.Button.Mines.MinesweeperPreferenceManager;

public class MyBillingClient implements PurchasesUpdatedListener, PurchasesResponseListener {
    /**
     * Shared instance, created by the first getInstance call and reused after that; its
     * BillingClient keeps the context it was first built with, even after getInstance replaces the
     * context field.
     */
    private static MyBillingClient instance;
    private String TAG = "MyLogs";
    public BillingClient mBillingClient;
    /**
     * Products from both detail queries, in arrival order. It is cleared on each setup so a
     * reconnect does not duplicate entries, and it is handed to onBillingChecked.
     */
    private ArrayList<ProductDetails> skuDetailsArrayList = new ArrayList<>();
    /**
     * Lookup by product id for both launch methods. It is never cleared, so entries from earlier
     * connections are replaced by id rather than removed.
     */
    private HashMap<String, ProductDetails> skuDetailsSkuMapInApp = new HashMap<>();
    private Context context;
    /**
     * Becomes true only after onQueryPurchasesResponse gets an OK result; a non-OK result returns
     * before the assignment, so checkNoPurchase cannot act for that connection.
     */
    private boolean subscriptionChecked = false;
    private QueryProductDetailsParams subs_params;
    public QueryProductDetailsParams inap_params;
    /**
     * Set once the in-app purchase query answers, whatever its code, but that query only starts
     * after an OK product-details result.
     */
    private boolean purchaseChecked = false;
    /**
     * True once either path sees a verified purchased item; it keeps checkNoPurchase from clearing
     * the stored subscription.
     */
    private boolean foundPurchase = false;
    private PurchaseListener purchaseListener;

    /**
     * Verified in-app purchases from the latest checkInapp, waiting to be consumed. A purchase
     * holding several products is added once per product.
     */
    private final ArrayList<Purchase> inAppToConsumePurchases = new ArrayList<>();

    /**
     * Builds the query parameters and the BillingClient but does not connect; getInstance starts
     * the connection.
     */
    public MyBillingClient(Context context) {
        this.context = context;
        newBillingClient();
    }

    /**
     * Replaces the listener and context on every call, so callbacks reach the latest caller. It
     * connects only when the client is not ready, so repeated calls while connected start no new
     * queries.
     */
    public static MyBillingClient getInstance(Context context, PurchaseListener purchaseListener) {
        if (instance == null) {
            instance = new MyBillingClient(context);
        }
        instance.purchaseListener = purchaseListener;
        instance.context = context;
        if (!instance.isReady()) {
            instance.newBillingConnection();
        }

        return instance;
    }

    public ArrayList<ProductDetails> getSkuDetails() {
        return skuDetailsArrayList;
    }

    public boolean isSkuDetailsAvailable() {
        return skuDetailsArrayList != null && skuDetailsArrayList.size() > 0;
    }

    public boolean isReady() {
        return mBillingClient.isReady();
    }

    /**
     * onPurchaseComplited fires per product of each verified new purchase; onBillingChecked
     * receives the loaded product list once both purchase checks have finished.
     */
    public interface PurchaseListener {
        void onPurchaseComplited(String sku);

        void onBillingChecked(ArrayList<ProductDetails> skuDetails);
    }

    /**
     * Prepares an INAPP query for the lifetime product and a SUBS query for the three subscription
     * products. It then builds the client with this object as purchase listener and pending
     * purchases enabled for one-time products.
     */
    public void newBillingClient() {

        List<QueryProductDetailsParams.Product> inappProducts = new ArrayList<>();
        inappProducts.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(MyBillingConstants.LIFE_TIME)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );
        inap_params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(inappProducts)
                        .build();


        List<QueryProductDetailsParams.Product> subsProducts = new ArrayList<>();
        subsProducts.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(MyBillingConstants.YEAR_SUBSCRIPTION)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );
        subsProducts.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(MyBillingConstants.YEAR_SUBSCRIPTION_NOTRIAL)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );
        subsProducts.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(MyBillingConstants.MONTH_SUBSCRIPTION)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );
        subs_params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(subsProducts)
                        .build();


        mBillingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    public void newBillingConnection() {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("MyLogs", "billing connected");

                // Resets the per-connection state before any query starts, so flags left from an
                // earlier connection cannot satisfy checkNoPurchase early. The four calls below
                // are asynchronous, and their callbacks can answer in any order.
                skuDetailsArrayList.clear();
                foundPurchase = false;
                subscriptionChecked = false;
                purchaseChecked = false;
                checkSubscription();
                checkInapp();
                confirmSubscriptionPurchase();
                confirmInappSPurchase();

            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("MyLogs", "billing disconnected");
            }
        });
    }

    /**
     * Acts only after both checks have finished. Example: with no purchase on either path,
     * foundPurchase is false and both flags are true, so the stored value is cleared and then the
     * listener gets the product list. Once both flags are set, every later call repeats the
     * notification.
     */
    private void checkNoPurchase() {
        if (!foundPurchase && subscriptionChecked && purchaseChecked) {
            subscriptionEnd();
            Log.d("MyLogs", "NO purchase found,  subscriptionEnd()");
        }

        if (purchaseListener != null && subscriptionChecked && purchaseChecked) {
            purchaseListener.onBillingChecked(skuDetailsArrayList);
        }
    }

    /**
     * Delegates to Security.verifyPurchase with the bundled key, and an IOException counts as
     * invalid; the context argument is not used.
     */
    private boolean verifyValidSignature(String signedData, String signature, Context context) {
        String base64EncodedPublicKey = MyBillingConstants.BASE_64_ENCODED_PUBLIC_KEY;
        try {
            return Security.verifyPurchase(base64EncodedPublicKey, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * For each product returned, it also starts a SUBS purchase query through
     * getSubscriptionRenewingDate, and those answers arrive in onQueryPurchasesResponse.
     */
    public void checkSubscription() {

        mBillingClient.queryProductDetailsAsync(
                subs_params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                        // On failure nothing is cached and checkNoPurchase is not called from this
                        // callback.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            return;
                        }
                        List<ProductDetails> list = queryProductDetailsResult.getProductDetailsList();
                        if (list != null && !list.isEmpty()) {
                            for (ProductDetails skuDetails : list) {
                                // With three products returned, three identical SUBS purchase
                                // queries are issued, so onQueryPurchasesResponse runs three
                                // times.
                                getSubscriptionRenewingDate(skuDetails, true);
                                skuDetailsArrayList.add(skuDetails);
                                skuDetailsSkuMapInApp.put(skuDetails.getProductId(), skuDetails);
                            }
                        }
                        // Uses whatever flags are set at this moment; subscriptionChecked comes
                        // from the purchase-query callback, which may or may not have answered
                        // yet.
                        checkNoPurchase();
                    }
                }
        );
    }


    /**
     * The purchase query is nested inside the details callback, so a failed details query leaves
     * purchaseChecked false for this connection.
     */
    public void checkInapp() {

        // Cleared before the asynchronous work, so only purchases found by this run are consumed
        // later.
        inAppToConsumePurchases.clear();

        mBillingClient.queryProductDetailsAsync(
                inap_params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            return;
                        }
                        List<ProductDetails> list = queryProductDetailsResult.getProductDetailsList();
                        if (list != null) {
                            for (ProductDetails skuDetails : list) {
                                skuDetailsArrayList.add(skuDetails);
                                skuDetailsSkuMapInApp.put(skuDetails.getProductId(), skuDetails);
                            }
                        }

                        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult1, List<Purchase> purchasesList) {


                                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (purchasesList != null) {
                                        for (Purchase purchase : purchasesList) {
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                                    && verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature(), context)) {
                                                // In DEMO mode verified purchases are neither stored
                                                // nor counted, so checkNoPurchase can then clear the
                                                // stored value.
                                                if (!MinesweeperPreferenceManager.DEMO) {
                                                    for (String sku : purchase.getProducts()) {
                                                        // Each product id overwrites the same key, so when
                                                        // there are several products the last one stays
                                                        // stored.
                                                        MyBillingConstants.setSubscription(context, sku);
                                                        foundPurchase = true;
                                                        Log.d("MyLogs", "purchased=" + sku);

                                                        inAppToConsumePurchases.add(purchase);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Set even on a non-OK code, so a failed purchase query counts as
                                // checked with nothing found.
                                purchaseChecked = true;
                                checkNoPurchase();
                            }
                        });
                    }
                }
        );
    }

    /**
     * Ignores both parameters and always queries SUBS purchases, sending the answer to this
     * object's onQueryPurchasesResponse.
     */
    public void getSubscriptionRenewingDate(ProductDetails skuDetails, boolean subscription) {
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), this);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

        Log.d("MyLogs", "query purchase response result =" + billingResult.getResponseCode());

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        Log.d("MyLogs", "getSubscriptionRenewingDate " + list);
        if (list != null) {
            for (Purchase purchase : list) {
                // Stops at the first verified purchased subscription, and every earlier entry that
                // fails clears the stored value. Example: for [pending, purchased] the loop
                // clears, then stores the second purchase's product and breaks; for [purchased,
                // pending] it never reaches the pending entry.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature(), context)) {
                    foundPurchase = true;
                    for (String sku : purchase.getProducts()) {
                        Log.d("MyLogs", "purchased = " + sku + " = " + (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED));
                        MyBillingConstants.setSubscription(context, sku);
                        Log.d("MyLogs", "purchased=" + sku);
                    }
                    break;
                } else {
                    subscriptionEnd();
                }
            }

        }

        // Also reached with a null or empty list, so an OK answer holding no purchases still
        // completes the subscription check.
        subscriptionChecked = true;
        checkNoPurchase();
    }

    /**
     * Uses the first offer token of the product's details. A product missing from the map, or one
     * without offers, does nothing; the result is only logged, and the outcome arrives in
     * onPurchasesUpdated.
     */
    public void launchSubscriptions(String sku, Activity activity) {
        if (mBillingClient == null || sku == null || activity == null) {
            return;
        }

        ProductDetails skuDetails = skuDetailsSkuMapInApp.get(sku);

        if (skuDetails == null) return;

        List<ProductDetails.SubscriptionOfferDetails> lst = skuDetails.getSubscriptionOfferDetails();
        if (lst != null && lst.size() > 0) {
            String offerToken = lst.get(0).getOfferToken();

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(skuDetails)
                            .setOfferToken(offerToken)
                            .build()
            );


            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);


            Log.d("MyLogs", "launchSubscriptions billingResult: " + billingResult);
        }
    }

    /**
     * Works like launchSubscriptions but without an offer token. It also needs details already
     * loaded by checkInapp.
     */
    public void launchInapPurchase(String sku, Activity activity) {
        if (mBillingClient == null || sku == null || activity == null) {
            return;
        }

        ProductDetails skuDetails = skuDetailsSkuMapInApp.get(sku);

        if (skuDetails == null) return;

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);

        Log.d("MyLogs", "launchInapPurchase billingResult: " + billingResult);
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Any other response code, or a null list, is ignored here.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // One bad signature clears the stored subscription and returns, so later purchases
                // in the same list are not processed.
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature(), context)) {
                    // Invalid purchase

                    subscriptionEnd();
                    Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                    return;
                } else {
                    // Unlike the restore paths, purchase state is not checked here, so any
                    // purchase with a valid signature is stored and reported.
                    for (String sku : purchase.getProducts()) {
                        FirebaseEventTracking.trackItem(context, sku);
                        MyBillingConstants.setSubscription(context, sku);

                        if (purchaseListener != null) {
                            purchaseListener.onPurchaseComplited(sku);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only clears the stored value; unlike setSubscription, it does not call AdManagerMax.
     */
    public void subscriptionEnd() {
        MyBillingConstants.endSubscription(context);
    }

    /**
     * Sends an acknowledge request for every owned subscription whatever its state, and ignores
     * the responses.
     */
    public void confirmSubscriptionPurchase() {
        if (mBillingClient == null) return;
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

                    for (Purchase purchase : list) {

                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                            }
                        };
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

                    }


                }

            }
        });
    }

    /**
     * Runs the same pass for INAPP purchases; acknowledging does not consume them, which is done
     * separately.
     */
    public void confirmInappSPurchase() {
        if (mBillingClient == null) return;
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

                            for (Purchase purchase : list) {

                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                    }
                                };
                                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

                            }


                        }

                    }
                }
        );

    }

    /**
     * Consumes the purchases collected by the latest checkInapp, so it must run after that query
     * has answered or the list is empty. A purchase listed once per product is consumed that many
     * times, and a toast shows for every response, whether it succeeded or not.
     */
    public void consumeAllInAppToConsumePurchases() {
        if (mBillingClient == null) return;
        for (final Purchase purchase : inAppToConsumePurchases) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult2, String outToken) {
                    if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (String sku : purchase.getProducts()) {
                            Log.d("MyLogs", "on consumeAllInAppNonConsumablePurchases sku : " + sku);
                        }
                    }
                    Toast.makeText(context, "Purchase consumed", Toast.LENGTH_LONG).show();
                }
            };

            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }


}
