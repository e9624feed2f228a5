// Stand-in for Google Mobile Ads: AdRequest and AdRequest.Builder.
package com.google.android.gms.ads;

import android.location.Location;

/**
 * An ad request. The stand-in sends no request, so it carries nothing.
 */
public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        /**
         * Sets the location for targeting; the stand-in ad is the same everywhere, so it is not
         * kept.
         */
        public Builder setLocation(Location location) {
            return this;
        }

        /**
         * Builds the request.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
