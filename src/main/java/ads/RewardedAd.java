package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.utils.GameSettings;

import app.events.ServerEvents;

/**
 * The dashboard's rewarded video (DashBoard.rewardedAd). Screens pass no listener: each sets its
 * own GameSettings flag before show and reads the outcome as a message on
 * GameSettings.uiHandler:
 * <ul>
 * <li>ScratchGame (isFullscreen): 65844 shown, 6584 reward earned, on close 8452 (rewarded) or
 * 7545.</li>
 * <li>High_Low (isInterstitialShown), MiniGame and Andar_Bahar (miniGameVideoPending): on close 8453
 * (rewarded) or 7546.</li>
 * <li>LuckyCard (luckyCardVideoPending): 95325 when the ad it waits for has loaded, 8427 reward earned,
 * on close 4856 (rewarded) or 69584.</li>
 * <li>Activity_Free_Chips and the out-of-chips dialog (no flag): on close after the reward, the
 * server's video bonus (VB), which the dashboard celebrates.</li>
 * </ul>
 */
public class RewardedAd {

    // No ad unit id reaches the app for this ad, so the placeholder unit AppOpenManager also falls
    // back to is used.
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private final Context context;
    private com.google.android.gms.ads.rewarded.RewardedAd ad;
    private boolean isLoading;
    private boolean rewardEarned;

    public RewardedAd(Context context) {
        this.context = context;
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void loadAd() {
        if (ad != null || isLoading) {
            return;
        }
        isLoading = true;
        com.google.android.gms.ads.rewarded.RewardedAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd rewardedAd) {
                        isLoading = false;
                        ad = rewardedAd;
                        GameSettings settings = GameSettings.getInstance();
                        // LuckyCard asked for a video while none was loaded: it shows it now.
                        if (settings.luckyCardVideoPending && !settings.isEmulator) {
                            post(95325);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isLoading = false;
                    }
                });
    }

    public void show(Activity activity) {
        if (ad == null) {
            loadAd();
            return;
        }
        rewardEarned = false;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (GameSettings.getInstance().isFullscreen) {
                    post(65844);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                closed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                closed();
            }
        });
        com.google.android.gms.ads.rewarded.RewardedAd shown = ad;
        ad = null;
        shown.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                rewardEarned = true;
                GameSettings settings = GameSettings.getInstance();
                if (settings.isFullscreen) {
                    post(6584);
                } else if (settings.luckyCardVideoPending) {
                    post(8427);
                }
            }
        });
    }

    private void closed() {
        GameSettings settings = GameSettings.getInstance();
        if (settings.isFullscreen) {
            post(rewardEarned ? 8452 : 7545);
        } else if (settings.luckyCardVideoPending) {
            post(rewardEarned ? 4856 : 69584);
        } else if (settings.isInterstitialShown || settings.miniGameVideoPending) {
            post(rewardEarned ? 8453 : 7546);
        } else if (rewardEarned) {
            // The video for chips (free chips, the out-of-chips dialog): the server's video bonus.
            ServerEvents.sendVideoBonus();
        }
        loadAd();
    }

    private static void post(int what) {
        Handler handler = GameSettings.getInstance().uiHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
