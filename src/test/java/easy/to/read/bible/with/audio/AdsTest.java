/*
 * Robolectric tests that open the reader, the verse screen, the chapter grid and the home screen,
 * then check which ad views appear and how many Analytics log lines the ad code writes. Static ad
 * state in the managers, BibleApplication and AppState is shared across tests, so setUp resets it
 * before each one. The helpers open screens through Jobs, cut the network, flatten visible text
 * and count logged events.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import easy.to.read.bible.with.audio.activities.*;
import easy.to.read.bible.with.audio.dzrmtacnq.*;

/** The ads through the stand-ins in the reader, the verse screen and the chapter grid. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Also a new process: no interstitial, ad library or retry yet. */
    @Before
    public void setUp() throws Exception {
        // Ad managers, BibleApplication and AppState keep static fields that outlive a test in the
        // same JVM. Without these resets, a loaded interstitial or a retry count from an earlier
        // test would change the counts asserted below.
        Jobs.freshInstall();
        FacebookInterstitialManager.INSTANCE.interstitialAd = null;
        AdmobInterstitialManager.INSTANCE.interstitialAd = null;
        BibleApplication.admobInterstitialLoaded = BibleApplication.facebookInterstitialLoaded = false;
        BibleApplication.admobRetryCount = BibleApplication.facebookRetryCount = 0;
        AppState.admobEnabled = AppState.facebookEnabled = false;
        AppHelper.INSTANCE.initTrackers(Jobs.app());
    }

    static ChapterActivity reader() {
        // Book 10, chapter 1, named Genesis; ChapQuant gives 50 as the chapter count.
        return Jobs.open(new Intent(Jobs.app(), ChapterActivity.class).putExtra("Book", 10)
                .putExtra("Chap", 1).putExtra("ChapQuant", 50).putExtra("BookName", "Genesis"));
    }

    static ChaptersActivity chapters() {
        return Jobs.open(new Intent(Jobs.app(), ChaptersActivity.class).putExtra("Book", 10).putExtra("BookName", "Genesis"));
    }

    static void offline() {
        // A null active network makes the connectivity shadow report no connection, which the ad
        // loads log as "No active network" errors, as the tests assert.
        shadowOf((ConnectivityManager) Jobs.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The visible text under the view. */
    static String text(View view) {
        // A hidden view contributes nothing and its children are skipped. Otherwise each TextView
        // adds its text and a newline, depth first in child order, so a visible group holding
        // TextViews "Ad" and "Install" yields "Ad\nInstall\n".
        if (view.getVisibility() != View.VISIBLE) return "";
        String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** How many Firebase events of the name have the action and label. */
    static int logged(String event, String action, String label) {
        int count = 0;
        // Matching uses contains, so a label also counts lines whose label merely contains it:
        // "Error" would match "Error: 2: No active network".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            String msg = item.msg;
            if (msg.startsWith("Firebase event " + event + " ") && msg.contains("Action=" + action)
                    && msg.contains("Label=" + label)) count++;
        }
        return count;
    }

    @Test
    public void readerAndVerseScreenShowTheNativeAd() {
        ChapterActivity reader = reader();
        ViewGroup ads = reader.findViewById(R.id.jqybsVwu);
        assertTrue(ads.getChildAt(0) instanceof NativeAdView);
        assertTrue(text(ads).startsWith("Stand-in ad\n"));
        // The random-verse item starts the verse screen, and the started intent is opened so its
        // native ad can be checked too.
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_random));
        ads = Jobs.<VerseImageActivity>open(Jobs.nextStarted()).findViewById(R.id.vjerushIzx);
        assertTrue(ads.getChildAt(0) instanceof NativeAdView);
    }

    @Test
    public void offlineTheAdChainEndsInTheWebBanner() {
        offline();
        ChapterActivity reader = reader();
        WebView banner = reader.findViewById(R.id.wxfgdAmazia);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("http://localhost:8080/a/easy.to.read.bible.with.audio.banner.html",
                shadowOf(banner).getLastLoadedUrl());
        // Two logged failures each for native and banner go with the fallback to the local web
        // banner.
        assertEquals(2, logged("Admob", "Native", "Error: 2: No active network"));
        assertEquals(2, logged("Admob", "Banner", "Error: 2: No active network"));
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_random));
        banner = Jobs.<VerseImageActivity>open(Jobs.nextStarted()).findViewById(R.id.bsdueqMouths);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void withAdmobOffTheVerseScreenShowsTheFacebookAd() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registers the Facebook app package in the shadow package manager before any screen
        // opens.
        shadowOf(Jobs.app().getPackageManager()).installPackage(facebook);
        AppState.facebookEnabled = true; // AdMob stays off
        HomeActivity home = Jobs.open(new Intent(Jobs.app(), HomeActivity.class).putExtra("Ref", "Splash"));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_random));
        View layout = Jobs.<VerseImageActivity>open(Jobs.nextStarted()).findViewById(R.id.vkyfjrChange);
        assertTrue(text(layout).startsWith("Stand-in ad\n"));
    }

    @Test
    public void noAdsWithNoBannerOrOncePurchased() {
        // commit stores the value synchronously, before reader() opens the screen that reads it.
        AppHelper.INSTANCE.getPreferences(Jobs.app()).edit().putBoolean("noBanner", true).commit();
        assertEquals(View.GONE, reader().findViewById(R.id.jqybsVwu).getVisibility());
        AppHelper.INSTANCE.getPreferences(Jobs.app()).edit().putBoolean("noBanner", false)
                .putBoolean("isPurchased", true).commit();
        // Opened with no extras. An empty text means nothing visible with text remains in the ad
        // container once purchased.
        VerseImageActivity verse = Jobs.open(new Intent(Jobs.app(), VerseImageActivity.class));
        assertEquals("", text(verse.findViewById(R.id.vjerushIzx)));
    }

    @Test
    public void offlineTheInterstitialLoadsFailAndRetry() {
        offline();
        // Jobs.idle then runs what the click queued, so the failed interstitial loads and their
        // retries all happen before the counts: 3 Facebook errors, 4 AdMob failures and no Closed
        // event.
        chapters().findViewById(R.id.wiksdjAddit).performClick();
        Jobs.idle();
        assertEquals(3, logged("Facebook_Ads", "Interstitial", "Error: No active network"));
        assertEquals(4, logged("Admob", "Interstitial", "Failed: 2: No active network"));
        assertEquals(0, logged("Facebook_Ads", "Interstitial", "Closed") + logged("Admob", "Interstitial", "Closed"));
    }
}
