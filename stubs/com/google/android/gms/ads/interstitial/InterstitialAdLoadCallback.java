// Stand-in for Google Mobile Ads: InterstitialAdLoadCallback.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * The outcome of one interstitial load. Both methods are empty; callers override them.
 */
public abstract class InterstitialAdLoadCallback {

    public InterstitialAdLoadCallback() {
    }

    /**
     * The interstitial failed to load.
     */
    public void onAdFailedToLoad(LoadAdError error) {
    }

    /**
     * The interstitial loaded.
     */
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
