/*
 * Receives the result of one interstitial load started by
 * AdmobInterstitialManager.loadInterstitial. On success it hands the ad to the manager, sets the
 * global loaded flag and attaches an AdEventListener that reuses this callback's manager, context
 * and ad unit id. On failure it clears the manager's ad and reloads with the same arguments while
 * the shared retry count allows.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import easy.to.read.bible.with.audio.BibleApplication;

class AdLoadCallback extends InterstitialAdLoadCallback {
    final AdmobInterstitialManager manager;
    final Context context;
    final String adUnitId;

    AdLoadCallback(AdmobInterstitialManager manager, Context context, String adUnitId) {
        super();
        this.manager = manager;
        this.context = context;
        this.adUnitId = adUnitId;
    }

    // Called when the ad fails to load.
    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // Handle the error
        manager.interstitialAd = null;
        // The retry count in BibleApplication is shared with show failures and is not reset here.
        // Failures that bring it to 1, 2 and 3 start a reload; the fourth only logs.
        BibleApplication.admobRetryCount=BibleApplication.admobRetryCount+1;
        if (BibleApplication.admobRetryCount<=3){
            manager.loadInterstitial(context, adUnitId);
        }
        manager.analytics.logEvent(context,
                "Admob",
                "Interstitial",
                "Failed: "+loadAdError);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        // The interstitialAd reference will be null until an ad is loaded.
        BibleApplication.admobInterstitialLoaded=true;
        manager.interstitialAd = interstitialAd;

        interstitialAd.setFullScreenContentCallback(new AdEventListener(this));

    }
}
