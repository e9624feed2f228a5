/*
 * Loads and shows a Facebook interstitial ad held by one enum instance. loadAd replaces the stored
 * ad and attaches a listener that retries on error, logs clicks and dismissals and keeps
 * BibleApplication's loaded flag in step. show later reads the stored ad, and a pending skip
 * request takes priority over showing.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import easy.to.read.bible.with.audio.BibleApplication;
import easy.to.read.bible.with.audio.R;

public enum FacebookInterstitialManager {
    INSTANCE;

    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper prefs = AppHelper.INSTANCE;

    public InterstitialAd interstitialAd;

    /**
     * Returns true when a skip request is consumed, or when the ad has loaded and show() succeeds.
     * Returns false when no ad exists yet, the ad has not loaded, or showing fails. The skip
     * request is cleared by storing an empty string.
     */
    public boolean show(Context context){

        if(prefs.hasAdSkipRequest(context)){
            prefs.setAdSkipRequest(context, "");
            return true;
        }

        if(null == interstitialAd){
            return false;
        }

        if(interstitialAd.isAdLoaded()) {
            if(interstitialAd.show()) {
                return true;
            }
        }
        return false;
    }

    public void loadAd(Context context) {
        // Each load destroys and replaces the previous ad object; the placement id comes from a
        // string resource.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.rsinsMzvxy));
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The retry count is shared and not reset here. Errors that raise it to 1 and 2
                // start a new loadAd, which destroys this ad and builds another; the third and
                // later errors only log.
                BibleApplication.facebookRetryCount = BibleApplication.facebookRetryCount + 1;
                if (BibleApplication.facebookRetryCount < 3) {
                    loadAd(context);
                }
                analytics.logEvent(context,
                        "Facebook Ads",
                        "Interstitial",
                        "Error: "+adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only this sets the loaded flag, and clicks and dismissals clear it; show checks
                // isAdLoaded instead.
                BibleApplication.facebookInterstitialLoaded=true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(context,
                        "Facebook Ads",
                        "Interstitial",
                        "Clicked");
                BibleApplication.facebookInterstitialLoaded=false;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                analytics.logEvent(context,
                        "Facebook Ads",
                        "Interstitial",
                        "Closed");
                BibleApplication.facebookInterstitialLoaded=false;
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(listener)
                        .build());
    }
}
