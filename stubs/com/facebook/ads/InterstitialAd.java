// Stand-in for Facebook Audience Network: InterstitialAd and its load config builder.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A stand-in interstitial ad. It has no screen of its own: showing it reports it displayed and
 * dismissed.
 */
public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * Every placement gets the same stand-in ad, so the id is not kept.
     */
    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /**
     * Loads the ad. Without an active network the listener's onError gets a network error; with
     * one the ad is loaded and onAdLoaded is called. Both arrive on the main thread after this
     * returns.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        final AdError error = AdError.offlineError(context);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onError(InterstitialAd.this, error);
                } else {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Shows a loaded ad once: onInterstitialDisplayed and then onInterstitialDismissed are called
     * on the main thread after this returns. Returns false when no ad is loaded.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Only displayed and dismissed are reported. Unlike the real ad, no
                    // full-screen ad appears, and onLoggingImpression and onAdClicked never come.
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    /**
     * Drops a load that has not been delivered yet and the loaded ad.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
        listener = null;
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
