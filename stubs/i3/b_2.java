// Stand-in for Google Mobile Ads: AdListener, under the shortened names the app's code uses.
package i3;

/**
 * Ad events of a banner or an ad loader. Every method is empty; callers override the ones they
 * need.
 */
public abstract class b_2 {

    /**
     * The ad was clicked.
     */
    public void Q() {
    }

    /**
     * The user came back from the ad.
     */
    public void f() {
    }

    /**
     * The ad failed to load.
     */
    public void g(k_2 error) {
    }

    /**
     * The ad loaded.
     */
    public void p() {
    }

    /**
     * The ad opened an overlay. The stand-in never opens one.
     */
    public void q() {
    }
}
