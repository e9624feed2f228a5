// Stand-in for Google Mobile Ads: InterstitialAdLoadCallback, under the shortened names the app's
// code uses.
package s3;

import i3.k_2;

/**
 * The outcome of one interstitial load. Both methods are empty; callers override them.
 */
public abstract class b_2 {

    public b_2() {
    }

    /**
     * The interstitial failed to load.
     */
    public void a(k_2 error) {
    }

    /**
     * The interstitial loaded.
     */
    public void b(a_2 interstitialAd) {
    }
}
