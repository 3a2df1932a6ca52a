// Stand-in for Google Mobile Ads: the reward that a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    String getType();

    int getAmount();
}
