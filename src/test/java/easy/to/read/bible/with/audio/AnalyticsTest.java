/*
 * Checks what the app writes under the Analytics log tag. Each test starts from a fresh install,
 * opens home as a later run would, taps the Store menu item, and joins the captured log lines into
 * one string for matching. With the analytics preference on, the click shows up in both the
 * Firebase and the Facebook lines. With it off, only the screen_view event is left.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;

/** The app's events reach the Firebase and Facebook stand-in loggers while on. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() throws Exception {
        Jobs.freshInstall();
    }

    /** Home as a later run opens it (it starts the trackers), then its Store item. */
    private static String storeClickLog() {
        HomeActivity home = Jobs.open(new Intent(Jobs.app(), HomeActivity.class).putExtra("Ref", "Splash"));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_store));
        String log = "";
        // The lines are joined with newlines so one string can be searched for every event and
        // printed whole as the message when an assertion fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            log += item.msg + "\n";
        }
        return log;
    }

    @Test
    public void aMenuClickReachesBothLoggers() {
        String log = storeClickLog();
        assertTrue(log, log.contains("Firebase event Home_menu Bundle[{"));
        assertTrue(log, log.contains("Label=Store"));
        assertTrue(log, log.contains("Facebook event Home menu Bundle[{Click=Store}]"));
    }

    @Test
    public void analyticsOffLogsScreenViewsOnly() {
        // Written with commit, which is synchronous, so the flag is on disk before home reads it.
        AppHelper.INSTANCE.getPreferences(Jobs.app()).edit().putBoolean("analytics", false).commit();
        String log = storeClickLog();
        // (?s) lets dot cross newlines. The unescaped dot in Home.menu matches both the Firebase
        // name Home_menu and the Facebook name Home menu, so neither may appear.
        assertFalse(log, log.matches("(?s).*Home.menu.*"));
        assertTrue(log, log.contains("Firebase event screen_view Bundle[{"));
    }
}
