// Stand-in for Google Mobile Ads: AdError.
package com.google.android.gms.ads;

/**
 * An ad error with a code and a message. The app only writes it into its log text.
 */
public class AdError {
    private final int code;
    private final String message;

    /**
     * Unlike the real AdError, this one has no getCode, getMessage or domain.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
