/*
 * Tests the favourites, notes and highlights screens, which show rows from the provider below a
 * title row. Each test reinstalls the database, writes bookmarks, notes or marks through
 * BibleDatabase, opens a screen, and waits with rows until the loader has delivered the expected
 * count. pick long-presses the first verse row and chooses a context menu item by id. The tests
 * cover a row's reference, commentary and note, opening the reader at the verse, a highlight
 * colour, notes not reappearing in reused rows, a colour changed while the screen was stopped, and
 * the empty messages.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.database.BibleDatabase;
import easy.to.read.bible.with.audio.activities.ChapterActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;
import easy.to.read.bible.with.audio.screens.FavoritesActivity;
import easy.to.read.bible.with.audio.screens.HighlightsActivity;
import easy.to.read.bible.with.audio.screens.NotesActivity;

/** The favourites, notes and highlights lists over the provider. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** Waits for loader 112 to hand the list this many rows (the title row not counted). */
    private static ListView rows(Activity screen, int count) throws Exception {
        ListView list = screen.findViewById(R.id.jgvaquWhoever);
        // The title row makes n verses into n + 1 items. The loop polls up to 200 times with 10 ms
        // sleeps, then asserts, so a timeout fails with the count actually seen.
        for (int i = 0; i < 200 && list.getCount() != count + 1; i++) {
            Jobs.idle();
            Thread.sleep(10);
        }
        Jobs.idle();
        assertEquals(count + 1, list.getCount());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses the first row and picks the context menu item with this id. */
    private static void pick(ListView list, int itemId) {
        // Child 0 is the title row, so child 1 is the first verse.
        list.getChildAt(1).performLongClick();
        // The context menu is shown as a list dialog whose items are the MenuItems themselves, so
        // each one's id can be read.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        Jobs.idle();
    }

    private static FavoritesActivity favourites(BibleDatabase database) {
        database.openDatabase();
        database.toggleBookmark("27"); // Genesis 1:27
        return Jobs.open(new Intent(Jobs.app(), FavoritesActivity.class));
    }

    @Test
    public void rowShowsTheVerseWithCommentaryAndNoteAndOpensTheReader() throws Exception {
        BibleDatabase database = Jobs.freshInstall();
        FavoritesActivity screen = favourites(database);
        // The arguments are passed as they stand. The note goes on chapter 1, verse 27, which is
        // the bookmarked verse.
        database.saveNote(10, 1, 27, "Made in his image");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_notes));
        NotesActivity notes = Jobs.open(Jobs.nextStarted());
        View row = rows(notes, 1).getChildAt(1);
        Menu menu = ((Toolbar) notes.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        // On the notes screen its own menu item is hidden and the favourites item is shown.
        assertFalse(menu.findItem(R.id.menu_notes).isVisible());
        assertTrue(menu.findItem(R.id.menu_fav).isVisible());
        // The reference is spread over three views; joined with spaces they read "Genesis 1: 27".
        assertEquals("Genesis 1: 27", text(row, R.id.zwrongdoStitche) + " " + text(row, R.id.iplantsUnabl)
                + " " + text(row, R.id.kfugskCause));
        assertEquals("In his own image: man and woman alike are made in the image of God.",
                text(row, R.id.upillarsYftzj));
        assertEquals("Made in his image", text(row, R.id.hfightLambs));

        // Tapping the row opens the reader at book 1, chapter 1, verse 27.
        row.performClick();
        Intent reader = Jobs.nextStarted();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(27, reader.getIntExtra("Ver", 0));
    }

    @Test
    public void colourFromTheSheetShowsInTheHighlightsList() throws Exception {
        FavoritesActivity screen = favourites(Jobs.freshInstall());
        pick(rows(screen, 1), R.id.mark);
        // Choosing blue in the sheet opened by the mark item stores a colour for verse 27.
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_high));
        HighlightsActivity highlights = Jobs.open(Jobs.nextStarted());
        View row = rows(highlights, 1).getChildAt(1);
        assertEquals("27", text(row, R.id.kfugskCause));
        // The row's background only has to differ from the colour resource fherdsZginr; no exact
        // blue is checked.
        assertNotEquals(highlights.getResources().getColor(R.color.fherdsZginr),
                ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void scrolledRowsShowOnlyTheirOwnNoteAndAColourFromTheReaderShowsOnReturn() throws Exception {
        BibleDatabase database = Jobs.freshInstall();
        database.openDatabase();
        // Twenty bookmarked verses give enough rows that scrolling reuses row views, and only
        // verse 1 gets a note.
        for (int verse = 1; verse <= 20; verse++) {
            database.toggleBookmark(String.valueOf(verse));
        }
        database.saveNote(10, 1, 1, "First note");
        // Built with a controller instead of Jobs.open so the test can pause, stop, restart and
        // resume the screen later.
        ActivityController<FavoritesActivity> screen = Robolectric.buildActivity(FavoritesActivity.class).setup();
        ListView list = rows(screen.get(), 20);
        // the menu's copy-note entry reads the row's note view
        for (int row : new int[] {8, 16}) {
            // At positions 8 and 16 verse 1 is off screen, so any non-empty note view would be a
            // note left in a reused row.
            list.setSelection(row);
            Jobs.idle();
            for (int child = 0; child < list.getChildCount(); child++) {
                assertEquals("", text(list.getChildAt(child), R.id.hfightLambs));
            }
        }
        // Stopping first means the colour changes while the screen is in the background, and the
        // screen has to pick it up when it comes back.
        screen.pause().stop();
        database.toggleMark("1", AppHelper.INSTANCE.getColorIdByName("SoftBlue")); // as the reader does
        screen.restart().resume();
        list.setSelection(0);
        int colour = AppHelper.INSTANCE.getColorByName(Jobs.app(), "SoftBlue");
        // Polls because the list reloads asynchronously after the resume.
        for (int i = 0; i < 200 && verse1Colour(list) != colour; i++) {
            Jobs.idle();
            Thread.sleep(10);
        }
        assertEquals(colour, verse1Colour(list));
    }

    private static int verse1Colour(ListView list) {
        // Verse 1 sits at list position 1, and subtracting the first visible position turns that
        // into a child index, for example child 1 when the list is at the top.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        // Returns 0 while the row is off screen, so the caller keeps waiting.
        return row == null ? 0 : ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void removingTheLastFavouriteShowsTheEmptyMessage() throws Exception {
        FavoritesActivity screen = favourites(Jobs.freshInstall());
        // Removing the only favourite through the fav item leaves just the title row, which the
        // next line waits for.
        pick(rows(screen, 1), R.id.fav);
        rows(screen, 0);
        // The empty list is reported in a snackbar, whose text view is found from the decor view.
        assertEquals(screen.getString(R.string.ycedartrGakep),
                text(screen.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        NotesActivity notes = Jobs.open(new Intent(Jobs.app(), NotesActivity.class));
        rows(notes, 0);
        // Notes has its own empty message, and it shows because no note was saved in this test.
        assertEquals(notes.getString(R.string.nsanhedrSlippin),
                text(notes.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
    }
}
