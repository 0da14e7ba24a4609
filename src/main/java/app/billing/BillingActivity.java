/*
 * Base activity that connects a BillingManager to a BillingView supplied by the subclass. onCreate
 * hides the system bars, reads the public key into a static field, creates the view and then
 * builds the manager, whose listener forwards every billing event to that view. consumePurchase,
 * purchase and querySkus hand work to the manager. finish and onDestroy both close its connection.
 */
package app.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public abstract class BillingActivity extends Activity {
    BillingManager billingManager;
    private BillingView billingView;
    /**
     * Static, so the key outlives this activity instance and getPublicKey() is asked again only
     * while the key is still empty.
     */
    private static String publicKey = "";
    private final String tag = "INAPP_PURCHASE_ACTIVITY";

    public abstract String getPublicKey();
    public abstract BillingView createBillingView();

    // Full-screen mode; hide the system bars again whenever they come back
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(5894);
        final View _childView = getWindow().getDecorView();
        _childView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When bit 0x4 is cleared, the listener reapplies the same value that hideSystemUi
                // set at first.
                if ((visibility & 0x00000004) == 0) {
                    _childView.setSystemUiVisibility(5894);
                    return;
                }
            }
        });
    }

    @Override
    public void finish() {
        // Exceptions are swallowed so super.finish() always runs, even when billingManager is
        // still null because onCreate never reached its assignment.
        try {
            billingManager.endConnection();
        } catch (Exception e) {
        }
        super.finish();
    }

    public void consumePurchase(Purchase purchase) {
        billingManager.consumePurchase(purchase.getPurchaseToken());
    }

    public void purchase(SkuDetails skuDetail, boolean isConsumable, String token) {
        // Only skuDetail reaches the manager; the other two arguments play no part here.
        billingManager.launchPurchaseFlow(skuDetail);
    }

    public void querySkus(List<String> skus) {
        billingManager.querySkuDetails("inapp", skus, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A null or empty list never reaches the view, so a failed or empty query gives
                // the view no callback at all.
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    billingView.onSkuDetailsReceived(skuDetailsList);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        // If getPublicKey() throws, the key stays empty and the next onCreate tries again.
        if (publicKey.length() == 0) {
            try {
                publicKey = getPublicKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The view is created before the manager because the manager's constructor starts
        // connecting, and the setup callbacks call billingView.
        billingView = createBillingView();

        // The key is passed as the manager's appId for signature checks. The last argument is the
        // product id whose purchases handlePurchase acknowledges.
        billingManager = new BillingManager(this, publicKey, new BillingManager.PurchaseListener() {
            @Override
            public void onConsumeResult(String token, int responseCode) {
                billingView.onConsumeResult(token, responseCode);
            }

            @Override
            public void onSetupFailed() {
                billingView.onSetupFailed();
            }

            @Override
            public void onSetupFinished() {
                billingView.onSetupFinished();
            }

            @Override
            public void onPurchasesReceived(List<Purchase> purchaseList) {
                // Only the first verified purchase is forwarded. When every purchase fails
                // verification, the list is empty and nothing is sent.
                if (!purchaseList.isEmpty()) {
                    billingView.onPurchaseCompleted(purchaseList.get(0));
                }
            }

            @Override
            public void onPurchaseError(int value) {
                billingView.onError(value);
            }
        }, "courtpiecemultiplayerremoveads");
    }

    @Override
    protected void onDestroy() {
        try {
            billingManager.endConnection();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // On regaining focus this applies 3846, a different value from the 5894 that
            // hideSystemUi uses.
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }
}
