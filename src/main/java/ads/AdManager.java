/*
 * Decides on each show call between showing a ready interstitial and loading new ones. AppHelper's
 * purchase check gates every step, so after a purchase show returns before either manager is
 * touched. The Facebook manager is asked first. The AdMob path runs only when its manager holds an
 * ad and the BibleApplication flag also says it is loaded.
 */
package ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import easy.to.read.bible.with.audio.BibleApplication;
import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.dzrmtacnq.AdmobInterstitialManager;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;
import easy.to.read.bible.with.audio.dzrmtacnq.FacebookInterstitialManager;

/**
 * Shows whichever interstitial is loaded, Facebook first, and loads both when none is; nothing
 * once ads can't be shown. The activity is kept only until release, which leaves a showing ad
 * alone.
 */
public enum AdManager {
    INSTANCE;

    /**
     * Set by every show call that passes the purchase check, and handed to the AdMob manager when
     * it shows.
     */
    private AppCompatActivity activity;

    public void show(Context context, Integer bookId) {
        if (!AppHelper.INSTANCE.canShowAds(context)) {
            return;
        }
        // Callers must pass an AppCompatActivity; any other Context makes this cast throw
        // ClassCastException.
        activity = (AppCompatActivity) context;
        // Also true when a pending skip request was consumed instead of showing.
        if (FacebookInterstitialManager.INSTANCE.show(context)) {
            return;
        }
        // Both checks are needed, because the ad object and the loaded flag are kept in separate
        // places, the manager and BibleApplication.
        if (AdmobInterstitialManager.INSTANCE.interstitialAd != null && BibleApplication.admobInterstitialLoaded) {
            AdmobInterstitialManager.INSTANCE.showInterstitial(context, activity);
            return;
        }
        // Nothing was loaded, so the next tap can show what these loads bring.
        FacebookInterstitialManager.INSTANCE.loadAd(context.getApplicationContext());
        AdmobInterstitialManager.INSTANCE.loadInterstitial(context.getApplicationContext(),
                context.getString(R.string.core_interstitial_unit));
    }

    public void release() {
        activity = null;
    }
}
