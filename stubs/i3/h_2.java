// Stand-in for Google Mobile Ads: AdView (the banner view), under the shortened names the app's
// code uses.
package i3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A banner view. Without an active network a load ends in the listener's g(); with one the view
 * shows a stand-in ad text and the listener's p() is called. Both arrive on the main thread after
 * b() returns.
 */
public class h_2 extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private b_2 adListener;

    public h_2(Context context) {
        super(context);
    }

    /**
     * Sets the banner size; a positive width or height becomes the view's minimum size.
     */
    public void setAdSize(f_2 adSize) {
        float density = getResources().getDisplayMetrics().density;
        if (adSize.width > 0) {
            setMinWidth((int) (adSize.width * density));
        }
        if (adSize.height > 0) {
            setMinHeight((int) (adSize.height * density));
        }
    }

    /**
     * Every ad unit gets the same stand-in ad, so the id is not kept.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(b_2 listener) {
        adListener = listener;
    }

    /**
     * Loads the banner.
     */
    public void b(e_2 request) {
        final k_2 error = k_2.offlineError(getContext());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    if (adListener != null) {
                        adListener.g(error);
                    }
                    return;
                }
                setGravity(Gravity.CENTER);
                setText("Stand-in ad: no ad network is linked to this build.");
                if (adListener != null) {
                    adListener.p();
                }
            }
        });
    }

    /**
     * Drops a load that has not been delivered yet and the shown text.
     */
    public void a() {
        handler.removeCallbacksAndMessages(null);
        setText(null);
    }

    /**
     * Pauses the banner; the stand-in does not refresh, so there is nothing to pause.
     */
    public void c() {
    }

    /**
     * Resumes the banner; the stand-in does not refresh, so there is nothing to resume.
     */
    public void d() {
    }
}
