/*
 * Replays later app starts on one install. launch() starts the launcher activity and returns the
 * intent it forwards to; runAndRate() opens that home screen and accepts the rating prompt. The
 * first test seeds numRun at 1 with permissions and overlay access granted, then walks runs 2, 3
 * and 4, checking the run counter, the prompt flags, the daily alarm and which store each key
 * lands in. The second test grants nothing and checks that the launcher goes to OvercomPurpose
 * until neverPermissions is set.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import easy.to.read.bible.with.audio.xrvyfcrkih.OvercomPurpose;

/**
 * The start on a later run: the launcher (MainActivity) opens home with Ref "Splash", which counts
 * the run, sets the daily alarm once and asks for a rating at its run counts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLaterRunTest {

    private final Context app = Jobs.app();
    /**
     * Holds the app store; verTime and the pref_* keys are written to the default preference store
     * instead, as the first test checks.
     */
    private final SharedPreferences store = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    /** Starts the launcher activity and returns the screen it opens. */
    private Intent launch() {
        Jobs.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The forwarded intent is returned unopened, so each caller decides whether to open it.
        return Jobs.nextStarted();
    }

    /** Launches, opens home and answers "Rate" on the prompt it shows. */
    private AlertDialog runAndRate() {
        Intent home = launch();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("Ref"));
        Jobs.open(home);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive answer starts an ACTION_VIEW intent and sets that prompt's flag to 1:
        // rateMeTool after run 2, rateMeNow after run 3.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.idle();
        assertEquals(Intent.ACTION_VIEW, Jobs.nextStarted().getAction());
        return prompt;
    }

    @Test
    public void laterRunCountsTheRunSetsTheAlarmOnceAndPromptsAtItsCounts() throws Exception {
        Jobs.freshInstall();
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        // Seeding numRun at 1 makes the next launch run 2, an even count.
        store.edit().putInt("numRun", 1).apply();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Run 2: the alarm at the default time and the tool prompt (even run).
        AlertDialog toolPrompt = runAndRate();
        assertEquals(2, store.getInt("numRun", 0));
        assertEquals(1, store.getInt("rateMeTool", 0));
        assertEquals(0, store.getInt("rateMeNow", 0));
        // getNextScheduledAlarm removes the alarm from the shadow's list, so the null after run 3
        // means run 3 scheduled nothing new.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals("baptiadonize.CrossScribes", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // "verTime" and the pref_* keys live in the default store, the rest in the app store.
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("8:0", defaults.getString("verTime", null));
        assertTrue(defaults.contains("pref_perm_location"));
        assertFalse(store.contains("verTime"));
        assertFalse(defaults.contains("numRun"));

        // Run 3: no second alarm (isAlarm), the review prompt.
        assertNotSame(toolPrompt, runAndRate());
        assertEquals(1, store.getInt("rateMeNow", 0));
        assertNull(alarms.getNextScheduledAlarm());

        // Run 4: both answered, no prompt; a rotation counts no run.
        AlertDialog last = (AlertDialog) ShadowDialog.getLatestDialog();
        // Built with setup() instead of runAndRate, because no prompt is expected to answer.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launch()).setup();
        assertEquals(4, store.getInt("numRun", 0));
        assertSame(last, ShadowDialog.getLatestDialog());
        // recreate() runs the lifecycle again on the same launch, and numRun stays at 4.
        home.recreate();
        assertEquals(4, store.getInt("numRun", 0));
    }

    @Test
    public void missingPermissionOpensTheIntroUntilNever() throws Exception {
        Jobs.freshInstall();
        store.edit().putInt("numRun", 4).apply();
        Intent intro = launch();
        assertEquals(OvercomPurpose.class.getName(), intro.getComponent().getClassName());
        // The default is true, so a missing extra fails the check; false means location was not
        // granted on this install.
        assertFalse(intro.getBooleanExtra("Perm_Location", true));

        store.edit().putBoolean("neverPermissions", true).apply();
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
