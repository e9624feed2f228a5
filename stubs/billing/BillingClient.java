// Stand-in for an in-app billing library (such as Google Play Billing). It never takes payment:
// every query and purchase answers "not purchased" unless a test has set a product purchased.
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Answers purchase queries and purchase requests for in-app products.
 */
public final class BillingClient {
    private static final Set<String> PURCHASED_FOR_TEST = new HashSet<>();
    private static BillingClient instance;

    /**
     * Receives the outcome of a purchase.
     */
    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean purchased);
    }

    private BillingClient() {
    }

    public static synchronized BillingClient getInstance(Context context) {
        if (instance == null) {
            instance = new BillingClient();
        }
        return instance;
    }

    /**
     * Returns false unless a test has set the product purchased.
     */
    public boolean isPurchased(String productId) {
        return PURCHASED_FOR_TEST.contains(productId);
    }

    /**
     * Posts onPurchaseResult on the main thread with what isPurchased answers: the stand-in never
     * takes payment.
     */
    public void purchase(Activity activity, final String productId, final PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(productId, isPurchased(productId));
            }
        });
    }

    /**
     * Sets whether isPurchased answers true for a product. Only tests call this.
     */
    public static void setPurchasedForTest(String productId, boolean purchased) {
        if (purchased) {
            PURCHASED_FOR_TEST.add(productId);
        } else {
            PURCHASED_FOR_TEST.remove(productId);
        }
    }
}
