// Stand-in for Google Mobile Ads: NativeAdOptions and NativeAdOptions.Builder.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/**
 * Options of a native ad request. The stand-in ad needs none, so they are not read.
 */
public class NativeAdOptions {

    NativeAdOptions() {
    }

    public static class Builder {

        public Builder() {
        }

        /**
         * Sets the video options.
         */
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        /**
         * Builds the options.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
