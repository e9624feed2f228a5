// Stand-in for Google Mobile Ads: AdSize.
package com.google.android.gms.ads;

/**
 * A banner size in dp; -1 as width means full width and -2 as height means automatic height.
 */
public class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
