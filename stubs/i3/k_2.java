// Stand-in for Google Mobile Ads: LoadAdError, under the shortened name the app's code uses.
package i3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The error a failed ad load ends with.
 */
public class k_2 extends a_2 {

    public k_2(int code, String message) {
        super(code, message);
    }

    /**
     * Returns the network error (code 2) a load ends with when the device has no active network,
     * or null when it has one.
     */
    public static k_2 offlineError(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return null;
        }
        return new k_2(2, "No active network connection: the stand-in ad could not load.");
    }
}
