package ads;

/**
 * Events of one interstitial show. Callers continue their flow in onAdClosed.
 */
public interface AdCallback {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdShown();

    void onAdClosed();

    void onAdOpened();
}
