// Stand-in for Google Mobile Ads: NativeAd and NativeAd.OnNativeAdLoadedListener.
package com.google.android.gms.ads.nativead;

/**
 * A stand-in native ad: headline, body and call-to-action text that say it is a stand-in; no icon
 * and no media.
 */
public class NativeAd {

    public NativeAd() {
    }

    /**
     * This text is fixed, where the library returns the loaded ad's asset, which may be null.
     */
    public String getHeadline() {
        return "Stand-in ad";
    }

    public String getBody() {
        return "A stand-in for a native ad: no ad network is linked to this build.";
    }

    public String getCallToAction() {
        return "Stand-in";
    }

    /**
     * Destroys the ad; the stand-in holds nothing to release.
     */
    public void destroy() {
    }

    /**
     * Receives each loaded native ad.
     */
    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd ad);
    }
}
