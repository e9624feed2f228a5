// Stand-in for Google Mobile Ads: AdView (the banner view).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A banner view. Without an active network a load ends in the listener's onAdFailedToLoad(); with
 * one the view shows a stand-in ad text and the listener's onAdLoaded() is called. Both arrive on
 * the main thread after loadAd() returns.
 */
public class AdView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Sets the banner size; a positive width or height becomes the view's minimum size.
     */
    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        if (adSize.width > 0) {
            setMinWidth((int) (adSize.width * density));
        }
        if (adSize.height > 0) {
            setMinHeight((int) (adSize.height * density));
        }
    }

    /**
     * Every ad unit gets the same stand-in ad, so the id is not kept.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Loads the banner.
     */
    public void loadAd(AdRequest request) {
        // The library's AdView throws IllegalStateException when loadAd() is called before the ad
        // size and ad unit id are set; this stub checks neither and only looks at the network.
        final LoadAdError error = LoadAdError.offlineError(getContext());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(error);
                    }
                    return;
                }
                setGravity(Gravity.CENTER);
                setText("Stand-in ad: no ad network is linked to this build.");
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Drops a load that has not been delivered yet and the shown text.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        setText(null);
    }

    /**
     * Pauses the banner; the stand-in does not refresh, so there is nothing to pause.
     */
    public void pause() {
    }

    /**
     * Resumes the banner; the stand-in does not refresh, so there is nothing to resume.
     */
    public void resume() {
    }
}
