// Stand-in for Facebook Audience Network: AdError.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The error a failed ad load ends with.
 */
public class AdError {
    private final String errorMessage;

    /**
     * Takes only a message; the real AdError also carries an error code, read by getErrorCode.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the network error a load ends with when the device has no active network, or null
     * when it has one.
     */
    static AdError offlineError(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return null;
        }
        return new AdError("No active network connection: the stand-in ad could not load.");
    }
}
