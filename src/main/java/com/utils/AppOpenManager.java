package com.utils;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import ads.AdPriority;
import app.bonus.core.AnalyticsTracker;
import app.bonus.core.DebugLogger;

/**
 * Loads and shows app open ads.
 */

public class AppOpenManager implements DefaultLifecycleObserver {



  /**
   * Created on the first getInstance call; later calls ignore their argument and return this same
   * object.
   */
  private static AppOpenManager instance;
  private static boolean isShowingAd = false;
  private static PreferenceManager preferenceManager;
  private final boolean isEnabled;

  private AppOpenManager() {
    isEnabled = true;
  }

  /**
   * Constructor.
   * <p>
   * Registers this manager with the process lifecycle.
   */

  public AppOpenManager(PreferenceManager preferenceManager) {
    super();
    isEnabled = true;
    // The field is static, so every instance uses the preference manager passed to the most recent
    // constructor.
    this.preferenceManager = preferenceManager;
    // Registering with the process lifecycle makes onStart fire whenever the whole app returns to the
    // foreground.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  private AppOpenAd.AppOpenAdLoadCallback loadCallback;

  public static boolean isShowingAdOnResume = false;

  /**
   * After ad failed to load, the fallback ad will be picked based on priority
   */
  private AdPriority adPriority = AdPriority.HIGH;
  private AppOpenAd appOpenAd = null;
  private long loadTime = 0;

  /**
   * Moves to the next fallback priority, wrapping from LOW back to HIGH.
   */
  private void nextPriority() {

    // Any value other than LOW moves to the one declared after it, so a value declared after LOW
    // would make ordinal + 1 run past the end.
    if (adPriority == AdPriority.LOW) {
      adPriority = AdPriority.HIGH;
      return;
    }
    adPriority = AdPriority.values()[adPriority.ordinal() + 1];
  }


  /**
   * Request an ad
   *
   * @return an AdRequest
   */
  private AdRequest createAdRequest() {
    return new AdRequest.Builder().build();
  }


  public static AppOpenManager getInstance(PreferenceManager preferenceManager) {
    if (instance == null) {
      instance = new AppOpenManager(preferenceManager);
    }

    return instance;
  }

  /**
   * Utility method to check if ad was loaded less than n hours ago.
   */

  private boolean isFresh(long hours) {
    // For isFresh(4), the limit is 4 * 60 * 60 * 1000 = 14,400,000 ms; before any load, loadTime
    // is 0, so the ad is never fresh.
    long dateDifference = (new Date()).getTime() - this.loadTime;
    long numMilliSecondsPerHour = hours * 60 * 60 * 1000; // hours to milis
    return (dateDifference < (numMilliSecondsPerHour));
  }

  @Override
  public void onCreate(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onCreate(owner);
  }

  @Override
  public void onDestroy(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onDestroy(owner);
  }

  @Override
  public void onPause(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onPause(owner);
  }

  @Override
  public void onResume(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onResume(owner);
  }

  @Override
  public void onStop(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onStop(owner);
  }

  @Override
  public void onStart(LifecycleOwner owner) {
    // No ad is shown on resume when there are no fallback URLs or ads are disabled.
    if (GameSettings.getInstance().appOpenAdUnits == null ||
      !PreferenceManager.isAdsEnabled())
      return;
    showAdOnResume();
  }


  /**
   * Requests an ad unless a fresh one is already available.
   */

  public void loadAd() {


    if (isAdAvailable()) {
      return;
    }
    String url = GameSettings.getInstance().pickUrlByQuality(adPriority, GameSettings.getInstance().appOpenAdUnits);

    // When no URL is picked for the current priority, this fixed unit id is used instead.
    if (url == null) {
      url = "ca-app-pub-0000000000000000/0000000000";
    }
    // A final copy lets the paid-event listener report the unit that was actually loaded.
    final String unitId = url;
    //setup our Appopenad callback
    loadCallback =
      new AppOpenAd.AppOpenAdLoadCallback() {
        @Override
        public void onAdLoaded(@androidx.annotation.NonNull AppOpenAd ad) {
          super.onAdLoaded(ad);
          appOpenAd = ad;
          loadTime = (new Date()).getTime();
          appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@androidx.annotation.NonNull AdValue adValue) {
              Bundle params = new Bundle();
              params.putLong("valuemicros", adValue.getValueMicros());
              params.putString("currency", adValue.getCurrencyCode());
              params.putInt("precision", adValue.getPrecisionType());
              params.putString("adunitid", unitId);
              params.putString("network", "");
              DebugLogger.log("INTERSTITIAL ----------->>> firebase event :: -------------> " + params.toString());
              AnalyticsTracker.getInstance(preferenceManager).logEvent(params, "paid_ad_impression");
            }
          });
        }

        @Override
        public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
          super.onAdFailedToLoad(loadAdError);
          // A failed load only advances the priority; the next loadAd call requests the next URL.
          nextPriority();
        }
      };
    //prepare the adRequest
    AdRequest request = createAdRequest();
    AppOpenAd.load(preferenceManager, url, request
      , 2, loadCallback);

  }

  public boolean isAdAvailable() {
    return appOpenAd != null && isFresh(4);
  }

  /**
   * Present the ad if it's available.
   */
  public Boolean showAdIfAvailable(@Nullable final FullScreenContentCallback fullScreenCallback) {
    // If the app open ad is already showing or not available, load a new ad and do nothing.
    if (isShowingAd || !isAdAvailable()) {
      // This load returns at once if a fresh ad is already held.
      loadAd();
      return false;
    }

    FullScreenContentCallback fullScreenContentCallback =
      new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
          // Set the reference to null so isAdAvailable() returns false.
          appOpenAd = null;
          isShowingAd = false;
          // Priority goes back to HIGH after every show outcome, so the next load starts at the
          // top.
          adPriority = AdPriority.HIGH;
          loadAd();
          if (fullScreenCallback != null)
            fullScreenCallback.onAdDismissedFullScreenContent();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
          // Set the reference to null so isAdAvailable() returns false.
          appOpenAd = null;
          isShowingAd = false;
          adPriority = AdPriority.HIGH;
          if (fullScreenCallback != null)
            fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
        }

        @Override
        public void onAdShowedFullScreenContent() {
          isShowingAd = true;
          adPriority = AdPriority.HIGH;
        }
      };

    // The callback is set before show so the dismissal and failure events reach it.
    appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
    appOpenAd.show(preferenceManager.getCurrentActivity());
    return true;
  }

  public void showAdOnResume() {
    if (!isShowingAdOnResume && isAdAvailable()) {
      FullScreenContentCallback fullScreenContentCallback =
        new FullScreenContentCallback() {
          @Override
          public void onAdDismissedFullScreenContent() {
            // Set the reference to null so isAdAvailable() returns false.
            appOpenAd = null;
            // This flag is separate from isShowingAd, so the two show paths do not block each
            // other.
            isShowingAdOnResume = false;
            adPriority = AdPriority.HIGH;
            loadAd();

          }
        @Override
          public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {

          }

          @Override
          public void onAdShowedFullScreenContent() {
            isShowingAdOnResume = true;

          }
        };
      // For any other value, the fresh ad is kept and no new load starts.
      int message = GameSettings.getInstance().nextTicket();

      // The ad is only shown when the settings report 1.
      if (message == 1) {
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(preferenceManager.getCurrentActivity());
      }
    } else {
      // Reached when an ad is already showing or none is fresh, so loading starts again from HIGH.
      adPriority = AdPriority.HIGH;
      loadAd();

    }
  }

}
