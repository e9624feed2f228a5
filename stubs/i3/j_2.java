// Stand-in for Google Mobile Ads: FullScreenContentCallback, under the shortened names the app's
// code uses.
package i3;

/**
 * Events of a full-screen (interstitial) ad. Every method is empty; callers override the ones they
 * need.
 */
public abstract class j_2 {

    public j_2() {
    }

    /**
     * The ad was clicked.
     */
    public void a() {
    }

    /**
     * The ad was dismissed.
     */
    public void b() {
    }

    /**
     * The ad failed to show.
     */
    public void c(a_2 error) {
    }

    /**
     * The ad was shown.
     */
    public void e() {
    }
}
