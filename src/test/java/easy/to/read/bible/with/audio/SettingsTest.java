package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import app.permissions.SettingsFragment;
import easy.to.read.bible.with.audio.activities.RemoveAdsActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;
import easy.to.read.bible.with.audio.dzrmtacnq.SettingsActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.ToolbarService;
import easy.to.read.bible.with.audio.screens.NotesActivity;

/** Job 10: the settings screen and what each of its preferences does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity activity;
    private SettingsFragment fragment;
    private SharedPreferences appPrefs;

    @Before
    public void setUp() throws Exception {
        Jobs.freshInstall();
        appPrefs = AppHelper.INSTANCE.getPreferences(Jobs.app());
    }

    private void open(Intent intent) {
        activity = Jobs.open(intent);
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void open() {
        open(new Intent(Jobs.app(), SettingsActivity.class));
    }

    /** Picks a value in the list preference's dialog, as the user does. */
    private void choose(String key, String value) {
        ListPreference list = fragment.findPreference(key);
        list.performClick();
        Jobs.idle();
        int index = list.findIndexOfValue(value);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        Jobs.idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Jobs.app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void homeMenuOpensSettingsWithItsPreferencesAndMenu() {
        HomeActivity home = Jobs.open(new Intent(Jobs.app(), HomeActivity.class));
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        open(Jobs.nextStarted());
        assertTrue(fragment.findPreference("pref_night_mode").isVisible());
        assertTrue(fragment.findPreference("pref_daily_verses").isVisible());
        assertTrue(fragment.findPreference("pref_audio_voices").isVisible());
        assertTrue(fragment.findPreference("pref_perm_location").isVisible());
        // no vendor autostart screen here, and the phone-state switch is always hidden
        assertFalse(fragment.findPreference("pref_perm_autostart").isVisible());
        assertFalse(fragment.findPreference("pref_perm_state").isVisible());

        ShadowActivity screen = shadowOf(activity);
        assertFalse(screen.getOptionsMenu().findItem(R.id.menu_settings).isVisible());
        screen.clickMenuItem(R.id.menu_notes);
        assertEquals(NotesActivity.class.getName(), Jobs.nextStarted().getComponent().getClassName());
        screen.clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchesDriveTheToolbarDailyVerseAndNightMode() {
        open();
        fragment.findPreference("pref_toolbar").performClick();
        assertEquals(ToolbarService.class.getName(), shadowOf(Jobs.app()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, appPrefs.getInt("toolbar_mode", 0));
        fragment.findPreference("pref_toolbar").performClick();
        assertEquals(ToolbarService.class.getName(), shadowOf(Jobs.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, appPrefs.getInt("toolbar_mode", 0));

        fragment.findPreference("btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:7", android.preference.PreferenceManager.getDefaultSharedPreferences(Jobs.app()).getString("verTime", ""));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().peekNextScheduledAlarm().getIntervalMs());
        choose("pref_daily_verses", "1");
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms().peekNextScheduledAlarm().getIntervalMs());
        choose("pref_daily_verses", "2");
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        int before = AppCompatDelegate.getDefaultNightMode();
        fragment.findPreference("pref_night_mode").performClick();
        assertEquals(2, appPrefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AppCompatDelegate.setDefaultNightMode(before);
    }

    @Test
    public void speechListsComeFromTheEngineAndFollowTheLanguage() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-frc-local", Locale.FRANCE, 400, 200, false, null));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg#female_1-local", Locale.US, 400, 200, false, null));
        ShadowTextToSpeech.addVoice(new Voice("en-GB", Locale.UK, 400, 200, false, null));
        open();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference voices = fragment.findPreference("pref_audio_voices");
        assertArrayEquals(new CharSequence[] {"en (United Kingdom)", "en_US (female 1 local)"}, voices.getEntries());

        choose("pref_audio_lang", "fr");
        assertArrayEquals(new CharSequence[] {"fr_FR (frc local)"}, voices.getEntries());
    }

    @Test
    public void permissionSwitchesTurnBackOffWhenRefused() {
        open();
        SwitchPreference location = fragment.findPreference("pref_perm_location");
        location.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(location.isChecked());
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        SwitchPreference overlay = fragment.findPreference("pref_perm_overlay");
        overlay.performClick();
        Intent system = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        shadowOf(activity).receiveResult(system, 0, null);
        assertFalse(overlay.isChecked());
    }

    @Test
    public void textSizeReopensSettingsAndSubscribeOpensRemoveAds() {
        open();
        fragment.findPreference("pref_text_size").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(3, appPrefs.getInt("fontSize", 0));
        Intent again = Jobs.nextStarted();
        assertEquals(SettingsActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, again.getFlags());

        fragment.findPreference("pref_subscribe").performClick();
        assertEquals(RemoveAdsActivity.class.getName(), Jobs.nextStarted().getComponent().getClassName());
    }
}
