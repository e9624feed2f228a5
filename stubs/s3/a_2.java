// Stand-in for Google Mobile Ads: InterstitialAd, under the shortened names the app's code uses.
package s3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import i3.e_2;
import i3.j_2;
import i3.k_2;

/**
 * A stand-in interstitial ad. It has no screen of its own: showing it reports it shown and
 * dismissed.
 */
public class a_2 {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private j_2 callback;

    a_2() {
    }

    /**
     * Loads an interstitial. Without an active network the callback's a() gets a network error;
     * with one its b() gets a stand-in ad. Both arrive on the main thread after this returns.
     */
    public static void a(Context context, String adUnitId, e_2 request, final b_2 loadCallback) {
        final k_2 error = k_2.offlineError(context);
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    loadCallback.a(error);
                } else {
                    loadCallback.b(new a_2());
                }
            }
        });
    }

    /**
     * Sets the callback for the shown, clicked, dismissed and failed-to-show events.
     */
    public void b(j_2 fullScreenContentCallback) {
        callback = fullScreenContentCallback;
    }

    /**
     * Shows the ad: the callback's e() (shown) and then b() (dismissed) are called on the main
     * thread after this returns.
     */
    public void d(Activity activity) {
        final j_2 shownCallback = callback;
        if (shownCallback == null) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                shownCallback.e();
                shownCallback.b();
            }
        });
    }
}
