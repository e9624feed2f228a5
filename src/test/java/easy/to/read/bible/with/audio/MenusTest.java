/*
 * Checks that every options menu item on home, the chapter grid, the reader, the notes list and
 * the settings screen is shown or hidden as expected and, when selected, starts the expected
 * screen or intent. Each table row pairs a menu id with a short target string, and a null target
 * means the item must be hidden. check fills a real menu through the screen's own panel callback,
 * selects each shown item and compares target() of the intent that follows. The night item is
 * selected last, and dayMode resets the process-wide night mode after every test.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import easy.to.read.bible.with.audio.activities.ChapterActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.SettingsActivity;
import easy.to.read.bible.with.audio.screens.NotesActivity;

/** Every options menu item reaches its screen or starts its intent. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    static final String STORE = "https://play.google.com/store/apps";
    /**
     * The package id is appended to the store address, so the rate row expects "VIEW " followed by
     * this whole string as the intent's data.
     */
    static final String RATE = STORE + "/details?id=easy.to.read.bible.with.audio";
    /** The menu of home and of the chapter grid. */
    static final Object[][] MAIN = {
            {R.id.menu_fav, "FavoritesActivity"}, {R.id.menu_notes, "NotesActivity"},
            {R.id.menu_high, "HighlightsActivity"}, {R.id.menu_daily, "VerseImageActivity daily"},
            {R.id.menu_random, "VerseImageActivity"}, {R.id.menu_rateus, "VIEW " + RATE},
            {R.id.menu_more, "VIEW " + STORE}, {R.id.menu_feedback, "SEND message/rfc822"},
            {R.id.menu_settings, "SettingsActivity"}, {R.id.menu_ads, "RemoveAdsActivity"},
            {R.id.menu_share, "SEND text/plain"}, {R.id.menu_store, "WebPageActivity str"},
            {R.id.menu_video, "WebPageActivity vid"}, {R.id.menu_home, null}};

    /** What an intent opens: the screen (and its key), or the action with its type or data. */
    static String target(Intent intent) {
        // A chooser carries the real intent in EXTRA_INTENT; unwrapping it lets a share row read
        // "SEND text/plain" instead of naming the chooser.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        if (intent.getComponent() != null) {
            // whoUrl wins over from: a WebPageActivity intent with whoUrl "vid" gives
            // "WebPageActivity vid", a VerseImageActivity with from "daily" gives
            // "VerseImageActivity daily", and with neither extra only the class name is returned.
            String key = intent.hasExtra("whoUrl") ? intent.getStringExtra("whoUrl") : intent.getStringExtra("from");
            // The regex drops everything up to the last dot, so a fully qualified
            // FavoritesActivity becomes "FavoritesActivity".
            return intent.getComponent().getClassName().replaceAll(".*\\.", "") + (key == null ? "" : " " + key);
        }
        // An implicit intent is named by its action's last segment plus its type, else its data:
        // ACTION_SEND with type message/rfc822 gives "SEND message/rfc822", ACTION_VIEW with a
        // link gives "VIEW " and the link. If both are null the text ends in "null".
        return intent.getAction().replaceAll(".*\\.", "") + " " + (intent.getType() != null ? intent.getType() : intent.getDataString());
    }

    /** Builds the options menu as the screen does; each item shown starts its target, null: hidden. */
    static void check(Activity screen, Object[][] table, boolean night) {
        MenuBuilder menu = new MenuBuilder(screen);
        // Item visibility comes from the screen's own menu code, not from the test, so a hidden
        // row checks that code.
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (Object[] row : table) {
            // findItem returns null for an id the screen never adds, so such a row fails with a
            // NullPointerException on the next line rather than an assertion message.
            MenuItem item = menu.findItem((Integer) row[0]);
            assertEquals(row[0] + " shown", row[1] != null, item.isVisible());
            if (row[1] != null) {
                // Items are selected one at a time, each followed by one read from
                // Jobs.nextStarted, so every comparison sees the intent of that selection only.
                screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                assertEquals(row[1], target(Jobs.nextStarted()));
            }
        }
        // The night item is left out of the tables and selected after them, since it changes the
        // mode the screen runs in; the stored "modType" must then be 2.
        if (night) {
            screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_night));
            assertEquals(2, HomeTest.prefs().getInt("modType", 0));
        }
    }

    /** The night item changes a static mode: back to day. */
    @After
    public void dayMode() {
        // setDefaultNightMode is static in AppCompat and outlives the activity, so without this
        // reset the next test would start in night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void homeMenu() throws Exception {
        check(HomeTest.home(), MAIN, true);
    }

    @Test
    public void chapterGridMenu() throws Exception {
        Object[][] table = MAIN.clone();
        // clone copies only the outer array, so replacing row 13 leaves MAIN as it is; on the grid
        // the home item is shown and opens HomeActivity, while home hides it.
        table[13] = new Object[] {R.id.menu_home, "HomeActivity"};
        check(ChaptersTest.genesis(1, 0), table, true);
    }

    @Test
    public void readerMenu() throws Exception {
        Jobs.freshInstall();
        // The reader uses its own ids (init, favorites, notes, highlighted), and its init item
        // opens MainActivity.
        check(Jobs.open(new Intent(Jobs.app(), ChapterActivity.class).putExtra("Book", 1)
                .putExtra("Chap", 1).putExtra("ChapQuant", 2).putExtra("BookName", "Genesis")), new Object[][] {
                {R.id.init, "MainActivity"}, {R.id.favorites, "FavoritesActivity"},
                {R.id.notes, "NotesActivity"}, {R.id.highlighted, "HighlightsActivity"},
                {R.id.menu_daily, "VerseImageActivity daily"}, {R.id.menu_random, "VerseImageActivity"},
                {R.id.menu_settings, "SettingsActivity"}, {R.id.menu_ads, "RemoveAdsActivity"}}, true);
    }

    @Test
    public void listAndSettingsMenus() throws Exception {
        Jobs.freshInstall();
        Object[][] table = {
                {R.id.menu_home, "MainActivity"}, {R.id.menu_fav, "FavoritesActivity"},
                {R.id.menu_notes, null}, {R.id.menu_high, "HighlightsActivity"},
                {R.id.menu_settings, "SettingsActivity"}, {R.id.menu_ads, "RemoveAdsActivity"},
                {R.id.menu_store, "WebPageActivity str"}, {R.id.menu_video, "WebPageActivity vid"},
                {R.id.menu_feedback, "SEND message/rfc822"}};
        // On the notes list its own notes item is hidden.
        check(Jobs.open(new Intent(Jobs.app(), NotesActivity.class)), table, false);
        // The same rows are reused for the settings screen by editing them in place: home opens
        // HomeActivity there, notes is shown, and settings hides itself.
        table[0][1] = "HomeActivity";
        table[2][1] = "NotesActivity";
        table[4][1] = null;
        check(Jobs.open(new Intent(Jobs.app(), SettingsActivity.class)), table, false);
    }
}
