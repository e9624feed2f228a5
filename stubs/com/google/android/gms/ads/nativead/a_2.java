// Stand-in for Google Mobile Ads: NativeAd and NativeAd.OnNativeAdLoadedListener, under the
// shortened names the app's code uses (and the real names of the asset getters).
package com.google.android.gms.ads.nativead;

/**
 * A stand-in native ad: headline, body and call-to-action text that say it is a stand-in; no icon
 * and no media.
 */
public class a_2 {

    public a_2() {
    }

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
    public void a() {
    }

    /**
     * Receives each loaded native ad.
     */
    public interface c_2 {

        void a(a_2 ad);
    }
}
