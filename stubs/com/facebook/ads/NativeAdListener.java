// Stand-in for Facebook Audience Network: NativeAdListener.
package com.facebook.ads;

/**
 * Events of a native or native banner ad.
 */
public interface NativeAdListener {

    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
