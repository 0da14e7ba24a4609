// Stand-in for Google Mobile Ads: com.google.android.gms.ads.nativead.NativeAd. The stand-in's
// native ads are plain text assets naming their ad unit.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    private final String adUnitId;
    private boolean destroyed;

    protected NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Test Ad";
    }

    public String getBody() {
        return "Ad unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return null;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
