// Stand-in for Google Mobile Ads: com.google.android.gms.ads.interstitial.InterstitialAd. It loads
// at once and shows as StandInAd describes.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.StandInAd;

import java.util.concurrent.Callable;

public abstract class InterstitialAd {
    private final StandInAd ad;

    InterstitialAd(String adUnitId) {
        this.ad = new StandInAd(adUnitId);
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        StandInAd.load(adUnitId, loadCallback, new Callable<InterstitialAd>() {
            @Override
            public InterstitialAd call() {
                return new InterstitialAd(adUnitId) {
                };
            }
        });
    }

    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return ad.getFullScreenContentCallback();
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        ad.setFullScreenContentCallback(callback);
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        ad.setOnPaidEventListener(listener);
    }

    /**
     * The activity is ignored here, while the SDK presents the ad over it; context and request in
     * load are likewise unused.
     */
    public void show(Activity activity) {
        ad.show(null);
    }
}
