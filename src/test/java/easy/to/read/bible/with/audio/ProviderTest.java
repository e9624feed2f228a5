/*
 * Queries the app's content provider through the ContentResolver after a fresh install and checks
 * the row counts of books, chapters, verses, favourites, highlights and notes. count opens and
 * closes one cursor a query; changes made through BibleDatabase are then read back through the
 * provider's URIs.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.BibleDatabase;
import easy.to.read.bible.with.audio.dzrmtacnq.BibleContentProvider;

/** The content provider, through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private final BibleContentProvider uris = BibleContentProvider.getInstance();

    private static int count(Uri uri, String selection, String sortOrder) {
        // count assumes a non-null cursor; the unmatched path is checked with assertNull instead.
        Cursor cursor = Jobs.app().getContentResolver().query(uri, null, selection, null, sortOrder);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void booksChaptersAndVerses() throws Exception {
        Jobs.freshInstall();
        assertEquals(66, count(uris.booksUri, null, null));
        assertEquals(39, count(uris.booksOldUri, null, null));
        assertEquals(27, count(uris.booksNewUri, null, null));
        assertEquals(2, count(uris.chapsUri, null, "1")); // Genesis: the book id in sortOrder
        assertEquals(31, count(uris.versUri, "1", "1")); // Genesis 1: the chapter in selection
        // A path the provider does not match gives a null cursor, not an empty one.
        assertNull(Jobs.app().getContentResolver().query(
                Uri.parse("content://easy.to.read.bible.with.audio/psalms"), null, null, null, null));
    }

    @Test
    public void favouritesNotesAndHighlights() throws Exception {
        BibleDatabase database = Jobs.freshInstall();
        // A fresh install starts with no favourites.
        assertEquals(0, count(uris.favsUri, null, null));
        database.toggleBookmark("27");
        database.toggleMark("1", 2);
        database.toggleMark("2", 3);
        database.saveNote(10, 1, 27, "Made in his image");
        // One bookmark, two marked verses and one note give counts of 1, 2 and 1.
        assertEquals(1, count(uris.favsUri, null, null));
        assertEquals(2, count(uris.highUri, null, null));
        assertEquals(1, count(uris.notsUri, null, null));
    }
}
