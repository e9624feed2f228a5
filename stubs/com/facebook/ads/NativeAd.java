// Stand-in for Facebook Audience Network: NativeAd.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A stand-in native ad (see NativeAdBase).
 */
public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Registers the ad's views; a click on one of the clickable views reports onAdClicked. The
     * stand-in ad has no media or icon to put in the media views.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView,
                                           List<View> clickableViews) {
        registerClicks(clickableViews);
    }
}
