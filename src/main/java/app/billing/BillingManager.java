package app.billing;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Purchase updates arrive through onPurchasesUpdated(...) from PurchasesUpdatedListener. Purchase state is per instance, but appId is
 * static and shared by every instance.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public static interface PurchaseListener {
        public void onConsumeResult(String sku, int responseCode);
        public void onPurchasesReceived(List<Purchase> purchaseList);
        public void onPurchaseError(int value);
        public void onSetupFailed();
        public void onSetupFinished();
    }

    /**
     * Static, so the key given to the most recently built manager is the one every instance uses
     * for signature checks.
     */
    private static String appId = "";

    // Billing client, connection, cached data
    private BillingClient billingClient;
    private boolean ready;

    // transaction data:
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Tokens whose consume is in flight. Created on first use by consumePurchase. A token stays
     * here when the result is not 0, so any later request with that token is ignored.
     */
    private Set<String> pendingConsumes;
    /**
     * Set after each setup attempt and not read in this class.
     */
    private int lastResponseCode = -1;

    private final Activity activity;
    private final PurchaseListener listener;
    private String productId;

    public BillingManager(final Activity activity, String appId, PurchaseListener listener, String productId) {
        this.productId = productId;

        BillingManager.appId = appId;

        // Create the client
        this.activity = activity;
        this.listener = listener;
        // Must exist before startConnection, which calls startConnection(...) on this client.
        this.billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

        // Runs only on a 0 setup result. On any other result onSetupFailed is called and purchases
        // are not queried.
        startConnection(new Runnable() {
            @Override
            public void run() {
                BillingManager.this.listener.onSetupFinished();
                queryPurchases();
            }
        });
    }

    // Run the task now if the client is connected, otherwise after connecting
    private void runWhenReady(Runnable r) {
        // The disconnect callback clears ready, so a request after a drop reconnects first. If
        // that setup does not return 0, the task is never run.
        if (ready) {
            r.run();
        } else {
            // Not connected: connect first.
            startConnection(r);
        }
    }

    // Check the signature of a purchase, acknowledge it if needed and keep it
    private void handlePurchase(Purchase purchase) {
        // Purchases that fail verification are neither acknowledged nor kept, so onPurchasesUpdated(...) leaves
        // them out of what it reports.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            // Bad signature: skip this purchase
            return;
        }
        if (purchase.getSkus().get(0).equalsIgnoreCase(productId)) {
            //The purchase is the correct product.
            if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // The acknowledge result is not used
                    }
                });
            }
        }
        // Verified purchases of other product ids are kept too, just not acknowledged.
        purchases.add(purchase);
    }
    // Replace the cached purchases with the result of a purchases query
    private void handlePurchasesResult(Purchase.PurchasesResult result) {
        // The cache is replaced only when the query returns 0 and the client is still open.
        // Otherwise the previous list stays.
        if (billingClient != null && result.getResponseCode() == 0) {
            purchases.clear();
            handlePurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
        }
    }

    // Verifies that the purchase was signed correctly for this developer's public key.
    private boolean verifySignature(String signedData, String signature) {
        try {
            return SignatureVerifier.verifyPurchase(appId, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchaseList) {
        // Each accepted purchase adds exactly one entry in handlePurchase, so a size change marks
        // it as verified. An empty input list still calls onPurchasesReceived with an empty list.
        if (purchaseList != null && result.getResponseCode() == 0) {
            List<Purchase> verifiedPurchases = new ArrayList<>();
            for (Purchase purchase : purchaseList) {
                int previousCount = purchases.size();
                handlePurchase(purchase);
                if (purchases.size() > previousCount) {
                    verifiedPurchases.add(purchase);
                }
            }
            listener.onPurchasesReceived(verifiedPurchases);
        } else {
            // A null list with result 0 also lands here, reporting 0 as the error value.
            listener.onPurchaseError(result.getResponseCode());
        }
    }


    // Consume selected purchase
    public void consumePurchase(String token) {
        // A second request for a pending token returns without calling the listener.
        if (pendingConsumes == null) {
            pendingConsumes = new HashSet<>();
        } else if (pendingConsumes.contains(token)) {
            return;
        }
        pendingConsumes.add(token);

        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult,String mPurchaseToken) {
                if (billingResult.getResponseCode() == 0) {
                    pendingConsumes.remove(mPurchaseToken);

                    // Purchase was consumed

                }
                // Called for every result, success or not, with the token as the first argument.
                listener.onConsumeResult(mPurchaseToken, billingResult.getResponseCode());
            }
        };

        // Consume once the client is connected
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder().setPurchaseToken(token).build();

                billingClient.consumeAsync(consumeParams, consumeListener);
            }
        });
    }

    /**
     * Appends to the cache without clearing it. handlePurchasesResult clears first when a full
     * list is wanted.
     */
    public void handlePurchasesUpdated(BillingResult resultCode, List<Purchase> purchasesList) {
        if (purchasesList != null && resultCode.getResponseCode() == 0) {
            for (Purchase purchase : purchasesList) {
                handlePurchase(purchase);
            }
        }
    }

    // Close the local billing client connection
    public void endConnection() {
        // Closes only when isReady() returns true. The client is then dropped, and handlePurchasesResult
        // ignores results that arrive later.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    // Launch the purchase flow for the selected sku details when there is connection to billing service
    public void launchPurchaseFlow(final SkuDetails skuDetails) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    // Fetch purchases for the listener when there is connection to billing service

    public void queryPurchases() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // Same "inapp" type that BillingActivity uses for sku queries.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
                handlePurchasesResult(purchasesResult);
            }
        });
    }

    // fetch the sku details and return the list in callback
    public void querySkuDetails(final String skuType, final List<String> skuList,
                                final SkuDetailsResponseListener listener) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                                listener.onSkuDetailsResponse(billingResult, list);
                            }
                        });
            }
        });
    }

    // Connect to the billing service and run the given task once setup succeeded
    public void startConnection(final Runnable runWhenReady) {
        // Each call registers a new listener. The task runs at most once, and lastResponseCode is
        // written after it has run.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    ready = true;
                    Runnable r = runWhenReady;
                    if (r != null) {
                        r.run();
                    }
                } else if (listener != null) {
                    listener.onSetupFailed();
                }
                lastResponseCode = billingResult.getResponseCode();
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Connection lost; the next request reconnects
                ready = false;
            }
        });
    }

}
