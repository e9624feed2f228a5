// Stand-in for Facebook Audience Network: NativeAdBase, the common part of NativeAd and
// NativeBannerAd, and its load config builder.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/**
 * A stand-in native ad: advertiser name, body and call-to-action text that say it is a stand-in,
 * no media.
 */
public abstract class NativeAdBase implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private NativeAdListener listener;
    private boolean loaded;
    private List<View> clickableViews;

    /**
     * Every placement gets the same stand-in ad, so the id is not kept.
     */
    NativeAdBase(Context context, String placementId) {
        this.context = context;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    /**
     * Loads the ad. Without an active network the listener's onError gets a network error; with
     * one the ad is loaded and onAdLoaded is called. Both arrive on the main thread after this
     * returns.
     */
    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        final AdError error = AdError.offlineError(context);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onError(NativeAdBase.this, error);
                } else {
                    // Loading here never calls onMediaDownloaded or onLoggingImpression, which the
                    // real ad reports once its media is downloaded and an impression is logged.
                    loaded = true;
                    listener.onAdLoaded(NativeAdBase.this);
                }
            }
        });
    }

    public String getAdvertiserName() {
        return loaded ? "Stand-in ad" : null;
    }

    public String getAdBodyText() {
        return loaded ? "A stand-in for a native ad: no ad network is linked to this build." : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Stand-in" : null;
    }

    /**
     * Makes a click on any of the given views report onAdClicked.
     */
    void registerClicks(List<View> views) {
        unregisterView();
        clickableViews = views;
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAdBase.this);
                    }
                }
            });
        }
    }

    /**
     * Removes the click handling from the views registered last.
     */
    public void unregisterView() {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                view.setOnClickListener(null);
            }
            clickableViews = null;
        }
    }

    /**
     * Drops a load that has not been delivered yet and the loaded ad.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
        listener = null;
    }

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
