// Stand-in for Google Mobile Ads: com.google.android.gms.ads.rewarded.RewardedAd. It loads at once
// and shows as StandInAd describes; the user watches to the end and earns the ad unit's reward
// (the stand-in's ad units all give 1 "reward").
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAd;

import java.util.concurrent.Callable;

public abstract class RewardedAd {
    private final StandInAd ad;
    private final RewardItem rewardItem = new RewardItem() {
        @Override
        public int getAmount() {
            return 1;
        }

        @Override
        public String getType() {
            return "reward";
        }
    };

    RewardedAd(String adUnitId) {
        this.ad = new StandInAd(adUnitId);
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
                            RewardedAdLoadCallback loadCallback) {
        StandInAd.load(adUnitId, loadCallback, new Callable<RewardedAd>() {
            @Override
            public RewardedAd call() {
                return new RewardedAd(adUnitId) {
                };
            }
        });
    }

    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    public RewardItem getRewardItem() {
        return rewardItem;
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
     * The activity is ignored, and the listener runs on every first show, whereas the SDK calls it
     * only once the user has earned the reward.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        ad.show(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUserEarnedReward(rewardItem);
                }
            }
        });
    }
}
