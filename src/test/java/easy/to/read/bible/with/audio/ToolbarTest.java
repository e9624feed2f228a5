package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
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

import easy.to.read.bible.with.audio.activities.LockActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;
import easy.to.read.bible.with.audio.dzrmtacnq.NotificationSettingsActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.SettingsActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.ToolbarActionService;
import easy.to.read.bible.with.audio.dzrmtacnq.ToolbarService;

/** Job 12: the toolbar notification, its six buttons and the lock. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    private SharedPreferences prefs;
    private ServiceController<ToolbarService> service;
    private View toolbar;

    @Before
    public void setUp() throws Exception {
        Jobs.freshInstall();
        prefs = AppHelper.INSTANCE.getPreferences(Jobs.app());
        service = Robolectric.buildService(ToolbarService.class).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        toolbar = notification.contentView.apply(Jobs.app(), new FrameLayout(Jobs.app()));
    }

    /** Taps a button of the notification and runs the action service it starts. */
    private Intent tap(int id) {
        toolbar.findViewById(id).performClick();
        Intent action = shadowOf(Jobs.app()).getNextStartedService();
        Robolectric.buildIntentService(ToolbarActionService.class, action).create().handleIntent();
        return Jobs.nextStarted();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreensAndSettingsReachesTheSettings() {
        assertTrue(prefs.getBoolean("toolbarRunning", false));
        assertEquals(MainActivity.class.getName(), screen(tap(R.id.sdwfIgc)));
        assertTrue(screen(tap(R.id.osxejnSimon)).endsWith(".FavoritesActivity"));
        assertTrue(screen(tap(R.id.nartaxVgz)).endsWith(".NotesActivity"));
        assertEquals("daily", tap(R.id.dwzciqWsdre).getStringExtra("from"));
        assertTrue(screen(tap(R.id.hjiwgxMpn)).endsWith(".VerseImageActivity"));

        Intent settings = tap(R.id.tptybiVineg);
        assertEquals(NotificationSettingsActivity.class.getName(), screen(settings));
        Jobs.open(settings);
        SettingsActivity activity = Jobs.open(Jobs.nextStarted());
        Jobs.idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof app.permissions.SettingsFragment);

        service.destroy();
        assertFalse(prefs.getBoolean("toolbarRunning", true));
    }

    @Test
    public void lockedButtonGoesThroughTheLockToItsScreen() {
        prefs.edit().putBoolean("lockEnabled", true).apply();
        Intent lock = tap(R.id.nartaxVgz);
        assertEquals(LockActivity.class.getName(), screen(lock));
        assertEquals("Notes", lock.getStringExtra("Action"));

        Activity activity = Jobs.open(lock);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHelper.INSTANCE.isUnlocked(Jobs.app()));
        assertTrue(activity.isFinishing());
        Jobs.open(Jobs.nextStarted());
        assertTrue(screen(Jobs.nextStarted()).endsWith(".NotesActivity"));
    }

    @Test
    public void cancelledLockOpensNothing() {
        prefs.edit().putBoolean("lockEnabled", true).apply();
        Activity activity = Jobs.open(tap(R.id.tptybiVineg));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(AppHelper.INSTANCE.isUnlocked(Jobs.app()));
        assertNull(Jobs.nextStarted());
    }
}
