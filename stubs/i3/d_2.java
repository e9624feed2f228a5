// Stand-in for Google Mobile Ads: AdLoader and AdLoader.Builder, under the shortened names the
// app's code uses.
package i3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads native ads. Without an active network a load ends in the ad listener's g(); with one the
 * native ad listener gets a stand-in native ad. Both arrive on the main thread after a() returns.
 */
public class d_2 {
    private final Context context;
    private final com.google.android.gms.ads.nativead.a_2.c_2 nativeAdListener;
    private final b_2 adListener;

    d_2(a_2 builder) {
        context = builder.context;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    /**
     * Loads one native ad.
     */
    public void a(e_2 request) {
        final k_2 error = k_2.offlineError(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    if (adListener != null) {
                        adListener.g(error);
                    }
                } else if (nativeAdListener != null) {
                    nativeAdListener.a(new com.google.android.gms.ads.nativead.a_2());
                }
            }
        });
    }

    public static class a_2 {
        private final Context context;
        private com.google.android.gms.ads.nativead.a_2.c_2 nativeAdListener;
        private b_2 adListener;

        /**
         * Every ad unit gets the same stand-in ad, so the id is not kept.
         */
        public a_2(Context context, String adUnitId) {
            this.context = context;
        }

        /**
         * Sets the listener that receives loaded native ads.
         */
        public a_2 c(com.google.android.gms.ads.nativead.a_2.c_2 listener) {
            nativeAdListener = listener;
            return this;
        }

        /**
         * Sets the native ad options; the stand-in ad needs none.
         */
        public a_2 g(w3.b_2 options) {
            return this;
        }

        /**
         * Sets the listener that receives load failures.
         */
        public a_2 e(b_2 listener) {
            adListener = listener;
            return this;
        }

        public d_2 a() {
            return new d_2(this);
        }
    }
}
