// Stand-in for Google Mobile Ads: NativeAdOptions and NativeAdOptions.Builder, under the shortened
// names the app's code uses.
package w3;

import i3.r_2;

/**
 * Options of a native ad request. The stand-in ad needs none, so they are not read.
 */
public class b_2 {

    b_2() {
    }

    public static class a_2 {

        public a_2() {
        }

        /**
         * Sets the video options.
         */
        public a_2 g(r_2 videoOptions) {
            return this;
        }

        /**
         * Builds the options.
         */
        public b_2 a() {
            return new b_2();
        }
    }
}
