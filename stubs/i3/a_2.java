// Stand-in for Google Mobile Ads: AdError, under the shortened name the app's code uses.
package i3;

/**
 * An ad error with a code and a message. The app only writes it into its log text.
 */
public class a_2 {
    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
