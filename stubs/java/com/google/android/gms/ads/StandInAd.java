// Part of the Google Mobile Ads stand-in (no SDK class): what every stand-in ad does. Loads
// succeed at once (on the main thread); showing an ad calls back shown, then its impression
// (paid event: no money, 0 micros), then the reward for rewarded ads, then dismissed, one step
// per main-looper message. An ad shows once; a second show fails to show.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class StandInAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    public StandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }

    /**
     * Completes a load on the main thread: the ad made by loaded, or, with no ad unit id, the
     * SDK's invalid-request error.
     */
    public static <AdT> void load(final String adUnitId, final AdLoadCallback<AdT> callback,
                                  final java.util.concurrent.Callable<AdT> loaded) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: no ad unit id.",
                            "com.google.android.gms.ads"));
                    return;
                }
                try {
                    callback.onAdLoaded(loaded.call());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** Shows the ad; reward (may be null) runs between the impression and the dismissal. */
    public void show(final Runnable reward) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(
                                new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                    }
                }
            });
            return;
        }
        shown = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdImpression();
                }
                if (onPaidEventListener != null) {
                    onPaidEventListener.onPaidEvent(new AdValue(AdValue.PrecisionType.UNKNOWN, "USD", 0L));
                }
            }
        });
        if (reward != null) {
            post(reward);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
