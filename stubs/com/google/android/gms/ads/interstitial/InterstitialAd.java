// Stand-in for Google Mobile Ads: InterstitialAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * A stand-in interstitial ad. It has no screen of its own: showing it reports it shown and
 * dismissed.
 */
public class InterstitialAd {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    InterstitialAd() {
    }

    /**
     * Loads an interstitial. Without an active network the callback's onAdFailedToLoad() gets a
     * network error; with one its onAdLoaded() gets a stand-in ad. Both arrive on the main thread
     * after this returns.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
            final InterstitialAdLoadCallback loadCallback) {
        // The ad unit id and the request are ignored here, where the library uses them to fetch
        // the ad.
        final LoadAdError error = LoadAdError.offlineError(context);
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    loadCallback.onAdFailedToLoad(error);
                } else {
                    loadCallback.onAdLoaded(new InterstitialAd());
                }
            }
        });
    }

    /**
     * Sets the callback for the shown, clicked, dismissed and failed-to-show events.
     */
    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        callback = fullScreenContentCallback;
    }

    /**
     * Shows the ad: the callback's onAdShowedFullScreenContent() and then
     * onAdDismissedFullScreenContent() are called on the main
     * thread after this returns.
     */
    public void show(Activity activity) {
        final FullScreenContentCallback shownCallback = callback;
        // With no callback set, nothing happens at all, where the library would still show the ad.
        if (shownCallback == null) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                shownCallback.onAdShowedFullScreenContent();
                shownCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
