package easy.to.read.bible.with.audio.dzrmtacnq;

import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import easy.to.read.bible.with.audio.BibleApplication;

public enum AdmobInterstitialManager {
    INSTANCE;

    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper prefs = AppHelper.INSTANCE;

    /**
     * Set by AdLoadCallback on load and cleared on load failure, dismissal or show failure.
     */
    public InterstitialAd interstitialAd;
    private boolean adShown;

    public void loadInterstitial(Context context, String adUnitId) {

        // Request a new ad
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Adds the last known location to the request only when one exists.
        if(BibleApplication.lastLocation!=null){
            adRequestBuilder.setLocation(BibleApplication.lastLocation);
        }

        InterstitialAd.load(
                context,
                adUnitId,
                adRequestBuilder.build(),
                new AdLoadCallback( this, context, adUnitId));
    }

    /**
     * A pending skip request is consumed instead of showing. adShown is only ever set to true, so
     * after the first show this returns true on every later call.
     */
    public synchronized boolean showInterstitial(Context context, AppCompatActivity activity){
        if(prefs.hasAdSkipRequest(context)){
            prefs.setAdSkipRequest(context, "");}

        else if(null != interstitialAd && BibleApplication.admobInterstitialLoaded){
            //Fullscreen dialog
            adShown=true;
            interstitialAd.show(activity);
        }

        return adShown;
    }
}
