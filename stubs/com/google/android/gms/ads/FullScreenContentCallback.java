// Stand-in for Google Mobile Ads: FullScreenContentCallback.
package com.google.android.gms.ads;

/**
 * Events of a full-screen (interstitial) ad. Every method is empty; callers override the ones they
 * need.
 */
public abstract class FullScreenContentCallback {

    public FullScreenContentCallback() {
    }

    /**
     * The ad was clicked.
     */
    public void onAdClicked() {
    }

    /**
     * The ad was dismissed.
     */
    public void onAdDismissedFullScreenContent() {
    }

    /**
     * The ad failed to show.
     */
    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    /**
     * The ad was shown.
     */
    public void onAdShowedFullScreenContent() {
    }
}
