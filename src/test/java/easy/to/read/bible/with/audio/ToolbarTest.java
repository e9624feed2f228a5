/*
 * Tests the toolbar notification by inflating its RemoteViews into a real view tree, so each
 * button can be clicked. tap() clicks a button, runs the ToolbarActionService intent that the
 * click started, and returns the intent that service started. The tests cover where each button
 * leads, the toolbarRunning flag over the service's life, and the lock screen placed in front of
 * buttons when lockEnabled is set.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import easy.to.read.bible.with.audio.dzrmtacnq.ToolbarActionService;
import easy.to.read.bible.with.audio.dzrmtacnq.ToolbarService;

/** The toolbar notification, its six buttons and the lock. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    private final SharedPreferences prefs = Jobs.app().getSharedPreferences("BiblePreferences", 0);
    private ServiceController<ToolbarService> service;
    private View toolbar;

    @Before
    public void setUp() throws Exception {
        Jobs.freshInstall();
        // startCommand(0, 1) passes no flags and start id 1; the service then posts the foreground
        // notification read below.
        service = Robolectric.buildService(ToolbarService.class).create().startCommand(0, 1);
        // Applying the content view yields real views carrying the notification's button ids,
        // ready to be clicked.
        toolbar = shadowOf(service.get()).getLastForegroundNotification().contentView
                .apply(Jobs.app(), new FrameLayout(Jobs.app()));
    }

    /** Taps a notification button and runs the service it starts. */
    private Intent tap(int id) {
        toolbar.findViewById(id).performClick();
        // The click only starts the intent service; the test builds it and runs handleIntent
        // itself, so the intent it starts can be checked.
        Robolectric.buildIntentService(ToolbarActionService.class, shadowOf(Jobs.app()).getNextStartedService())
                .create().handleIntent();
        return Jobs.nextStarted();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getShortClassName();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Jobs.idle();
    }

    @Test
    public void buttonsOpenTheirScreensAndSettingsReachesTheSettings() {
        assertTrue(prefs.getBoolean("toolbarRunning", false));
        assertEquals(".MainActivity", name(tap(R.id.sdwfIgc)));
        assertEquals(".screens.FavoritesActivity", name(tap(R.id.osxejnSimon)));
        assertEquals(".screens.NotesActivity", name(tap(R.id.nartaxVgz)));
        assertEquals("daily", tap(R.id.dwzciqWsdre).getStringExtra("from"));
        Jobs.open(tap(R.id.hjiwgxMpn));
        // The verse screen takes the button, so a later home does not open it again.
        Jobs.open(new Intent(Jobs.app(), HomeActivity.class));
        assertNull(Jobs.nextStarted());

        // The settings button opens a screen that finishes at once and forwards to
        // SettingsActivity, whose recycler view must then be on screen.
        assertTrue(Jobs.open(tap(R.id.tptybiVineg)).isFinishing());
        Activity settings = Jobs.open(Jobs.nextStarted());
        assertEquals(".dzrmtacnq.SettingsActivity", name(settings.getIntent()));
        assertTrue(settings.findViewById(R.id.recycler_view).isShown());

        // Destroying the service clears toolbarRunning, which was set when it started.
        service.destroy();
        assertFalse(prefs.getBoolean("toolbarRunning", true));
    }

    @Test
    public void lockedButtonGoesThroughTheLockToItsScreen() {
        prefs.edit().putBoolean("lockEnabled", true).apply();
        // With the lock on, the button leads to a lock screen that carries the target as its
        // Action extra, here "Notes".
        Intent lock = tap(R.id.nartaxVgz);
        assertEquals("Notes", lock.getStringExtra("Action"));
        Activity activity = Jobs.open(lock);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // After the lock screen finishes, the activity it started forwards once more, to
        // NotesActivity.
        Jobs.open(Jobs.nextStarted());
        assertEquals(".screens.NotesActivity", name(Jobs.nextStarted()));
    }

    @Test
    public void cancelledLockOpensNothing() {
        prefs.edit().putBoolean("lockEnabled", true).apply();
        Activity activity = Jobs.open(tap(R.id.tptybiVineg));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // After the negative answer, nothing at all is started.
        assertNull(Jobs.nextStarted());
    }
}
