// Stand-in for Google Mobile Ads: AdLoader and AdLoader.Builder.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Loads native ads. Without an active network a load ends in the ad listener's onAdFailedToLoad();
 * with one the native ad listener gets a stand-in native ad. Both arrive on the main thread after
 * loadAd() returns.
 */
public class AdLoader {
    private final Context context;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    AdLoader(Builder builder) {
        context = builder.context;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    /**
     * Loads one native ad.
     */
    public void loadAd(AdRequest request) {
        final LoadAdError error = LoadAdError.offlineError(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(error);
                    }
                } else if (nativeAdListener != null) {
                    // A fresh, empty NativeAd is made for each load with nothing fetched; the real
                    // loader fills it from the ad server.
                    nativeAdListener.onNativeAdLoaded(new NativeAd());
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        /**
         * Every ad unit gets the same stand-in ad, so the id is not kept.
         */
        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        /**
         * Sets the listener that receives loaded native ads.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        /**
         * Sets the native ad options; the stand-in ad needs none.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        /**
         * Sets the listener that receives load failures.
         */
        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
