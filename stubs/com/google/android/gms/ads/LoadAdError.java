// Stand-in for Google Mobile Ads: LoadAdError.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The error a failed ad load ends with.
 */
public class LoadAdError extends AdError {

    /**
     * The library's constructor also takes a domain, a cause and response info; this one takes
     * only the code and the message.
     */
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /**
     * Returns the network error (code 2) a load ends with when the device has no active network,
     * or null when it has one.
     */
    public static LoadAdError offlineError(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return null;
        }
        return new LoadAdError(2, "No active network connection: the stand-in ad could not load.");
    }
}
