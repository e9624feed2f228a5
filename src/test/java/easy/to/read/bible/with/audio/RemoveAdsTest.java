/*
 * Drives the remove-ads flow under Robolectric: buy() selects the ads item in the reader's menu,
 * opens the RemoveAdsActivity that it starts, and clicks a product row in that screen's list
 * dialog. The first test follows the default billing answer: a toast, a finished screen and the
 * ads kept. The second test first marks one product as purchased on BillingClient, so the same
 * path stores isPurchased and hides the ad container.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billing.BillingClient;
import easy.to.read.bible.with.audio.activities.RemoveAdsActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;

/** The reader's "Remove ads" item opens the purchase screen; billing answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    @Before
    public void setUp() throws Exception {
        Jobs.freshInstall();
    }

    /** Opens the purchase screen from the reader's menu and picks a product. */
    private static RemoveAdsActivity buy(int position) {
        AdsTest.reader().onOptionsItemSelected(new RoboMenuItem(R.id.menu_ads));
        RemoveAdsActivity screen = Jobs.open(Jobs.nextStarted());
        ListView products = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row index is passed as both position and id, so 0 and 1 name the two product rows
        // the tests pick.
        products.performItemClick(products.getChildAt(position), position, position);
        // Idling lets the queued billing reply, the toast and the finish run before the caller
        // asserts.
        Jobs.idle();
        return screen;
    }

    /**
     * Reads the flag a completed purchase writes to AppHelper's preferences; when the flag is
     * absent, the answer is false.
     */
    private static boolean purchased() {
        return AppHelper.INSTANCE.getPreferences(Jobs.app()).getBoolean("isPurchased", false);
    }

    @Test
    public void thePurchaseAnswersUnpaidAndTheAdsStay() {
        RemoveAdsActivity screen = buy(1);
        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertFalse(purchased());
        ViewGroup ads = AdsTest.reader().findViewById(R.id.jqybsVwu);
        assertTrue(ads.getChildAt(0) instanceof NativeAdView);
    }

    @Test
    public void aConfirmedPurchaseHidesTheAds() {
        String product = Jobs.app().getString(R.string.lbethgiZvfig);
        // The purchased state is set through a static call, so the finally block clears it to keep
        // later tests on the unpaid answer.
        BillingClient.setPurchasedForTest(product, true);
        try {
            buy(0);
            assertTrue(purchased());
            assertEquals(View.GONE, AdsTest.reader().findViewById(R.id.jqybsVwu).getVisibility());
        } finally {
            BillingClient.setPurchasedForTest(product, false);
        }
    }
}
