/*
 * Tests a book's chapter grid. The genesis helper reinstalls, sets the run number and opens the
 * grid directly; the first test reaches the grid by tapping home's book grid instead. The tests
 * cover the checked last chapter, the reader extras and the updated lastGenesis, the rating prompt
 * on the second run, the pinned shortcut on an odd run, the Daily flag that closes the grid, and
 * the title's interstitials in order until isPurchased stops them.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import easy.to.read.bible.with.audio.activities.ChaptersActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.AdmobInterstitialManager;
import easy.to.read.bible.with.audio.dzrmtacnq.FacebookInterstitialManager;

/** The chapter grid of a book. */
@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {

    /** The screen as home opens it for Genesis, on the given run. */
    static ChaptersActivity genesis(int run, int daily) throws Exception {
        Jobs.freshInstall();
        // numRun is written after freshInstall and before the screen opens, because the
        // run-dependent dialog or shortcut appears as the screen starts.
        HomeTest.prefs().edit().putInt("numRun", run).commit();
        return Jobs.open(new Intent(Jobs.app(), ChaptersActivity.class)
                .putExtra("Book", 1).putExtra("BookName", "Genesis").putExtra("Daily", daily));
    }

    static void click(GridView grid, int position) throws InterruptedException {
        // Waits until the loader has filled the grid; before that there is no child at the
        // position to click.
        HomeTest.rows(grid, 0);
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
    }

    @Test
    public void theLastChapterReadIsMarkedAndAChapterOpensTheReader() throws Exception {
        GridView books = HomeTest.home().findViewById(R.id.ydesigBhro);
        // Set after home opens and before the tap, so the grid finds "2" as Genesis's last
        // chapter. That chapter is position 1, since positions start at 0.
        HomeTest.prefs().edit().putString("lastGenesis", "2").commit();
        click(books, 0);
        ChaptersActivity chapters = Jobs.open(Jobs.nextStarted());
        GridView grid = chapters.findViewById(R.id.gvineTxmy);
        assertEquals(2, HomeTest.rows(grid, 0));
        // The checked position is asserted only after the main looper has run what the load
        // posted.
        Jobs.idle();
        assertEquals(1, grid.getCheckedItemPosition());

        // The second run asks for a rating here.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.idle();
        assertEquals("VIEW " + MenusTest.RATE, MenusTest.target(Jobs.nextStarted()));
        // Accepting the prompt once leaves rateMeCall at 1.
        assertEquals(1, HomeTest.prefs().getInt("rateMeCall", 0));

        click(grid, 0);
        Intent reader = Jobs.nextStarted();
        assertEquals("ChapterActivity", MenusTest.target(reader));
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(2, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", reader.getStringExtra("BookName"));
        // Opening chapter 1 overwrites lastGenesis, so the next visit marks chapter 1.
        assertEquals("1", HomeTest.prefs().getString("lastGenesis", ""));
        // Without the Daily extra, the grid stays open behind the reader.
        assertFalse(chapters.isFinishing());
    }

    @Test
    public void anOddRunPinsTheShortcutAndTheDailyFlowLeavesTheGrid() throws Exception {
        ChaptersActivity chapters = genesis(3, 1);
        // On run 3 there is no rating dialog; a single shortcut is pinned instead.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, Jobs.app().getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
        click(chapters.findViewById(R.id.gvineTxmy), 1);
        assertEquals(2, Jobs.nextStarted().getIntExtra("Chap", 0));
        // With Daily 1, tapping position 1 opens chapter 2 and finishes the grid.
        assertTrue(chapters.isFinishing());
    }

    @Test
    public void theTitleShowsAnInterstitial() throws Exception {
        // The ad singletons and the loaded flag are static and outlive each test's Application.
        // They are cleared so the first tap finds nothing loaded.
        FacebookInterstitialManager.INSTANCE.interstitialAd = null;
        AdmobInterstitialManager.INSTANCE.interstitialAd = null;
        BibleApplication.admobInterstitialLoaded = false;
        ChaptersActivity chapters = genesis(1, 0);
        TextView title = chapters.getSupportActionBar().getCustomView().findViewById(R.id.wiksdjAddit);
        assertEquals("Genesis", title.getText().toString());
        // Nothing is loaded yet: the tap loads both.
        title.performClick();
        Jobs.idle();
        assertTrue(FacebookInterstitialManager.INSTANCE.interstitialAd.isAdLoaded());
        assertTrue(BibleApplication.admobInterstitialLoaded);
        // Facebook's shows first, then AdMob's.
        title.performClick();
        // Showing Facebook's ad uses it up, while AdMob's stays loaded for the next tap.
        assertFalse(FacebookInterstitialManager.INSTANCE.interstitialAd.isAdLoaded());
        title.performClick();
        Jobs.idle();
        assertNull(AdmobInterstitialManager.INSTANCE.interstitialAd);
        // After AdMob's ad is shown, the ad is dropped and its loaded flag cleared.
        assertFalse(BibleApplication.admobInterstitialLoaded);

        // Bought: the tap shows and loads nothing.
        HomeTest.prefs().edit().putBoolean("isPurchased", true).commit();
        title.performClick();
        Jobs.idle();
        assertFalse(BibleApplication.admobInterstitialLoaded);
    }
}
