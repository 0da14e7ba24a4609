/*
 * Shows a web page in a WebView and turns links tapped inside it into app actions: a close link
 * ends the activity, and a link carrying InAppId and PlanId starts a Play Billing purchase of that
 * product. Billing callbacks from BillingActivity drive the rest: the product's details are
 * queried, the first result is bought, a matching purchase is sent to ServerEvents with the plan
 * id, and the purchase is consumed. The verification reply arrives as message 1074 on the handler
 * that onResume stores in GameSettings.uiHandler, and a result dialog reports whether chips were
 * added.
 */
package com.welritia.courtpiece;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import app.billing.BillingActivity;
import app.billing.BillingView;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import com.utils.GameSettings;

public class WebOffer extends BillingActivity implements BillingView {

    private final GameSettings settings = GameSettings.getInstance();
    /**
     * Taken from the InAppId query parameter in handleUrl and compared with the bought SKU in
     * onPurchaseCompleted; null until a purchase link is tapped.
     */
    private String offerSkuId;
    /**
     * Taken from the PlanId query parameter and sent along with the receipt.
     */
    private String offerPlanId;
    private int progress = 0;
    SoundManager soundManager;
    private FontProvider fonts;
    /**
     * onSetupFinished queries the offer's SKU only while this is null.
     */
    SkuDetails skuDetails;
    private LoaderView progressDialog;
    private Handler handler;
    /**
     * Set at the end of onSetupFinished; until then handleUrl only stores the ids and the query is
     * left to onSetupFinished.
     */
    private boolean billingReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);

        final WebView webView = new WebView(this);
        setContentView(webView);
        webView.setBackgroundColor(0);
        soundManager = SoundManager.getInstance(this);
        fonts = new FontProvider(this.getAssets());
        progressDialog = new LoaderView(this);
        progressDialog.setMessage(getResources().getString(R.string.PleaseWait));
        progressDialog.showLoader();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The window progress scale runs 0 to 10000 while WebView reports 0 to 100, so 50
                // percent becomes 5000.
                WebOffer.this.setProgress(newProgress * 100);
                progress = newProgress;
                DebugLogger.logWithTag("WebOffer", "_WEB_VIEW_PROGRESS onProgressChanged : " + newProgress);
                // The loader shown during loading is hidden only once the page reports full
                // progress.
                if (newProgress == 100) {
                    progressDialog.hideLoader();
                }
            }
        });

        // The WebResourceRequest overload exists from API 24; older devices only call the String
        // overload, so each gets its matching client.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            webView.setWebViewClient(newUrlClient);
        else
            webView.setWebViewClient(legacyUrlClient);
        webView.loadUrl(settings.webOfferLink);
        initHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Publishing the handler on each resume lets the server's reply reach this screen; any
            // failure here is ignored.
            settings.uiHandler = handler;
            ConnectionManager.onActivityResume(this);
        } catch (Exception e) {
        }

    }

    void showErrorDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)

                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    });

            // A dialog is not shown on a window that is closing.
            if (!isFinishing()) {
                AlertDialog errorDialog = builder.create();
                errorDialog.show();
            }

        } catch (Exception e) {
        }
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // receipt verification response from the server
                    case 1074:
                        progressDialog.hideLoader();
                        try {
                            // Missing or non-boolean "err", or unparsable text, throws and is
                            // treated as a failed purchase.
                            JSONObject jsonLogin = new JSONObject(msg.obj.toString());
                            if (jsonLogin.getBoolean("err")) {
                                showResultDialog(false);

                            } else {
                                showResultDialog(true);
                            }
                        } catch (Exception e) {
                            showResultDialog(false);
                        }
                        break;
                }
                // Returning false lets Handler's own handleMessage also run after this callback.
                return false;
            }
        });
    }

    private WebViewClient newUrlClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
            DebugLogger.logWithTag("WebOffer", "URL new : " + request.getUrl());
            handleUrl(request.getUrl().toString());
            // Returning true stops the WebView from navigating, so every link goes through
            // handleUrl; links that match neither pattern do nothing.
            return true;
        }
    };

    private WebViewClient legacyUrlClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            DebugLogger.logWithTag("WebOffer", "URL old : " + url);
            handleUrl(url);
            return true;
        }
    };

    private void handleUrl(final String url) {
        DebugLogger.logWithTag("WebOffer", " ON CLICK url : " + url);
        // The click sound plays for every intercepted link, whatever it does.
        soundManager.playButtonClick();
        // A substring test, so the close marker may appear anywhere in the URL.
        if (url.contains("courtpiece://?id=close")) {
            this.finish();
        } else if (url.contains("InAppId=") && url.contains("PlanId=")) {
            Uri uri = Uri.parse(url);
            offerSkuId = uri.getQueryParameter("InAppId");
            offerPlanId = uri.getQueryParameter("PlanId");
            DebugLogger.logWithTag("WebOffer", "OFFER_SKU_ID : " + offerSkuId + " , OFFER_PLAN_ID : " + offerPlanId);
            try {
                if (billingReady) {
                    querySkus(Collections.singletonList(offerSkuId));
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onConsumeResult(String purchaseToken, int responseCode) {
        DebugLogger.log("INAPP LOGS : onConsumeFinished " + purchaseToken + " " + responseCode);
        if (responseCode != 0) {
            showErrorDialog("Error while consuming: " + responseCode);
        }
    }

    @Override
    public void onSetupFailed() {
        this.finish();
    }

    @Override
    public void onError(int result) {
        DebugLogger.log("INAPP LOGS : onPurchaseFailed " + result);
        showErrorDialog("Error purchasing: " + result);

    }

    @Override
    public void onPurchaseCompleted(Purchase purchase) {
        DebugLogger.log("INAPP LOGS : onPurchaseFinished");
        DebugLogger.log("INAPP LOGS : onPurchaseFinished  purchase.getSku() :: " + purchase.getSkus().get(0) + "   offerSkuId ::" + offerSkuId);
        // Only the first SKU is compared, ignoring case; a purchase of another product is not
        // reported but is still consumed below.
        if ((purchase.getSkus().get(0)).equalsIgnoreCase(offerSkuId)) {

            // When getOrderId() returns an empty string, getPurchaseToken() is sent in its place.
            if (purchase.getOrderId().equals("")) {

                reportPurchase(purchase.getPurchaseToken(), offerPlanId, purchase);
            } else {
                reportPurchase(purchase.getOrderId(), offerPlanId, purchase);
            }
        }
        // Consuming every completed purchase lets a consumable be bought again.
        consumePurchase(purchase);
    }

    @Override
    public void onSetupFinished() {
        DebugLogger.log("INAPP LOGS : onSetupFinished" );
        // Queries the id stored from a link tapped before billing was ready; after this,
        // billingReady lets later taps query directly.
        if (skuDetails == null) {
            querySkus(Collections.singletonList(offerSkuId));
        }
        billingReady = true;
    }

    private void reportPurchase(String orderID, String planID, Purchase purchase) {
        progressDialog.setMessage(getResources().getString(R.string.PleaseWait));
        progressDialog.showLoader();
        // The loader stays up until message 1074 hides it.
        ServerEvents.sendPurchaseReceipt("chip_store", planID, orderID, purchase);
    }

    @Override
    public void onSkuDetailsReceived(List<SkuDetails> skuDetailsList) {
        // Only the first entry is bought; the query asks for a single id.
        SkuDetails purchaseItem = skuDetailsList.get(0);
        purchase(purchaseItem, true, "");
    }

    @Override
    public String getPublicKey() {
        return settings.publicKey;
    }

    @Override
    public BillingView createBillingView() {
        // This activity itself receives the billing callbacks.
        return this;
    }

    private void showResultDialog(final boolean success) {
        final Dialog dialog = new Dialog(WebOffer.this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        // Not cancelable, so the button is the only way to close it.
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        FrameLayout main_container = (FrameLayout) dialog.findViewById(R.id.main_frame);
        LinearLayout main_linear = (LinearLayout) dialog.findViewById(R.id.main_linear);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        ImageView line = (ImageView) dialog.findViewById(R.id.line);
        TextView message = (TextView) dialog.findViewById(R.id.message);
        Button button1 = (Button) dialog.findViewById(R.id.button1);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(40.0F));
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30.0F));
        button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30.0F));
        title.setTypeface(fonts.typeface);
        message.setTypeface(fonts.typeface);
        button1.setTypeface(fonts.typeface);
        title.setText(getResources().getString(R.string.message));
        button1.setText(getResources().getString(R.string.ok));
        if (success) {
            message.setText("Purchase success.\nChips added in your account.");
        } else {
            message.setText("Your chips could not be added.\nPlease try again");
        }
        // Multiplying before dividing returns the screen width exactly, so the frame fills the
        // screen.
        int frameWidth = 1280 * settings.screenWidth / 1280;
        int frameHeight = 720 * settings.screenHeight / 720;
        FrameLayout.LayoutParams main_params = new FrameLayout.LayoutParams(frameWidth, frameHeight, Gravity.CENTER);
        main_container.setLayoutParams(main_params);
        // Sizes come from a 1280x720 design; on a 1920-wide screen the content is 650*1920/1280 =
        // 975 pixels wide.
        int contentWidth = 650 * settings.screenWidth / 1280;
        FrameLayout.LayoutParams content_params = new FrameLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        main_linear.setLayoutParams(content_params);
        int lineWidth = 160 * settings.screenWidth / 1280;
        // Keeps the line's 160:6 shape; a 240-pixel line is 6*240/160 = 9 pixels high.
        int lineHeight = 6 * lineWidth / 160;
        LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(lineWidth, lineHeight);
        line_params.bottomMargin = 15;
        line_params.topMargin = 15;
        line.setLayoutParams(line_params);
        LinearLayout.LayoutParams message_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Vertical margins scale by height; on a 1080-high screen 15*1080/720 = 22.
        message_params.topMargin = 15 * settings.screenHeight / 720;
        message_params.bottomMargin = 15 * settings.screenHeight / 720;
        message.setLayoutParams(message_params);
        int button1Width = 177 * settings.screenWidth / 1280;
        // Keeps the button's 177:77 shape; at width 1920 it is 265 wide and 77*265/177 = 115 high,
        // with integer truncation.
        int button1Height = 77 * button1Width / 177;
        LinearLayout.LayoutParams button1_params = new LinearLayout.LayoutParams(button1Width, button1Height);
        // A 115-pixel button gets a 23-pixel gap above it.
        button1_params.topMargin = button1Height / 5;
        button1.setLayoutParams(button1_params);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ConnectionManager.dismissDialog(dialog);
                    soundManager.playButtonClick();
                } catch (Exception e) {
                }
                // Only success closes the offer, with a slide-out transition; after a failure the
                // page stays open so the player can try again.
                if (success) {
                    WebOffer.this.finish();
                    WebOffer.this.overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                }
            }
        });
        try {
            // Shown through ConnectionManager; a failure to show is ignored.
            ConnectionManager.showDialog(dialog);
        } catch (Exception e) {

        }
    }
}
