// Stand-in for Google Play Billing Library 4.x: com.android.billingclient.api.BillingClient.
// There is no Play store here, so it answers unpaid: it connects, lists the products asked for
// (the price text computed from the product id; an empty id is no product), and every purchase
// flow ends as cancelled by the user with no purchase. Only a test's own call,
// succeedNextPurchase(key), lets the next purchase flow complete, signed with that test's key.
// Results arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Only five response codes exist in this stub, while the library's annotation also names
     * others, such as BILLING_UNAVAILABLE and FEATURE_NOT_SUPPORTED.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Purchases owned and not yet consumed, by purchase token: the store's side, one per process. */
    private static final Map<String, OwnedPurchase> owned = new LinkedHashMap<>();
    /** Set by succeedNextPurchase: the key that signs the next purchase, which then succeeds. */
    private static PrivateKey nextPurchaseKey;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Test hook of this stand-in (not Play Billing API): the next purchase flow, in any client,
     * completes with a purchase whose JSON is signed (SHA1withRSA, Base64) with the given key,
     * as the store signs with the app's key pair. Good for one purchase.
     */
    public static synchronized void succeedNextPurchase(PrivateKey signingKey) {
        if (signingKey == null) {
            throw new IllegalArgumentException("a signing key is needed");
        }
        nextPurchaseKey = signingKey;
    }

    /**
     * This stub never calls onBillingServiceDisconnected, whereas the library calls it when the
     * Play service connection is lost.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * Only the ready flag is cleared; no Play service is unbound as in the library, and callbacks
     * already posted still run.
     */
    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onSkuDetailsResponse(disconnected(), null);
                    return;
                }
                List<SkuDetails> details = new ArrayList<>();
                try {
                    for (String sku : params.getSkusList()) {
                        if (sku == null || sku.isEmpty()) continue;   // no such product: no details
                        details.add(new SkuDetails(listing(sku, params.getSkuType()).toString()));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * The activity argument is ignored, unlike the library, which opens the Play purchase screen
     * in it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        final SkuDetails sku = params.getSkuDetails();
        final BillingResult outcome;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (ownedSku(sku.getSku()) != null) {
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                purchases = null;
            } else if (nextPurchaseKey != null) {
                OwnedPurchase bought = new OwnedPurchase(context.getPackageName(), sku, nextPurchaseKey);
                nextPurchaseKey = null;
                owned.put(bought.token, bought);
                outcome = result(BillingResponseCode.OK, "");
                purchases = new ArrayList<>();
                purchases.add(bought.purchase());
            } else {
                outcome = result(BillingResponseCode.USER_CANCELED, "User canceled.");
                purchases = null;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(outcome, purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (OwnedPurchase p : owned.values()) {
                if (p.skuType.equals(skuType)) {
                    list.add(p.purchase());
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingResult outcome;
                if (!ready) {
                    outcome = disconnected();
                } else {
                    synchronized (BillingClient.class) {
                        outcome = owned.remove(params.getPurchaseToken()) != null
                                ? result(BillingResponseCode.OK, "")
                                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
                    }
                }
                listener.onConsumeResponse(outcome, params.getPurchaseToken());
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingResult outcome;
                if (!ready) {
                    outcome = disconnected();
                } else {
                    synchronized (BillingClient.class) {
                        OwnedPurchase p = owned.get(params.getPurchaseToken());
                        if (p != null) {
                            p.acknowledged = true;
                        }
                        outcome = p != null
                                ? result(BillingResponseCode.OK, "")
                                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
                    }
                }
                listener.onAcknowledgePurchaseResponse(outcome);
            }
        });
    }

    private static OwnedPurchase ownedSku(String sku) {
        for (OwnedPurchase p : owned.values()) {
            if (p.sku.equals(sku)) {
                return p;
            }
        }
        return null;
    }

    /**
     * The store listing of a product: its price is computed from the id (whole dollars from the
     * id's hash, ending in .99), in US dollars.
     */
    private static JSONObject listing(String sku, String type) throws JSONException {
        long micros = ((Math.abs((long) sku.hashCode()) % 20) + 1) * 1_000_000L - 10_000L;
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        JSONObject json = new JSONObject();
        json.put("productId", sku);
        json.put("type", type);
        json.put("price", format.format(micros / 1_000_000.0));
        json.put("price_amount_micros", micros);
        json.put("price_currency_code", "USD");
        json.put("title", sku);
        json.put("description", sku);
        return json;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    /** One purchase as the store keeps it; its JSON is signed again when it changes. */
    private static final class OwnedPurchase {
        final String packageName;
        final String sku;
        final String skuType;
        final String orderId;
        final String token;
        final long purchaseTime;
        final PrivateKey key;
        boolean acknowledged;

        OwnedPurchase(String packageName, SkuDetails details, PrivateKey key) {
            this.packageName = packageName;
            this.sku = details.getSku();
            this.skuType = details.getType();
            this.orderId = "GPA." + Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()) % 10_000_000_000L);
            this.token = UUID.randomUUID().toString().replace("-", "");
            this.purchaseTime = System.currentTimeMillis();
            this.key = key;
        }

        Purchase purchase() {
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", orderId);
                json.put("packageName", packageName);
                json.put("productId", sku);
                json.put("productIds", new JSONArray().put(sku));
                json.put("purchaseTime", purchaseTime);
                json.put("purchaseState", 0);
                json.put("purchaseToken", token);
                json.put("quantity", 1);
                json.put("acknowledged", acknowledged);
                String data = json.toString();
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(key);
                signer.update(data.getBytes("UTF-8"));
                return new Purchase(data, Base64.getEncoder().encodeToString(signer.sign()));
            } catch (JSONException | GeneralSecurityException | java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing in this stub, and build() below has no matching check, whereas the
         * library's build() throws IllegalArgumentException unless enablePendingPurchases() was
         * called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }
}
