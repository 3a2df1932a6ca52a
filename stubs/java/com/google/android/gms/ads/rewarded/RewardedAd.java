// Stand-in for Google Mobile Ads: a rewarded ad. No ad network is here, so a load fails with no
// fill, unless a test has handed in an ad with serveNext(); show() then plays it through opened,
// the reward and closed, and the ad is used up.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayDeque;
import java.util.Queue;

public class RewardedAd {

    private static final Queue<RewardItem> adsToServe = new ArrayDeque<>();

    private final String adUnitId;
    private RewardItem reward;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The host's part: the next load finds an ad that grants this reward. */
    public static void serveNext(String type, int amount) {
        adsToServe.add(new RewardItem() {
            public String getType() {
                return type;
            }

            public int getAmount() {
                return amount;
            }
        });
    }

    /**
     * Calls back at once, inside loadAd(); the real ad calls back later, after the network
     * replies.
     */
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        reward = adsToServe.poll();
        if (reward != null) {
            callback.onRewardedAdLoaded();
        } else {
            callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return reward != null;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        RewardItem earned = reward;
        if (earned == null) {
            callback.onRewardedAdFailedToShow(0);
            return;
        }
        reward = null;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(earned);
        callback.onRewardedAdClosed();
    }
}
