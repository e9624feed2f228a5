/*
 * Opens the chapter reader with intents shaped like the chapter grid's (Book, Chap, ChapQuant,
 * BookName) on the bundled data, and checks the verse rows, the commentary, number and notes
 * toggles, moving by buttons, swipes and the title picker, the stored text size and in-chapter
 * search. The helpers are static and used by the other reader tests: install prepares the data,
 * read and settle open a reader and wait for its loader, text and rows flatten visible text,
 * assertMoves checks the next reader intent and the stored last chapter, and swipe sends a touch
 * gesture.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import easy.to.read.bible.with.audio.activities.ChapterActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;
import easy.to.read.bible.with.audio.dzrmtacnq.BibleContentProvider;

/**
 * The reader as the chapter grid opens it, on the bundled bible.db (two chapters a book).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh install.
        install();
    }

    static void install() throws Exception {
        Jobs.freshInstall();
        // the home screen has queried the provider, so the database is open, by the time a reader opens
        Jobs.app().getContentResolver().query(BibleContentProvider.getInstance().booksUri, null, null, null, null).close();
    }

    static Intent chapter(int book, int chap, int quant, String name) {
        // quant is the book's chapter count, 2 for every book in the bundled data.
        return new Intent(Jobs.app(), ChapterActivity.class).putExtra("Book", book).putExtra("Chap", chap)
                .putExtra("ChapQuant", quant).putExtra("BookName", name);
    }

    /** Opens the intent and waits for the verse loader. */
    static ChapterActivity read(Intent intent) throws InterruptedException {
        return settle(Jobs.open(intent));
    }

    static ChapterActivity settle(ChapterActivity reader) throws InterruptedException {
        ListView list = reader.findViewById(android.R.id.list);
        Jobs.idle();
        // Polls up to 200 times 25 ms, about five seconds, while a loader runs or the list has no
        // rows; the sleep gives background loading real time and each idle delivers its results.
        // After that it returns anyway, so a stuck load fails the caller's assertions instead of
        // hanging.
        for (int wait = 0; wait < 200 && (LoaderManager.getInstance(reader).hasRunningLoaders() || list.getChildCount() == 0); wait++) {
            Thread.sleep(25);
            Jobs.idle();
        }
        return reader;
    }

    static String text(View root) {
        StringBuilder out = new StringBuilder();
        // A view that is not VISIBLE, INVISIBLE included, adds nothing and neither do its
        // children.
        if (root.getVisibility() != View.VISIBLE) return "";
        // Any TextView subclass counts, each text followed by a newline, in depth-first order;
        // this gives strings such as "The Creation\n1\n…".
        if (root instanceof TextView) out.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.append(text(((ViewGroup) root).getChildAt(i)));
        }
        return out.toString();
    }

    static String rows(ChapterActivity reader) {
        // rows reads only the list, leaving out the toolbar and dialogs.
        return text(reader.findViewById(android.R.id.list));
    }

    static void assertMoves(Intent next, int book, int chap, int quant, String name) {
        assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(book, next.getIntExtra("Book", 0));
        assertEquals(chap, next.getIntExtra("Chap", 0));
        assertEquals(quant, next.getIntExtra("ChapQuant", 0));
        assertEquals(name, next.getStringExtra("BookName"));
        // The chapter is stored as a string under "last" plus the book name, so moving to Exodus 1
        // stores "1" under "lastExodus".
        assertEquals(String.valueOf(chap), AppHelper.INSTANCE.getPreferences(Jobs.app()).getString("last" + name, null));
    }

    /** Swipes over the text of the second verse (the icons beside it take their own touches). */
    static void swipe(ListView list, float fromX, float toX, float dy) {
        View row = list.getChildAt(1);
        // The y lies between the row's top and the bottom of its kdeceitProduce view, so the
        // gesture starts on the verse's text.
        float fromY = row.getTop() + row.findViewById(R.id.kdeceitProduce).getBottom() / 2f, toY = fromY + dy;
        // Down, move at 30 ms and up at 40 ms are all sent to the list, so its touch handling sees
        // one complete gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, toX, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, toY, 0));
        Jobs.idle();
    }

    @Test
    public void showsTheChapterWithSubheadingsAndCommentaryAndTogglesThem() throws Exception {
        ChapterActivity reader = read(chapter(1, 1, 2, "Genesis"));
        String shown = rows(reader);
        // Row text comes in order: subheading, verse number, verse text, commentary, next number.
        assertTrue(shown, shown.startsWith("The Creation\n1\nIn the beginning God created the heaven and the earth.\n"
                + "In the beginning: the opening words of the Bible. Compare John 1:1.\n2\n"));

        reader.findViewById(R.id.comments).performClick();
        settle(reader);
        assertFalse(rows(reader).contains("opening words"));
        // Hiding commentary is stored as showComments false and the rebuilt rows lose it.
        assertFalse(AppHelper.INSTANCE.getPreferences(reader).getBoolean("showComments", true));

        reader.onOptionsItemSelected(new RoboMenuItem(R.id.numbers));
        ListView list = settle(reader).findViewById(android.R.id.list);
        // After the numbers toggle the first row's cyourselRegular view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.cyourselRegular).getVisibility());

        // notes cannot be hidden while there are none
        reader.findViewById(R.id.notes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no notes the reader shows a message and the showNotes setting stays true.
        assertTrue(text(reader.getWindow().getDecorView()).contains("You have no notes yet"));
        assertTrue(AppHelper.INSTANCE.getPreferences(reader).getBoolean("showNotes", true));
    }

    @Test
    public void buttonsMoveOnThroughChaptersAndBooksAndStopAtTheEndsOfTheBible() throws Exception {
        read(chapter(1, 1, 2, "Genesis")).findViewById(R.id.next).performClick();
        // Genesis 1 moves to Genesis 2, Genesis 2 to Exodus 1 (book 2), and Exodus 1 back to
        // Genesis 2.
        assertMoves(Jobs.nextStarted(), 1, 2, 2, "Genesis");
        read(chapter(1, 2, 2, "Genesis")).findViewById(R.id.next).performClick();
        assertMoves(Jobs.nextStarted(), 2, 1, 2, "Exodus");
        read(chapter(2, 1, 2, "Exodus")).findViewById(R.id.prev).performClick();
        assertMoves(Jobs.nextStarted(), 1, 2, 2, "Genesis");

        read(chapter(1, 1, 2, "Genesis")).findViewById(R.id.prev).performClick();
        // Before Genesis 1 and after Revelation 2 nothing is started.
        assertNull(Jobs.nextStarted());
        read(chapter(66, 2, 2, "Revelation")).findViewById(R.id.next).performClick();
        assertNull(Jobs.nextStarted());
    }

    @Test
    public void swipesMoveToTheNextAndPreviousChapter() throws Exception {
        ChapterActivity reader = read(chapter(1, 1, 2, "Genesis"));
        ListView list = reader.findViewById(android.R.id.list);
        // A 40-pixel move left with a small vertical drift starts nothing, while a 220-pixel move
        // left opens the next chapter.
        swipe(list, 60, 20, -10);
        assertNull(Jobs.nextStarted());
        swipe(list, 240, 20, 0);
        assertMoves(Jobs.nextStarted(), 1, 2, 2, "Genesis");

        // A move to the right on chapter 2 opens chapter 1.
        swipe(read(chapter(1, 2, 2, "Genesis")).findViewById(android.R.id.list), 20, 240, 0);
        assertMoves(Jobs.nextStarted(), 1, 1, 2, "Genesis");
    }

    @Test
    public void theTitlePicksAChapter() throws Exception {
        ChapterActivity reader = read(chapter(43, 1, 2, "John"));
        ((View) reader.findViewById(R.id.wiksdjAddit)).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker lists the book's two chapters; item 1 opens chapter 2.
        assertEquals(2, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(1);
        assertMoves(Jobs.nextStarted(), 43, 2, 2, "John");
    }

    @Test
    public void textSizeIsStoredAndReopensTheReaderThere() throws Exception {
        // Ver 3 is passed so that the restart after a size change can be checked to keep the
        // verse.
        ChapterActivity reader = read(chapter(43, 2, 2, "John").putExtra("Ver", 3));
        reader.findViewById(R.id.text).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // Size item 3 is stored as fontSize 3, and the reader restarts at the same book, chapter
        // and verse with a font scale of 1.3.
        assertEquals(3, AppHelper.INSTANCE.getPreferences(reader).getInt("fontSize", 0));
        Intent again = Jobs.nextStarted();
        assertEquals(43, again.getIntExtra("Book", 0));
        assertEquals(2, again.getIntExtra("Chap", 0));
        assertEquals(3, again.getIntExtra("Ver", 0));
        assertEquals(1.3f, read(again).getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void searchesWithinTheChapter() throws Exception {
        ChapterActivity reader = read(chapter(1, 1, 2, "Genesis"));
        // a toggle rebuilds the list, which still searches
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.numbers));
        settle(reader);
        Jobs.idle(); // AppCompat builds the options menu from a frame callback
        // The search item kgoatsEarths lives in the toolbar's menu and is expanded to reach its
        // SearchView.
        MenuItem item = ((Toolbar) reader.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.kgoatsEarths);
        item.expandActionView();
        settle(reader);
        SearchView search = (SearchView) item.getActionView();
        ListView list = reader.findViewById(android.R.id.list);

        search.setQuery("light", false);
        Jobs.idle();
        // "light" leaves 8 matching rows in Genesis 1.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, reader.findViewById(android.R.id.empty).getVisibility());
        // a result is shared without its highlight markup
        list.getChildAt(0).findViewById(R.id.ecnbqeUpright).performClick();
        // Sharing goes through a chooser, so the quote is read from the inner intent's EXTRA_TEXT.
        String quote = Jobs.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        // The quote is the verse in quotation marks, then its reference on the next line.
        assertTrue(quote, quote.startsWith("\"And God said, Let there be light: and there was light.\"\nGenesis 1:3"));
        // the query is plain text: its full stop is not a wildcard
        search.setQuery("light.", false);
        Jobs.idle();
        // "light." matches only one row.
        assertEquals(1, list.getAdapter().getCount());

        search.setQuery("nowhere", false);
        Jobs.idle();
        // A word that appears nowhere leaves the list with no rows.
        assertEquals(0, list.getAdapter().getCount());
    }
}
