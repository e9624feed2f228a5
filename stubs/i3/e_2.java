// Stand-in for Google Mobile Ads: AdRequest and AdRequest.Builder, under the shortened names the
// app's code uses.
package i3;

import android.location.Location;

/**
 * An ad request. The stand-in sends no request, so it carries nothing.
 */
public class e_2 {

    e_2() {
    }

    public static class a_2 {

        public a_2() {
        }

        /**
         * Sets the location for targeting; the stand-in ad is the same everywhere, so it is not
         * kept.
         */
        public a_2 e(Location location) {
            return this;
        }

        /**
         * Builds the request.
         */
        public e_2 c() {
            return new e_2();
        }
    }
}
