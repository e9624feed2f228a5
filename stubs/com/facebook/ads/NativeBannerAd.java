// Stand-in for Facebook Audience Network: NativeBannerAd.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A stand-in native banner ad (see NativeAdBase).
 */
public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Registers the ad's views; a click on one of the clickable views reports onAdClicked. The
     * stand-in ad has no icon to put in the icon view.
     */
    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
        registerClicks(clickableViews);
    }
}
