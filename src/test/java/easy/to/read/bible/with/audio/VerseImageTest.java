/*
 * Drives VerseImageActivity under Robolectric along three paths. A screen opened with no extras
 * draws random verses from the bless table and hands the shown one to ChapterActivity. A screen
 * given a verse in its extras keeps that text and reference when its background changes, and its
 * More button leads to MoreActivity. The share flow is reached through the permission callbacks.
 * Each test starts from Jobs.freshInstall() and reads the intents each step starts through
 * Jobs.nextStarted(), in the order they fire.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import easy.to.read.bible.with.audio.activities.ChapterActivity;
import easy.to.read.bible.with.audio.activities.VerseImageActivity;

/** The verse image screen, and the More screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class VerseImageTest {

    /**
     * An empty permission list is handed to the callbacks, so only the request code differs
     * between calls.
     */
    private static final List<String> PERMS = Collections.emptyList();

    /** Makes the next random verse come from this book (bless.book holds the book number). */
    private static void nextBlessingFrom(int bookNumber) {
        // Opens the app's database file directly, outside the activity, so the bless table is set
        // before the screen draws a verse.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                "data/data/easy.to.read.bible.with.audio/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);
        // SQLite turns book != ? into 1 or 0, so the chosen book's rows get sent 0 and every other
        // row gets 9. For 730, a row of book 730 gets 9 * 0 = 0 and a row of book 720 gets 9 * 1 =
        // 9.
        db.execSQL("UPDATE bless SET sent = 9 * (book != ?)", new Object[] {bookNumber});
        db.close();
    }

    /**
     * Unwraps the chooser: the started intent carries the send intent in EXTRA_INTENT, where
     * Intent.createChooser puts it.
     */
    private static Intent shared() {
        return Jobs.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void randomVerseWithNoExtrasOpensTheReaderAtIt() throws Exception {
        Jobs.freshInstall(); // the database is not open, as in a fresh process
        nextBlessingFrom(730); // Revelation: two chapters
        // setup() takes the activity through create, start and resume with an intent that has no
        // extras.
        ActivityController<VerseImageActivity> turned = Robolectric.buildActivity(VerseImageActivity.class,
                new Intent(Jobs.app(), VerseImageActivity.class)).setup();
        // Turned, the screen keeps its verse and still draws new ones.
        turned.recreate();
        // Lets work queued by the recreate run before the reference is read.
        Jobs.idle();
        VerseImageActivity screen = turned.get();
        // Only the book name is checked, since which Revelation verse comes up is random.
        TextView reference = screen.findViewById(R.id.tattentiNehemi);
        assertTrue(reference.getText().toString().startsWith("Revelation "));

        // The table is changed after the screen is up, so only the click below can pick up the new
        // state.
        nextBlessingFrom(720); // Jude: one chapter
        screen.findViewById(R.id.rquietFlowi).performClick();
        assertEquals("Jude 1:24", reference.getText().toString());
        screen.findViewById(R.id.tseconShaking).performClick();
        // The click starts the reader with book 65, chapter 1, verse 24, a chapter count of 1 and
        // Daily 1, so the bless.book value 720 is not passed on as the book number.
        Intent reader = Jobs.nextStarted();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(65, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(24, reader.getIntExtra("Ver", 0));
        assertEquals(1, reader.getIntExtra("ChapQuant", 0));
        assertEquals(1, reader.getIntExtra("Daily", 0));
    }

    @Test
    public void passedVerseKeepsItsTextUnderANewBackgroundAndMoreOpensTheLink() throws Exception {
        Jobs.freshInstall();
        // The extras fix the verse, so the texts checked below are known: v_text becomes the verse
        // text, and b_name, c_number and v_number build the reference Genesis 1:1.
        VerseImageActivity screen = Jobs.open(new Intent(Jobs.app(), VerseImageActivity.class)
                .putExtra("from", "verse").putExtra("v_text", "In the beginning").putExtra("b_name", "Genesis")
                .putExtra("v_number", 1).putExtra("c_number", 1).putExtra("b_id", 1).putExtra("imgBg", 0));
        // This click must leave both texts as they were.
        screen.findViewById(R.id.vfrequeAdramm).performClick();
        // The verse text is shown wrapped in double quotes.
        assertEquals("\"In the beginning\"", ((TextView) screen.findViewById(R.id.tseconShaking)).getText().toString());
        assertEquals("Genesis 1:1", ((TextView) screen.findViewById(R.id.tattentiNehemi)).getText().toString());

        // Opens MoreActivity. On opening, it starts an ACTION_VIEW intent for the cpowerSelah
        // string and finishes itself, as the lines below check.
        screen.findViewById(R.id.sakwngGjk).performClick();
        MoreActivity more = Jobs.open(Jobs.nextStarted());
        Intent link = Jobs.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(more.getString(R.string.cpowerSelah), link.getDataString());
        assertTrue(more.isFinishing());
    }

    @Test
    public void sharesTheImageToTheChosenAppThroughThePermissionCallbacks() throws Exception {
        Jobs.freshInstall();
        // Opened with no extras; the share paths below depend only on the permission callbacks.
        VerseImageActivity screen = Jobs.open(new Intent(Jobs.app(), VerseImageActivity.class));
        // A denied request falls back to a plain-text share, and at this point no app that takes
        // images is registered yet.
        screen.onPermissionsDenied(12, PERMS);
        assertEquals("text/plain", shared().getType()); // no app takes an image

        // apps[0] is null: request code 12 shares through the chooser with no package set.
        String[] apps = {null, "com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        for (int i = 1; i < apps.length; i++) {
            ComponentName app = new ComponentName(apps[i], apps[i] + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            shadowOf(Jobs.app().getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(Jobs.app().getPackageManager()).addIntentFilterForActivity(app, filter);
        }
        for (int code = 12; code <= 15; code++) { // all, Facebook, WhatsApp, Instagram
            // The code maps to apps[code - 12]: code 13 gives apps[1], com.facebook.katana, which
            // must be the package of the JPEG send intent, and code 12 gives null, meaning no
            // package.
            screen.onPermissionsGranted(code, PERMS);
            Intent send = shared();
            assertEquals("image/jpeg", send.getType());
            assertEquals(apps[code - 12], send.getPackage());
        }
    }
}
