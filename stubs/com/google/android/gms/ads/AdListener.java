// Stand-in for Google Mobile Ads: AdListener.
package com.google.android.gms.ads;

/**
 * Ad events of a banner or an ad loader. Every method is empty; callers override the ones they
 * need.
 */
public abstract class AdListener {

    /**
     * The ad was clicked.
     */
    public void onAdClicked() {
    }

    /**
     * The user came back from the ad.
     */
    public void onAdClosed() {
    }

    /**
     * The ad failed to load.
     */
    public void onAdFailedToLoad(LoadAdError error) {
    }

    /**
     * The ad loaded.
     */
    public void onAdLoaded() {
    }

    /**
     * The ad opened an overlay. The stand-in never opens one.
     */
    public void onAdOpened() {
    }
}
