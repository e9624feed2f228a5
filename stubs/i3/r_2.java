// Stand-in for Google Mobile Ads: VideoOptions and VideoOptions.Builder, under the shortened names
// the app's code uses.
package i3;

/**
 * Video options of a native ad. The stand-in ad has no video, so they are not read.
 */
public class r_2 {

    r_2() {
    }

    public static class a_2 {

        public a_2() {
        }

        /**
         * Whether videos start muted.
         */
        public a_2 b(boolean startMuted) {
            return this;
        }

        /**
         * Builds the options.
         */
        public r_2 a() {
            return new r_2();
        }
    }
}
