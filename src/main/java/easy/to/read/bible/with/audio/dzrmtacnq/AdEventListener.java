package easy.to.read.bible.with.audio.dzrmtacnq;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import easy.to.read.bible.with.audio.BibleApplication;

/**
 * Clears the loaded state when an ad is clicked, dismissed or fails to show, so it is not shown
 * again.
 */
class AdEventListener extends FullScreenContentCallback {
    final AdLoadCallback loadCallback;

    AdEventListener(AdLoadCallback loadCallback) {
        super();
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdClicked() {
        // Called when the ad is clicked.
        loadCallback.manager.analytics.logEvent(loadCallback.context,
                "Admob",
                "Interstitial",
                "Clicked");
        // Only the flag is cleared here; the ad reference is kept, and showInterstitial also needs
        // the flag to be set.
        BibleApplication.admobInterstitialLoaded=false;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
        // Set the ad reference to null so you don't show the ad a second time.
        loadCallback.manager.interstitialAd = null;
        loadCallback.manager.analytics.logEvent(loadCallback.context,
                "Admob",
                "Interstitial",
                "Closed");
        BibleApplication.admobInterstitialLoaded=false;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        // Called when fullscreen content failed to show.
        // Set the ad reference to null so you don't show the ad a second time.
        loadCallback.manager.interstitialAd = null;
        // Uses the same counter as load failures, so the two kinds of failure together allow at
        // most three reloads.
        BibleApplication.admobRetryCount=BibleApplication.admobRetryCount+1;
        if (BibleApplication.admobRetryCount<=3){
            loadCallback.manager.loadInterstitial(loadCallback.context, loadCallback.adUnitId);
        }
        loadCallback.manager.analytics.logEvent(loadCallback.context,
                "Admob",
                "Interstitial",
                "Failed: "+adError);
    }

    /**
     * Nothing is done for this event.
     */
    @Override
    public void onAdShowedFullScreenContent() {
    }
}
