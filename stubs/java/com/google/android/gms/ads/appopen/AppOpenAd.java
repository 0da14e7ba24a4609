// Stand-in for Google Mobile Ads: com.google.android.gms.ads.appopen.AppOpenAd. It loads at once
// and shows as StandInAd describes.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.StandInAd;

import java.util.concurrent.Callable;

public abstract class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    private final StandInAd ad;

    AppOpenAd(String adUnitId) {
        this.ad = new StandInAd(adUnitId);
    }

    /**
     * Context, request and orientation are ignored, and a load with an ad unit id always succeeds,
     * while the SDK's network request can fail with no fill.
     */
    public static void load(Context context, final String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        StandInAd.load(adUnitId, loadCallback, new Callable<AppOpenAd>() {
            @Override
            public AppOpenAd call() {
                return new AppOpenAd(adUnitId) {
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

    public void show(Activity activity) {
        ad.show(null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
