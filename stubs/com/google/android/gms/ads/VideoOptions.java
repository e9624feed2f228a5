// Stand-in for Google Mobile Ads: VideoOptions and VideoOptions.Builder.
package com.google.android.gms.ads;

/**
 * Video options of a native ad. The stand-in ad has no video, so they are not read.
 */
public class VideoOptions {

    VideoOptions() {
    }

    public static class Builder {

        public Builder() {
        }

        /**
         * Whether videos start muted.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        /**
         * Builds the options.
         */
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
