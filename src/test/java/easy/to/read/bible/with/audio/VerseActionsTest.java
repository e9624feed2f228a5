/*
 * Drives the chapter reader on Genesis 1 from a fresh install. openGenesis1() starts
 * ChapterActivity with the chapter grid's extras, and until() polls while the loader fills the
 * list on its own thread. column() reads a row of the adapter's cursor, while tap(), sheet(),
 * menu() and pick() act out a tap, the verse sheet and the long-press context menu. Results are
 * checked in the cursor columns mark, bis and texto, in row backgrounds, on the clipboard and in
 * started intents.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import app.database.BibleDatabase;
import easy.to.read.bible.with.audio.activities.ChapterActivity;
import easy.to.read.bible.with.audio.activities.VerseImageActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;

/**
 * Highlight, bookmark, copy and share a verse of Genesis 1 in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class VerseActionsTest {

    /** A fresh install, opened as the home screen leaves it (the database open). */
    static BibleDatabase install() throws Exception {
        BibleDatabase database = Jobs.freshInstall();
        database.openDatabase();
        return database;
    }

    /** The reader at Genesis 1, opened with the chapter grid's extras, once its verses show. */
    static ListView openGenesis1() throws Exception {
        Intent intent = new Intent(Jobs.app(), ChapterActivity.class);
        intent.putExtra("Book", 1);
        intent.putExtra("Chap", 1);
        intent.putExtra("ChapQuant", 50);
        intent.putExtra("BookName", "Genesis");
        final ListView list = Jobs.open(intent).findViewById(android.R.id.list);
        // Waits until at least two rows are laid out, because the tests index rows 0 and 1.
        until(() -> list.getChildCount() > 1);
        return list;
    }

    /** Runs the main thread until the condition holds (the loader reads on its own thread). */
    static void until(Callable<Boolean> condition) throws Exception {
        // Polls at most 200 times at 25 ms each, about five seconds; if the condition never holds,
        // it returns quietly and the next assertion reports the failure.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Jobs.idle();
            Thread.sleep(25);
        }
    }

    static String column(ListView list, int row, String name) {
        Cursor cursor = (Cursor) list.getAdapter().getItem(row);
        // getItem moves the adapter's cursor to the row, so the value read belongs to that row; it
        // comes back as text even for numeric columns such as mark.
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    static void tap(ListView list, int row) {
        // Passes the adapter's row id as the click id, as a real tap would, then idles so the
        // sheet or the mark change can follow.
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        Jobs.idle();
    }

    /** Taps an unmarked verse and a button of the verse sheet it opens. */
    static void sheet(ListView list, int row, int button) {
        tap(list, row);
        // Only for an unmarked verse: a tap on a marked one clears the mark and opens no sheet, as
        // the first test shows.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Jobs.idle();
    }

    /** Picks an entry of the verse's context menu; false when the menu does not offer it. */
    static boolean menu(ListView list, int row, int item) {
        // The long-press is simulated with showContextMenuForChild; its entries then appear in the
        // latest alert dialog that pick() reads.
        list.showContextMenuForChild(list.getChildAt(row));
        Jobs.idle();
        return pick(item);
    }

    /** Picks an entry of the context menu on screen; false when it does not offer it. */
    static boolean pick(int item) {
        // Entries are matched by menu item id rather than by position, because the offered entries
        // vary from verse to verse.
        ListView entries = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (((MenuItem) entries.getAdapter().getItem(i)).getItemId() == item) {
                entries.performItemClick(null, i, 0);
                Jobs.idle();
                return true;
            }
        }
        return false;
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) Jobs.app().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void aColourHighlightsTheVerseAndATapClearsIt() throws Exception {
        install();
        final ListView list = openGenesis1();
        sheet(list, 0, R.id.yellow);
        // The mark is written and the list reloaded asynchronously, so the test polls until row
        // 0's mark is no longer "0".
        until(() -> !column(list, 0, "mark").equals("0"));
        String yellow = String.valueOf(AppHelper.INSTANCE.getColorIdByName("SoftYellow"));
        // The mark column stores SoftYellow's colour id, while the row background uses that name's
        // colour value.
        assertEquals(yellow, column(list, 0, "mark"));
        int colour = AppHelper.INSTANCE.getColorByName(Jobs.app(), "SoftYellow");
        assertEquals(colour, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());

        int dialogs = ShadowDialog.getShownDialogs().size();
        // Tapping a marked verse removes the mark without opening a dialog, so the number of shown
        // dialogs stays the same.
        tap(list, 0);
        until(() -> column(list, 0, "mark").equals("0"));
        assertEquals("0", column(list, 0, "mark"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theMenuMarkActsOnThePressedVerseAndAColourPickedAgainIsRemoved() throws Exception {
        BibleDatabase database = install();
        final ListView list = openGenesis1();
        // Row 1's background before marking, used to tell when the reload with blue has reached
        // the view.
        final int page = ((ColorDrawable) list.getChildAt(1).getBackground()).getColor();
        tap(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        // verse 2 is long-pressed at once; its menu's mark entry is picked once the list has
        // reloaded with the colour, so it removes it
        list.showContextMenuForChild(list.getChildAt(1));
        until(() -> ((ColorDrawable) list.getChildAt(1).getBackground()).getColor() != page);
        assertTrue(pick(R.id.mark));
        until(() -> column(list, 1, "mark").equals("0"));
        assertEquals("0", column(list, 1, "mark"));

        // a colour picked again is removed, whatever the colour
        String verse2 = String.valueOf(list.getAdapter().getItemId(1));
        int blue = AppHelper.INSTANCE.getColorIdByName("SoftBlue");
        // toggleMark returns true when it sets the colour and false when the same colour is picked
        // again and removed.
        assertTrue(database.toggleMark(verse2, blue));
        assertFalse(database.toggleMark(verse2, blue));
        assertFalse(database.isMarked(verse2));
    }

    @Test
    public void theSheetBookmarksCopiesSharesAndOpensTheImage() throws Exception {
        install();
        final ListView list = openGenesis1();
        // Row 1 is verse 2, which is why the share text below ends in "Genesis 1:2".
        String verse = column(list, 1, "texto");
        sheet(list, 1, R.id.osxejnSimon);
        // "bis" becomes "1" once the bookmark is saved and the list reloads.
        until(() -> column(list, 1, "bis").equals("1"));
        assertEquals("1", column(list, 1, "bis"));

        sheet(list, 1, R.id.ddeutxFhucq);
        assertEquals(verse, clipboard());

        sheet(list, 1, R.id.hoverquMzy);
        // The share goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent; its
        // text is the quoted verse, a newline, then book, chapter and verse.
        Intent send = Jobs.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("\"" + verse + "\"\nGenesis 1:2", send.getStringExtra(Intent.EXTRA_TEXT));

        sheet(list, 1, R.id.titwsvAsrbg);
        Intent image = Jobs.nextStarted();
        assertEquals(VerseImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(verse, image.getStringExtra("v_text"));
        assertEquals(2, image.getIntExtra("v_number", 0));
        assertEquals("Genesis", image.getStringExtra("b_name"));
    }

    @Test
    public void theMenuCopiesCommentaryAndNoteAndSharesToWhatsAppAndFacebook() throws Exception {
        // The note text "Remember this|extra" is copied only up to the bar, as the assertion on
        // item 7777 shows.
        install().saveNote(10, 1, 1, "Remember this|extra");
        ListView list = openGenesis1();
        assertTrue(menu(list, 0, R.id.copycom));
        assertEquals("In the beginning: the opening words of the Bible. Compare John 1:1.", clipboard());
        assertTrue(menu(list, 0, 7777));
        assertEquals("Remember this", clipboard());
        // Scrolled on, the first rows are re-used: each offers only its own commentary (verse 27)
        // and note (none).
        list.setSelection(10);
        Jobs.idle();
        list.setSelection(23);
        Jobs.idle();
        for (int child = 0; child < list.getChildCount(); child++) {
            // Each row's list position is the first visible position plus the child index; only
            // position 26, verse 27, offers the commentary entry, and no row offers item 7777.
            assertEquals(list.getFirstVisiblePosition() + child == 26, menu(list, child, R.id.copycom));
            assertFalse(menu(list, child, 7777));
        }
        list.setSelection(0);
        Jobs.idle();

        // Before the package is installed, the whats entry is not offered; after a PackageInfo
        // with that name is installed, it appears, and its intent targets that package directly.
        assertFalse(menu(list, 0, R.id.whats));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(Jobs.app().getPackageManager()).installPackage(whatsApp);
        String share = "\"" + column(list, 0, "texto") + "\"\nGenesis 1:1";
        assertTrue(menu(list, 0, R.id.whats));
        Intent send = Jobs.nextStarted();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(share, send.getStringExtra(Intent.EXTRA_TEXT));

        // The face entry starts a chooser whose text is the same share text followed by the app's
        // store page address.
        assertTrue(menu(list, 0, R.id.face));
        String post = Jobs.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                .getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(post.startsWith(share + "\nhttps://play.google.com/store/apps/details?id=easy.to.read.bible.with.audio"));
    }
}
