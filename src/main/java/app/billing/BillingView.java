/*
 * Callbacks through which BillingActivity passes billing events to its screen: setup outcome, sku
 * details, purchases, consume results and error codes.
 */
package app.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface BillingView {
    public void onConsumeResult(String sku, int responseCode);
    public void onPurchaseCompleted(Purchase purchase);
    public void onSkuDetailsReceived(List<SkuDetails> skuDetailsList);
    public void onError(int value);
    public void onSetupFailed();
    public void onSetupFinished();
}
