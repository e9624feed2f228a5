/*
 * Tests home's book grid, its tabs and swipes, and the exit dialog. The home helper marks a later
 * run, lets MainActivity start home, and opens it. rows polls until the grid's loader changes the
 * count, and swipe sends a down, a move and an up event. The tests check the 66, 27 and 39 book
 * lists, the remembered tab and book, the book tap that opens the chapter grid, and the no, yes
 * and more buttons of the back dialog.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The home screen's book grid, its tabs and swipes, and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The other tests also write numRun, lastGenesis and isPurchased
        // through this file.
        return Jobs.app().getSharedPreferences("BiblePreferences", 0);
    }

    /** A later run: MainActivity opens home with Ref "Splash". */
    static HomeActivity home() throws Exception {
        Jobs.freshInstall();
        // With both values set, MainActivity starts home with Ref "Splash", as the next lines
        // check.
        prefs().edit().putInt("numRun", 1).putBoolean("neverPermissions", true).commit();
        Jobs.open(new Intent(Jobs.app(), MainActivity.class));
        Intent intent = Jobs.nextStarted();
        assertEquals("Splash", intent.getStringExtra("Ref"));
        return Jobs.open(intent);
    }

    /** The grid's rows once its loader has replaced the given count. */
    static int rows(GridView grid, int before) throws InterruptedException {
        // Polls up to 100 times with 20 ms sleeps, about two seconds, for the count to move off
        // before. Idling lets the loader's result reach the main thread. On timeout it returns the
        // old count, and the caller's assertion fails.
        for (int wait = 0; wait < 100 && grid.getAdapter().getCount() == before; wait++) {
            Jobs.idle();
            Thread.sleep(20);
        }
        return grid.getAdapter().getCount();
    }

    static void swipe(GridView grid, float fromX, float toX) {
        // The events are 0, 20 and 40 ms apart at a fixed y of 200, so only x changes. fromX below
        // toX makes a right swipe.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void tabsAndSwipesChangeTheBooksAndABookOpensItsChapters() throws Exception {
        GridView grid = home().findViewById(R.id.ydesigBhro);
        assertEquals(66, rows(grid, 0));
        assertEquals("Genesis", ((TextView) grid.getChildAt(0).findViewById(R.id.zpleasedJesse)).getText());
        // A right swipe goes all, New, Old Testament; a left one back.
        swipe(grid, 20, 300);
        assertEquals(27, rows(grid, 66));
        swipe(grid, 20, 300);
        assertEquals(39, rows(grid, 27));
        swipe(grid, 300, 20);
        assertEquals(27, rows(grid, 39));
        // The tab is stored under the name it has in the code, so the next visit can reopen it.
        assertEquals("rauthoSanhed", prefs().getString("lastTab", ""));

        // Position 1 of the New Testament list is Mark, book 41 of the 66.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        Intent chapters = Jobs.nextStarted();
        assertEquals("ChaptersActivity", MenusTest.target(chapters));
        assertEquals(41, chapters.getIntExtra("Book", 0));
        assertEquals("Mark", chapters.getStringExtra("BookName"));

        // The next visit opens on the same tab, at the same book.
        GridView again = Jobs.open(new Intent(Jobs.app(), HomeActivity.class)).findViewById(R.id.ydesigBhro);
        assertEquals(27, rows(again, 0));
        // Advances the main looper's clock by 600 ms so that delayed posts such as the selection
        // run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, again.getSelectedItemPosition());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        HomeActivity home = home();
        home.onBackPressed();
        // No only closes the dialog and leaves home open.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
        // Yes finishes home and writes running as false.
        assertFalse(prefs().getBoolean("running", true));

        // A home screen opened after the exit stays.
        HomeActivity other = Jobs.open(new Intent(Jobs.app(), HomeActivity.class));
        assertFalse(other.isFinishing());
        other.onBackPressed();
        // More opens the store page and also finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals("VIEW " + MenusTest.STORE, MenusTest.target(Jobs.nextStarted()));
        assertTrue(other.isFinishing());
    }
}
