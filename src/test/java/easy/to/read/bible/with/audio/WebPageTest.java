/*
 * Opens the store page from HomeActivity's menu under Robolectric and checks what WebPageActivity
 * and its WebViewClient do. The tests cover which URL is loaded, how a page that failed is hidden
 * and the next one shown, and how mailto, tel, sms and map links are handed to other apps. They
 * also check what the page shows with no network. Every test begins from Jobs.freshInstall() in
 * setUp.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import easy.to.read.bible.with.audio.activities.WebPageActivity;

/** The store and video pages, opened from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Before
    public void setUp() throws Exception {
        Jobs.freshInstall();
    }

    private static WebPageActivity storePage() {
        // Home is opened with Ref set to Splash. Selecting menu_store starts the page's intent,
        // which Jobs.open then opens.
        HomeActivity home = Jobs.open(new Intent(Jobs.app(), HomeActivity.class).putExtra("Ref", "Splash"));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_store));
        return Jobs.open(Jobs.nextStarted());
    }

    @Test
    public void theStoreItemLoadsTheStorePage() {
        WebPageActivity page = storePage();
        WebView web = page.findViewById(R.id.jcdjfqTentm);
        // With a network, the store URL is loaded and the page shows the yyfikhTesting string.
        assertEquals("http://localhost:8080/str/", shadowOf(web).getLastLoadedUrl());
        String shown = AdsTest.text(page.getWindow().getDecorView());
        assertTrue(shown.contains(page.getString(R.string.yyfikhTesting)));
        // a page that fails to load is hidden once it has finished
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, -2, "offline", "http://localhost:8080/str/");
        client.onPageFinished(web, "http://localhost:8080/str/");
        assertEquals(View.INVISIBLE, web.getVisibility());
        // the next page that loads shows again
        client.onPageStarted(web, "http://localhost:8080/str/more", null);
        client.onPageFinished(web, "http://localhost:8080/str/more");
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /** The intent the link starts; null when it stays in the page. */
    private static Intent follow(WebView web, String url) {
        // A true return from shouldOverrideUrlLoading means the page started another app, so the
        // intent is read from Jobs.nextStarted(). A false return leaves the link to the WebView.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url) ? Jobs.nextStarted() : null;
    }

    @Test
    public void linksAreHandedToOtherApps() {
        WebView web = storePage().findViewById(R.id.jcdjfqTentm);
        Intent mail = follow(web, "mailto:a@example.com?subject=Hi").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("a@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // tel: becomes ACTION_DIAL, sms: keeps its URI, and map:Jerusalem is rewritten to a maps
        // query with q=Jerusalem.
        Intent phone = follow(web, "tel:123");
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        assertEquals("sms:123", follow(web, "sms:123").getDataString());
        assertEquals("http://maps.google.com/maps?q=Jerusalem", follow(web, "map:Jerusalem").getDataString());
        // A link on the store site stays in the page, so nothing is started.
        assertNull(follow(web, "http://localhost:8080/str/more"));
    }

    @Test
    public void offlineThePageShowsItsMessage() {
        // With no network, the page loads no URL at all and shows the asearcQuick string instead.
        AdsTest.offline();
        WebPageActivity page = storePage();
        assertNull(shadowOf((WebView) page.findViewById(R.id.jcdjfqTentm)).getLastLoadedUrl());
        String shown = AdsTest.text(page.getWindow().getDecorView());
        assertTrue(shown.contains(page.getString(R.string.asearcQuick)));
    }
}
