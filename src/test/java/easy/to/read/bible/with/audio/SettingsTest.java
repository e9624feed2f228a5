/*
 * Exercises the settings screen through its fragment. open() starts SettingsActivity, or a given
 * intent, and takes the activity's first fragment as the SettingsFragment; choose() clicks a
 * ListPreference and then the dialog row that holds the wanted value. Each test starts from
 * Jobs.freshInstall(). Side effects are then checked in the BiblePreferences store, the default
 * preference store, the shadow alarm manager, the text-to-speech shadows and the started intents.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import app.permissions.SettingsFragment;
import easy.to.read.bible.with.audio.dzrmtacnq.SettingsActivity;

/** The settings screen and what its preferences do. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity activity;
    private SettingsFragment fragment;
    /**
     * The app store, which receives keys such as fontSize, toolbar_mode and modType, as opposed to
     * the default preference store.
     */
    private final SharedPreferences prefs = Jobs.app().getSharedPreferences("BiblePreferences", 0);

    @Before
    public void setUp() throws Exception {
        Jobs.freshInstall();
    }

    private void open(Intent intent) {
        activity = Jobs.open(intent != null ? intent : new Intent(Jobs.app(), SettingsActivity.class));
        // The cast assumes the preference fragment is the first fragment attached; any other
        // fragment there fails the test.
        fragment = (SettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static String started() {
        // Short class names are relative to the package, for example ".screens.NotesActivity".
        return Jobs.nextStarted().getComponent().getShortClassName();
    }

    /** Picks a value in the list's dialog. */
    private void choose(String key, String value) {
        ListPreference list = fragment.findPreference(key);
        // The click opens the list's dialog, and idling lets it show before it is read as the
        // latest dialog.
        list.performClick();
        Jobs.idle();
        // findIndexOfValue turns the wanted value into its row, which is then clicked with that
        // index as both position and id.
        int index = list.findIndexOfValue(value);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        Jobs.idle();
    }

    @Test
    public void homeMenuOpensSettingsWithItsPreferencesAndMenu() {
        HomeActivity home = Jobs.open(new Intent(Jobs.app(), HomeActivity.class));
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        open(Jobs.nextStarted());
        // Five top-level preferences are expected, and the settings menu entry is hidden because
        // this screen is already open.
        assertEquals(5, fragment.getPreferenceScreen().getPreferenceCount());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_settings).isVisible());

        fragment.findPreference("pref_text_size").performClick();
        // Row 3 of the text-size dialog is saved as fontSize 3, and the next started intent is
        // SettingsActivity itself, so the screen reopens with the new size.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(3, prefs.getInt("fontSize", 0));
        assertEquals(".dzrmtacnq.SettingsActivity", started());
        fragment.findPreference("pref_subscribe").performClick();
        assertEquals(".activities.RemoveAdsActivity", started());
        shadowOf(activity).clickMenuItem(R.id.menu_notes);
        assertEquals(".screens.NotesActivity", started());
        // The up arrow finishes the screen instead of starting another one.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchesDriveTheToolbarDailyVerseAndNightMode() {
        open(null);
        fragment.findPreference("pref_toolbar").performClick();
        // The first click starts ToolbarService; the second click leaves toolbar_mode at 2.
        assertTrue(shadowOf(Jobs.app()).getNextStartedService().getComponent().getClassName().endsWith("ToolbarService"));
        fragment.findPreference("pref_toolbar").performClick();
        assertEquals(2, prefs.getInt("toolbar_mode", 0));

        fragment.findPreference("btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 7);
        // Confirming 21:07 schedules an alarm that repeats every INTERVAL_DAY.
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowAlarmManager alarms = shadowOf(Jobs.app().getSystemService(AlarmManager.class));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
        choose("pref_daily_verses", "1");
        // Choosing value "1" makes the repeat seven days (7 × INTERVAL_DAY); value "2" leaves no
        // alarm scheduled at all.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.peekNextScheduledAlarm().getIntervalMs());
        choose("pref_daily_verses", "2");
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // The default night mode is static, process-wide state, so it is saved here and restored
        // at the end to keep other tests in their own mode.
        int before = AppCompatDelegate.getDefaultNightMode();
        fragment.findPreference("pref_night_mode").performClick();
        // A single click stores modType 2 and switches AppCompat to MODE_NIGHT_YES.
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AppCompatDelegate.setDefaultNightMode(before);
    }

    @Test
    public void speechListsComeFromTheEngineAndFollowTheLanguage() {
        // French is made available and one voice is added per locale. The test fires onInit with
        // SUCCESS itself, so the fragment fills its lists from the engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-frc-local", Locale.FRANCE, 400, 200, false, null));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg#female_1-local", Locale.US, 400, 200, false, null));
        open(null);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference voices = fragment.findPreference("pref_audio_voices");
        // Only the voice for the current language is offered; the name en-us-x-sfg#female_1-local
        // is listed as "en_US (female 1 local)".
        assertArrayEquals(new String[] {"en_US (female 1 local)"}, voices.getEntries());
        choose("pref_audio_voices", voices.getEntryValues()[0].toString());
        // Switching the language to "fr" refills the voice list with the French voice only.
        choose("pref_audio_lang", "fr");
        assertArrayEquals(new String[] {"fr_FR (frc local)"}, voices.getEntries());
        // The English voice no longer speaks for the new language.
        assertNull(PreferenceManager.getDefaultSharedPreferences(Jobs.app()).getString("pref_audio_voices", null));
    }

    @Test
    public void afterAPauseANewEngineFillsTheVoices() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        // setup() runs create, start and resume; the engine made there is kept so its shutdown can
        // be checked.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        fragment = (SettingsFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        screen.pause();
        // a voice installed while the screen was away
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-frc-local", Locale.FRANCE, 400, 200, false, null));
        screen.resume();
        // The pause and resume cycle replaces the engine, so a voice installed in between is read
        // by the new one, which still needs its own onInit.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(shadowOf(first).isShutdown());
        assertFalse(shadowOf(engine).isShutdown());
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        choose("pref_audio_lang", "fr");
        assertArrayEquals(new String[] {"fr_FR (frc local)"}, ((ListPreference) fragment.findPreference("pref_audio_voices")).getEntries());
    }

    @Test
    public void permissionSwitchesTurnBackOffWhenRefused() {
        open(null);
        SwitchPreference location = fragment.findPreference("pref_perm_location");
        location.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED; a denied result turns the switch back off and
        // shows the toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1});
        assertFalse(location.isChecked());
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        SwitchPreference overlay = fragment.findPreference("pref_perm_overlay");
        overlay.performClick();
        // The overlay switch starts a system screen for a result rather than a runtime request;
        // answering with result code 0 and no data leaves the switch off.
        Intent system = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(system, 0, null);
        assertFalse(overlay.isChecked());
    }
}
