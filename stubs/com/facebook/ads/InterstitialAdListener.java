// Stand-in for Facebook Audience Network: InterstitialAdListener.
package com.facebook.ads;

/**
 * Events of an interstitial ad.
 */
public interface InterstitialAdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onLoggingImpression(Ad ad);
}
