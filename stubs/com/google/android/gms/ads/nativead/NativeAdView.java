// Stand-in for Google Mobile Ads: NativeAdView, the root view of the native ad layouts.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The root of a native ad's views. The stand-in tracks nothing, so the asset views and the ad are
 * not kept.
 */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    /**
     * Sets the ad shown in this view once its asset views are filled; the stand-in ad has no
     * clicks or impressions to track, so nothing is kept.
     */
    public void setNativeAd(NativeAd ad) {
    }
}
