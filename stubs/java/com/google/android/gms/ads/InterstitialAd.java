// Stand-in for Google Mobile Ads: a full-screen ad. No ad network is here, so a load finds no
// fill, unless a test has handed in an ad with serveNext(); show() then plays it through opened
// and closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private static int adsToServe;
    private static int shownCount;

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** The host's part: the next load finds an ad. */
    public static void serveNext() {
        adsToServe++;
    }

    /** How many interstitial ads were shown in this process. */
    public static int getShownCount() {
        return shownCount;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers its listener at once, inside loadAd(); the real ad answers later, once the network
     * replies.
     */
    public void loadAd(AdRequest request) {
        loaded = adsToServe > 0;
        if (loaded) {
            adsToServe--;
        }
        if (adListener != null) {
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shownCount++;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
