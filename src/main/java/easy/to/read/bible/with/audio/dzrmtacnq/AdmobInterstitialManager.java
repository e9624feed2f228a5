package easy.to.read.bible.with.audio.dzrmtacnq;

import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;

import easy.to.read.bible.with.audio.BibleApplication;

public enum AdmobInterstitialManager {
    INSTANCE;

    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper prefs = AppHelper.INSTANCE;

    /**
     * Set by AdLoadCallback on load and cleared on load failure, dismissal or show failure.
     */
    public s3.a_2 interstitialAd;
    private boolean adLoaded;

    public void loadInterstitial(Context context, String adUnitId) {

        // Request a new ad
        final i3.e_2.a_2 adRequestBuilder = new i3.e_2.a_2();

        // Adds the last known location to the request only when one exists.
        if(BibleApplication.lastLocation!=null){
            adRequestBuilder.e(BibleApplication.lastLocation);
        }

        s3.a_2.a(
                context,
                adUnitId,
                adRequestBuilder.c(),
                new AdLoadCallback( this, context, adUnitId));
    }

    /**
     * A pending skip request is consumed instead of showing. adLoaded is only ever set to true, so
     * after the first show this returns true on every later call.
     */
    public synchronized boolean showInterstitial(Context context, AppCompatActivity activity){
        if(prefs.hasAdSkipRequest(context)){
            prefs.setAdSkipRequest(context, "");}

        else if(null != interstitialAd && BibleApplication.admobInterstitialLoaded){
            //Fullscreen dialog
            adLoaded=true;
            interstitialAd.d(activity);
        }

        return adLoaded;
    }
}
