package ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The dashboard's interstitial (DashBoard.interstitialAd). It keeps one loaded Mobile Ads
 * interstitial and loads the next one after each show.
 */
public class InterstitialAd {

    // No ad unit id reaches the app for this ad, so the placeholder unit AppOpenManager also falls
    // back to is used.
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private final Context context;
    private com.google.android.gms.ads.interstitial.InterstitialAd ad;
    private boolean isLoading;

    /**
     * The context must be an Activity for the no-argument show.
     */
    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void load() {
        if (ad != null || isLoading) {
            return;
        }
        isLoading = true;
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        isLoading = false;
                        ad = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isLoading = false;
                    }
                });
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void show() {
        show((Activity) context, null);
    }

    /**
     * Shows the loaded ad and reports it to callback (may be null); without a loaded ad nothing
     * is shown and a load starts.
     */
    public void show(Activity activity, final AdCallback callback) {
        if (ad == null) {
            load();
            return;
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (callback != null) {
                    callback.onAdOpened();
                    callback.onAdShown();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                load();
                if (callback != null) {
                    callback.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                load();
                if (callback != null) {
                    callback.onAdFailedToLoad(adError.getCode());
                }
            }
        });
        com.google.android.gms.ads.interstitial.InterstitialAd shown = ad;
        ad = null;
        shown.show(activity);
    }
}
