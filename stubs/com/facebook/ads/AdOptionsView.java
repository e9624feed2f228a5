// Stand-in for Facebook Audience Network: AdOptionsView, the ad choices icon of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Marks a native ad as an ad; the stand-in shows the text "Ad" in place of the icon.
 */
public class AdOptionsView extends TextView {

    public AdOptionsView(Context context) {
        super(context);
        setText("Ad");
    }

    /**
     * Ignores both arguments; the real view uses them to link its icon to the ad.
     */
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        this(context);
    }

    public void setIconColor(int color) {
        setTextColor(color);
    }

    /**
     * The stand-in always shows a single icon.
     */
    public void setSingleIcon(boolean singleIcon) {
    }

    public void setIconSizeDp(int sizeDp) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }
}
