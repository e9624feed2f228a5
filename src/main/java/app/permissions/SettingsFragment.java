/*
 * Runs the settings screen built from a preference XML and reacts to each changed preference key:
 * it requests runtime permissions, starts or stops the toolbar service, switches night mode,
 * reschedules the daily verse or reloads text-to-speech voices. A TextToSpeech engine is created
 * in onCreatePreferences, and again in onResume after onPause has shut it down. Its onInit
 * callback fills the language list first and then the voice list, which filters voices by the
 * chosen language. The daily verse time is kept as an "H:MM" string under "verTime"; it is edited
 * with a spinner dialog on API 21 to 23 or with the platform time picker on other levels, and both
 * pass the new time to scheduleVerse. Permission results come back through EasyPermissions with
 * request codes 25 and 35, and a denial unticks the matching switch.
 */
package app.permissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import easy.to.read.bible.with.audio.BibleApplication;
import easy.to.read.bible.with.audio.HomeActivity;
import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.dzrmtacnq.AnalyticsTracker;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;
import easy.to.read.bible.with.audio.dzrmtacnq.ToolbarService;
import easy.to.read.bible.with.audio.screens.HighlightsActivity;
import easy.to.read.bible.with.audio.screens.FavoritesActivity;
import easy.to.read.bible.with.audio.activities.RemoveAdsActivity;
import easy.to.read.bible.with.audio.screens.NotesActivity;
import dialogs.FontManager;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

    /**
     * Spinner-based time dialog used on API 21 to 23; it is kept in a field so onDestroy can
     * dismiss it.
     */
    private Dialog timeDialog;
    /**
     * Shared helper used for preference files, verse scheduling, permission requests, toolbar
     * control and language names.
     */
    private final AppHelper helper = AppHelper.INSTANCE;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    /**
     * Daily verse frequency list; its values "0", "1" and "2" select day, week and never
     * scheduling.
     */
    private ListPreference dailyVersesPref;
    /**
     * Permission switches; the phone state and overlay switches are shown or hidden together with
     * the caller setting.
     */
    private SwitchPreference locationPref;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;
    /**
     * Set in onAttach and cleared in onDetach; onCreatePreferences falls back to the application
     * instance while it is still null.
     */
    private Context context;
    private Activity activity;
    /**
     * Last read verse time in "H:MM" form, for example "7:30" or "17:05".
     */
    private String dailyTime;
    private TimePickerDialog timePickerDialog;
    /**
     * Theme mode read from "modType": 2 means night and 1 means day; onSharedPreferenceChanged
     * flips it and writes it back.
     */
    private int modType;
    private ListPreference audioLangPref;
    private ListPreference voicesPref;
    /**
     * Engine that feeds loadLanguages and loadVoices through onInit; it is null between onPause
     * and onResume.
     */
    private TextToSpeech tts;
    /**
     * Default shared preferences, where the screen stores switch and list values; the int settings
     * are read from helper.getPreferences instead.
     */
    private SharedPreferences prefs;
    /**
     * Set once the font dialog has been opened, so onStop and onDestroy know to close it.
     */
    private boolean textSizeChanged;
    /**
     * True when at least one of the helper's autostart intents resolves to an activity; it
     * controls the autostart switch.
     */
    private boolean autostartAvailable = false;


    /**
     * Reads the stored verse time and shows an editor preset to it. A stored "0:00" counts as
     * unset and is replaced by the helper default before parsing.
     */
    private void showTimePicker() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        dailyTime = sp.getString("verTime", helper.getDefaultVerseTime());
        if (dailyTime.equals("0:00")) {dailyTime = helper.getDefaultVerseTime();}
        // The hour comes before the colon and the minute after it: "17:05" gives hour 17 and
        // minute 5, and "7:5" parses the same way as "07:05".
        String[] daily_time_splited = dailyTime.split(":");
        int daily_minute = Integer.parseInt(daily_time_splited[1]);
        int daily_hour = Integer.parseInt(daily_time_splited[0]);
        // API 21-23 get a spinner based dialog instead of the platform time picker
        if (isApi21To22() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
        {
            final String am_pm;
            // Converts 24-hour time to the spinners' 12-hour form: "17:05" becomes 05 PM, "12:30"
            // becomes 12 PM and "0:15" becomes 00 AM.
            if (daily_hour >= 12) {
                if (daily_hour > 12) {daily_hour = daily_hour - 12;}
                am_pm = "PM";
            } else {am_pm = "AM";}
            // Zero-padded so the text matches a spinner item, because getPosition compares
            // strings: hour 5 becomes "05" and minute 7 becomes "07".
            String hour_show;
            if (daily_hour < 10) {
                hour_show = "0" + daily_hour;
            } else {hour_show = String.valueOf(daily_hour);}
            String min_show;
            if (daily_minute < 10) {
                min_show = "0" + daily_minute;
            } else {min_show = String.valueOf(daily_minute);}

            // Hour items run from "00" to "12", 13 entries, which covers both "12" for noon and
            // the "00" produced for hours 0 and 12 AM.
            List<String> listH = new ArrayList<>();
            for (int hours = 0; hours <= 12; hours++) {
                String d = Integer.toString(hours);
                if (hours < 10) {d = "0" + d;}
                listH.add(d);
            }
            ArrayAdapter<String> aH = new ArrayAdapter<>(context, R.layout.writin_health, listH);

            // Minute items run from "00" to "59", 60 entries, so every padded minute from the
            // stored time has a position.
            List<String> listM = new ArrayList<>();
            for (int minutes_ = 0; minutes_ <= 59; minutes_++) {
                String m = Integer.toString(minutes_);
                if (minutes_ < 10) {m = "0" + m;}
                listM.add(m);
            }
            ArrayAdapter<String> aM = new ArrayAdapter<>(context, R.layout.writin_health, listM);

            List<String> listAPM = new ArrayList<>();
            listAPM.add("AM");
            listAPM.add("PM");
            ArrayAdapter<String> aAPM = new ArrayAdapter<>(context, R.layout.writin_health, listAPM);

            // Builds the custom dialog from an inflated layout holding the three spinners and two
            // buttons.
            timeDialog = new Dialog(context, R.style.popupRationaleStyle);
            timeDialog.setCancelable(true);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.yugoe_gener, null);
            final Spinner hPicker = linearLayout.findViewById(R.id.mbxnkTjdb);
            hPicker.setAdapter(aH);
            final Spinner minPicker = linearLayout.findViewById(R.id.efiftyJskr);
            minPicker.setAdapter(aM);
            final Spinner aPMPicker = linearLayout.findViewById(R.id.edjfvaEveryo);
            aPMPicker.setAdapter(aAPM);
            // Each spinner opens on the converted stored time, for example 05, 05 and PM for
            // "17:05".
            hPicker.setSelection(aH.getPosition(hour_show));
            minPicker.setSelection(aM.getPosition(min_show));
            aPMPicker.setSelection(aAPM.getPosition(am_pm));
            Button btnCancel = linearLayout.findViewById(R.id.hwrathMachpel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeDialog.dismiss();
                }
            });
            // The save button rebuilds a 24-hour string from the spinners, with the minute kept
            // padded, such as "17:05".
            Button btnAlarm = linearLayout.findViewById(R.id.itowersEarlies);
            btnAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reverses the conversion by adding 12 for PM: 05 PM gives 17, 12 PM and 00 PM
                    // give 12, and 12 AM gives 0.
                    int hour = Integer.parseInt(hPicker.getSelectedItem().toString()) % 12;
                    if (aPMPicker.getSelectedItem().toString().equals("PM")) {hour = hour + 12;}
                    // Only day ("0") and week ("1") are scheduled here; with "2", never, the
                    // dialog closes without scheduling anything.
                    if (dailyVersesPref.getValue().equals("0")) {
                        helper.scheduleVerse(1, hour + ":" + minPicker.getSelectedItem().toString(), context, "day", "baptiadonize.CrossScribes", 1, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        helper.scheduleVerse(1, hour + ":" + minPicker.getSelectedItem().toString(), context, "week", "baptiadonize.CrossScribes", 1, "verTime");
                    }
                    timeDialog.dismiss();
                }
            });
            timeDialog.setContentView(linearLayout);
            // Stretches the dialog to full width; the height follows the content.
            if (timeDialog.getWindow() != null) {timeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);}
            // The dialog is shown only while the host activity exists and is not finishing.
            if (activity != null && !activity.isFinishing()) {timeDialog.show();}
        } else {
            // Platform picker in 24-hour mode, with this fragment as listener, so the result
            // arrives in onTimeSet.
            timePickerDialog = new TimePickerDialog(getActivity(), 0, this, daily_hour, daily_minute, true);
            if (activity != null && !activity.isFinishing()) {timePickerDialog.show();}
        }
    }

    /**
     * Fills the voice list with the engine's voices whose locale starts with the chosen audio
     * language. It runs after loadLanguages in onInit and again when pref_audio_lang changes.
     * Below Lollipop, or while there is no engine, the voice list is hidden instead.
     */
    private void loadVoices() {
        if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<LabeledValue> listB = new ArrayList<>();
            try {
                Set<Voice> voices = tts.getVoices();
                if (voices != null) {
                    Iterator<Voice> iterator = voices.iterator();
                    while (iterator.hasNext()) {
                        Voice voice = iterator.next();
                        // Read for every voice; a value like "en_US" is cut to "en", so every
                        // voice whose locale string starts with "en" is kept.
                        String prefAudioLang = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.ytyuafAttacke));
                        if (prefAudioLang.contains("_")) {String[] parts = prefAudioLang.split("_");prefAudioLang = parts[0];}
                        String vl = voice.getLocale().toString();
                        if (vl.startsWith(prefAudioLang)) {
                            // The stored value joins name, locale, quality, latency, network need
                            // and features with semicolons, and the voice name becomes the label
                            // that is rewritten and shown.
                            String name = voice.getName() + ";" + voice.getLocale() + ";" + voice.getQuality() + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
                            LabeledValue labeledValue = new LabeledValue(name, voice.getName());
                            listB.add(labeledValue);
                        }
                    }
                } else {
                    // When the engine reports no voice set, the activity that installs the
                    // engine's speech data is opened.
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            } catch (Exception e) {}
            // Sorts by label without regard to case, so entries and values come out in the same
            // alphabetical order.
            Collections.sort(listB, LabeledValue.ORDER_BY_LABEL);
            CharSequence[] entries = new CharSequence[listB.size()];
            CharSequence[] entryValues = new CharSequence[listB.size()];
            // Each label passes up to three rewrites in turn, and each rewrite works on the result
            // of the one before.
            for (int i = 0; i < entries.length; i++) {
                String tmp = listB.get(i).label;
                String label;
                // For the "#" form, the text before "#" gives language and region, and the text
                // after it gives the lookup key with "_" and "-" turned into spaces: "ab-cd#ef_gh"
                // becomes "ab_CD (" plus the name for "ef gh" plus ")".
                if (tmp.contains("#")) {
                    String[] parts = tmp.split("#");
                    String countryCode = parts[1].replace("_", " ").replace("-", " ");
                    String[] languageFull = parts[0].split("-");
                    label = languageFull[0] + "_" + languageFull[1].toUpperCase() + " (" + helper.getLanguageName(countryCode) + ")";
                    tmp = label;
                }
                // For the "-x-" form, "ab-cd-x-ef" becomes "ab_CD (" plus the name for "ef" plus
                // ")"; the hyphen check below then sees the rewritten text.
                if (tmp.contains("-x-")) {
                    String[] parts = tmp.split("-x-");
                    String[] languageFull = parts[0].split("-");
                    String countryCode = parts[1].replace("-", " ");
                    label = languageFull[0] + "_" + languageFull[1].toUpperCase() + " (" + helper.getLanguageName(countryCode) + ")";
                    tmp = label;
                }
                // For a hyphenated name, two parts such as "ab-cd" give "ab (" plus the name for
                // "cd" plus ")", and three parts such as "ab-cd-ef" give "ab_cd (" plus the name
                // for "ef" plus ")". Any other count leaves the text as it is.
                if (tmp.contains("-")) {
                    String[] parts = tmp.split("-");
                    if (parts.length == 2) {
                        label = parts[0] + " (" + helper.getLanguageName(parts[1]) + ")";
                        tmp = label;
                    } else if (parts.length == 3) {
                        label = parts[0] + "_" + parts[1] + " (" + helper.getLanguageName(parts[2]) + ")";
                        tmp = label;
                    }
                }
                entries[i] = tmp;
                // The shown entry and the stored value share index i, so both arrays follow the
                // sorted order.
                entryValues[i] = listB.get(i).value;
            }
            // With no matching voices, the list keeps its previous entries and enabled state.
            if (entries.length > 0) {
                voicesPref.setEntries(entries);
                voicesPref.setEntryValues(entryValues);
                voicesPref.setEnabled(true);
            }
        } else {voicesPref.setVisible(false);}
    }

    /**
     * Pairs a stored preference value with the label shown to the user; sorting in this file goes
     * through ORDER_BY_LABEL.
     */
    static class LabeledValue implements Comparable<LabeledValue> {
        public static Comparator<LabeledValue> ORDER_BY_LABEL = new Comparator<LabeledValue>() {
            public int compare(LabeledValue a, LabeledValue b) {
                // Upper-casing both sides and then comparing without case means "abc" sorts before
                // "ABD" and "Abd".
                return (a.getLabel().toUpperCase().compareToIgnoreCase(b.getLabel().toUpperCase()));
            }
        };
        private final String value;
        private final String label;

        /**
         * The value comes first and the label second, and the callers pass them in that order.
         */
        LabeledValue(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public int compareTo(LabeledValue b) {
            return (0);
        }

        public String getLabel() {
            return (label);
        }
    }

    /**
     * Lists each locale for which the engine returns exactly LANG_AVAILABLE, the language-only
     * level; locales that get the country or variant levels are left out. Labels are display names
     * with the first letter upper-cased, and values are Locale.toString(), such as "it" or
     * "en_US".
     */
    private void loadLanguages() {
        List<LabeledValue> listT = new ArrayList<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                // A locale whose data lookup throws MissingResourceException is skipped, and the
                // loop goes on with the next one.
                if (tts != null && tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                    String lang = locale.getDisplayName();
                    // Upper-cases only the first character, so "italiano" becomes "Italiano".
                    String label = lang.substring(0, 1).toUpperCase() + lang.substring(1);
                    LabeledValue labeledValue = new LabeledValue(String.valueOf(locale), label);
                    listT.add(labeledValue);
                }
            } catch (MissingResourceException e) {}
        }
        Collections.sort(listT, LabeledValue.ORDER_BY_LABEL);
        CharSequence[] entries = new CharSequence[listT.size()];
        CharSequence[] entryValues = new CharSequence[listT.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = listT.get(i).label;
            entryValues[i] = listT.get(i).value;
        }
        // With no available locale, the list keeps whatever entries and enabled state it had
        // before.
        if (entries.length > 0) {
            audioLangPref.setEntries(entries);
            audioLangPref.setEntryValues(entryValues);
            audioLangPref.setEnabled(true);
        }
        // When no language has been stored yet, the default from resources is selected; setValue
        // persists it, which notifies a registered listener for pref_audio_lang.
        String prefLang = prefs.getString("pref_audio_lang", null);
        if (prefLang == null) {audioLangPref.setValue(getString(R.string.ytyuafAttacke));}
    }

    /**
     * Both bounds are inclusive.
     */
    private static boolean isSdkInRange(int min, int max) {
        int a = Build.VERSION.SDK_INT;
        return (a <= max && a >= min);
    }

    /**
     * True on API 21 and 22 only.
     */
    private static boolean isApi21To22() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Inflates the preference XML, reads the stored settings, decides which optional entries are
     * visible, starts the speech engine and wires the click handlers. Visibility is decided in
     * order: caller and toolbar first, then the permission entries by API level, then autostart,
     * and finally the whole permissions category.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final TwoStatePreference nightModePref;
        int preferencesResId;
        // API 21 and later use the XML with switches and older versions use the one with
        // checkboxes; the casts in the two branches below follow that split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {preferencesResId = R.xml.pref;} else {preferencesResId = R.xml.pref_low;}
        setHasOptionsMenu(true);
        addPreferencesFromResource(preferencesResId);
        if (context == null) {context = BibleApplication.getInstance();}
        if (getActivity() != null && getActivity().getWindow() != null) {helper.applyWindowStyle(context, getActivity().getWindow());}
        // sp is the helper's preference file, holding int settings such as fontSize, state, find,
        // toolbar and modType.
        SharedPreferences sp = helper.getPreferences(context);
        modType = sp.getInt("modType", 1);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int textSize = sp.getInt("fontSize", 0);
        // An overlayMode of 0 hides the caller and overlay entries, and a localizationType of 0
        // hides location; both defaults are integers parsed from resource strings.
        int overlayMode = sp.getInt("state", Integer.parseInt(context.getString(R.string.cvalleyManserv)));
        int localizationType = sp.getInt("find", Integer.parseInt(context.getString(R.string.kgoatsEarths)));
        locationPref = findPreference("pref_perm_location");
        statePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        final Preference autostartPref = (SwitchPreference) findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        voicesPref = findPreference("pref_audio_voices");
        // font scale is read as "1.<fontSize>"
        String fontScale = "1." + textSize + "f";
        helper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(fontScale));
        // The phone state switch starts hidden on every API level; only a change to pref_caller
        // shows it again.
        if (statePref != null) {statePref.setVisible(false);}
        // Checkbox branch for the older preference XML.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final Preference preference_toolbar = (CheckBoxPreference) findPreference("pref_toolbar");
            final Preference preference_caller = (CheckBoxPreference) findPreference("pref_caller");
            nightModePref = (CheckBoxPreference) findPreference("pref_night_mode");
            if (preference_toolbar != null) {
                // The toolbar entry is hidden when the stored toolbar setting is 0 or the helper
                // reports the toolbar locked.
                if (sp.getInt("toolbar", Integer.parseInt(context.getString(R.string.roaktreeShedeu))) == 0 || helper.isToolbarLocked(context)) {
                    preference_toolbar.setVisible(false);
                }
            }
            if (overlayMode == 0) {
                if (preference_caller != null) {
                    preference_caller.setVisible(false);
                }
                if (statePref != null) {statePref.setVisible(false);}
                if (overlayPref != null) {overlayPref.setVisible(false);}
            }
            // The entry mirrors modType, so only a stored 2 shows as ticked.
            if (modType == 2 && nightModePref != null) { nightModePref.setChecked(true); } else if (nightModePref != null) { nightModePref.setChecked(false); }
        } else {
            // Switch branch, with the same rules as the checkbox branch except that the phone
            // state switch is not hidden a second time.
            final Preference preference_toolbar = (SwitchPreference) findPreference("pref_toolbar");
            final Preference preference_caller = (SwitchPreference) findPreference("pref_caller");
            nightModePref = (SwitchPreference) findPreference("pref_night_mode");
            if (preference_toolbar != null) {
                if (sp.getInt("toolbar", Integer.parseInt(context.getString(R.string.roaktreeShedeu))) == 0 || helper.isToolbarLocked(context)) {
                    preference_toolbar.setVisible(false);
                }
            }
            if (overlayMode == 0) {
                if (preference_caller != null) {
                    preference_caller.setVisible(false);
                }
                if (overlayPref != null) {overlayPref.setVisible(false);}
            }
            if (modType == 2 && nightModePref != null) { nightModePref.setChecked(true); } else if (nightModePref != null) { nightModePref.setChecked(false); }
        }
        // Runtime permissions start at API 23, so below it every permission entry and the category
        // holding them are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null) {locationPref.setVisible(false);}
            if (statePref != null) {statePref.setVisible(false);}
            if (overlayPref != null) {overlayPref.setVisible(false);}
            if (autostartPref != null) {autostartPref.setVisible(false);}
            PreferenceCategory preferenceCategory = findPreference("pref_permissions");
            if (preferenceCategory != null) {preferenceCategory.setVisible(false);}
        } else if (localizationType == 0) {
            locationPref.setVisible(false);
        }

        // Autostart is offered only if the package manager can resolve one of the helper's
        // autostart intents.
        for (Intent intent : helper.autoStartIntents) {
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartAvailable = true;
                break;
            }
        }
        if (autostartPref != null) {
            autostartPref.setVisible(autostartAvailable);
        }

        // The engine connects asynchronously and calls onInit when ready, which then loads the
        // language and voice lists.
        tts = new TextToSpeech(BibleApplication.getInstance(), this, "com.google.android.tts");
        tracker.logScreenView(activity, "Settings");
        // The listener is registered here and again in onResume, and onPause removes it.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        if (findPreference("btnDateFilter") != null) {
            Preference pDates = findPreference("btnDateFilter");
            // Returning false leaves the default click handling in place after the time editor
            // opens.
            pDates.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {showTimePicker();return false;}
            });
        }
        if (findPreference("pref_subscribe") != null) {
            Preference pSubscribe = findPreference("pref_subscribe");
            // Opening the remove-ads screen consumes the click.
            pSubscribe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    tracker.logEvent(context, "Preferences", "Button", "Subscribe");
                    Intent adfree = new Intent(activity, RemoveAdsActivity.class);
                    startActivity(adfree);
                    return true;
                }
            });
		}
        if (findPreference("pref_text_size") != null) {
            Preference pTextSize = findPreference("pref_text_size");
            pTextSize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Marks the font dialog as opened so onStop and onDestroy close it.
                    FontManager.instance.showFontDialog(context, 1, 1, 1, 1, "", 7);
                    textSizeChanged = true;
                    return true;
                }
            });
        }

        // hide the permissions category when none of its entries is visible
        if (statePref != null && !statePref.isVisible() && autostartPref != null && !autostartPref.isVisible()
                && locationPref != null && !locationPref.isVisible() && overlayPref != null && !overlayPref.isVisible()) {
            // This is reached only when all four switches exist and are all hidden.
            PreferenceCategory preferenceCategory = findPreference("pref_permissions");
            if (preferenceCategory != null) {
                preferenceCategory.setVisible(false);
            }
        }

    }


    /**
     * Handles one changed key at a time; each key has its own block, and keys not listed here are
     * ignored. sp is the helper's file, written for settings read elsewhere in the app.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        SharedPreferences sp = helper.getPreferences(BibleApplication.getInstance());
        if (sharedPreferences != null) {
            if (key.equals("pref_perm_location")) {
                // Turning the switch on requests the permission only when it is not held yet;
                // turning it off only shows a toast.
                if (sharedPreferences.getBoolean("pref_perm_location", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Request codes 25 (location) and 35 (phone state) must match the checks
                        // in onPermissionsGranted and onPermissionsDenied.
                        EasyPermissions.requestPermissions(helper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                    }
                } else {Toast.makeText(context, String.valueOf(getResources().getText(R.string.isomethAntioc)), Toast.LENGTH_LONG).show();}
            }
            if (key.equals("pref_perm_state")) {
                if (sharedPreferences.getBoolean("pref_perm_state", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                        EasyPermissions.requestPermissions(helper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                    }
                } else {Toast.makeText(context, String.valueOf(getResources().getText(R.string.isomethAntioc)), Toast.LENGTH_LONG).show();}
            }
            // Only switching overlay on triggers the request; the outcome is checked in
            // onActivityResult.
            if (key.equals("pref_perm_overlay") && sharedPreferences.getBoolean("pref_perm_overlay", true)) {
                helper.requestOverlayPermission(context, this);
            }

            if (key.equals("pref_perm_autostart")) {
                // Opens the first autostart screen that resolves and stores 1 under
                // "chinesePermission"; this happens whether the switch went on or off.
                for (Intent intent : helper.autoStartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if (sp != null) {sp.edit().putInt("chinesePermission", 1).apply();}
                        break;
                    }
                }
            }

            if (key.equals("pref_toolbar")) {
                // The toolbar state comes from the helper rather than from the switch value;
                // toolbar_mode 2 records off and 1 records on.
                boolean toolbar = helper.isToolbarActive(context);
                if (!toolbar) {
                    context.stopService(new Intent(context, ToolbarService.class));
                    if (sp != null) {
                        sp.edit().putInt("toolbar_mode", 2).apply();}
                } else {
                    if (sp != null) {sp.edit().putInt("toolbar_mode", 1).apply();}
                    helper.startToolbar(context);
                }
                tracker.logEvent(context, "Preferences", "Toolbar", String.valueOf(toolbar));
            }
            if (key.equals("pref_caller")) {
                // The phone state and overlay switches follow the caller setting, which defaults
                // to true when unset.
                boolean caller = sharedPreferences.getBoolean("pref_caller", true);
                if (statePref != null) {statePref.setVisible(caller);}
                if (overlayPref != null) {overlayPref.setVisible(caller);}
            }

            if (key.equals("pref_night_mode")) {
                tracker.logEvent(BibleApplication.getInstance(), "Preferences", "Action", "NightMode");
                // Flips the stored modType rather than reading the switch: 2 becomes 1 (day), 1
                // becomes 2 (night), and any other value resets to 1. The new mode is applied
                // through AppCompatDelegate.
                if (modType == 2) {
                    modType = 1;
                    if (sp != null) {sp.edit().putInt("modType", modType).apply();}
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (modType == 1) {
                    modType = 2;
                    if (sp != null) {sp.edit().putInt("modType", modType).apply();}
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    modType = 1;
                    if (sp != null) {sp.edit().putInt("modType", modType).apply();}
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
            if (key.equals("pref_audio_voices") && voicesPref != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Writes the list's current value back under the same key; below Lollipop the
                    // voice list is hidden and nothing is written.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("pref_audio_voices", voicesPref.getValue());
                    editor.apply();
                }
            }
            // Voices are filtered by language, so they are reloaded after a language change, and
            // the chosen voice, of the old language, is dropped.
            if (key.equals("pref_audio_lang")) {if (voicesPref != null) {voicesPref.setValue(null);} loadVoices();}
            if (key.equals("pref_daily_verses") && dailyVersesPref != null) {
                // Reschedules using the stored time, with "0:00" replaced as in showTimePicker;
                // the minute is joined as an int, so "7:05" is passed as "7:5".
                dailyTime = sharedPreferences.getString("verTime", helper.getDefaultVerseTime());
                if (dailyTime.equals("0:00")) {dailyTime = helper.getDefaultVerseTime();}
                String[] daily_time_splited = dailyTime.split(":");
                int daily_minute = Integer.parseInt(daily_time_splited[1]);
                int daily_hour = Integer.parseInt(daily_time_splited[0]);
                // A value other than "0", "1" or "2" matches no case and leaves the schedule as it
                // was.
                switch (dailyVersesPref.getValue()) {
                    case "0":
                        helper.scheduleVerse(1, daily_hour + ":" + daily_minute, context, "day", "baptiadonize.CrossScribes", 1, "verTime");
                        tracker.logEvent(context, "Alarm", "Set", "day");
                        break;
                    case "1":
                        helper.scheduleVerse(1, daily_hour + ":" + daily_minute, context, "week", "baptiadonize.CrossScribes", 1, "verTime");
                        tracker.logEvent(context, "Alarm", "Set", "week");
                        break;
                    case "2":
                        tracker.logEvent(context, "Alarm", "Set", "never");
                        helper.scheduleVerse(1, daily_hour + ":" + daily_minute, context, "never", "baptiadonize.CrossScribes", 1, "verTime");
                        break;
                }
            }
        }
    }

    /**
     * Result of the platform picker; the 24-hour values are joined without padding, so 7 and 5
     * give "7:5", which showTimePicker parses back to 7 and 5. With frequency "2" nothing is
     * scheduled.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
        if (dailyVersesPref.getValue().equals("0")) {
            helper.scheduleVerse(1, hourOfDay + ":" + minuteOfHour, context, "day", "baptiadonize.CrossScribes", 1, "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) {
            helper.scheduleVerse(1, hourOfDay + ":" + minuteOfHour, context, "week", "baptiadonize.CrossScribes", 1, "verTime");
        }
    }

    @Override
    public void onDestroy() {
        // tts is cleared only in onPause, so stop and shutdown can run on the same instance from
        // several callbacks.
        shutdownTts(tts);
        // The font dialog is closed only if this screen opened it.
        if (textSizeChanged) {FontManager.instance.closeFontDialog();}
        // Both time editors are dismissed if they were ever created, so neither outlives the
        // fragment.
        if (timeDialog != null) {timeDialog.dismiss();timeDialog.cancel();}
        if (timePickerDialog != null) {timePickerDialog.dismiss();timePickerDialog.cancel();}
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases the engine while the view is torn down; a null tts, as left by onPause, makes
        // this do nothing.
        shutdownTts(tts);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases any engine still held before the context reference is dropped.
        if (tts != null) {tts.stop();tts.shutdown();}

        context = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // context and activity are used later for toasts, intents, dialogs, analytics and
        // permission checks.
        this.context = context;
        this.activity = getActivity();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The store and video items appear only when the helper enables "str" and "vid"; the
        // settings item is always hidden because this is the settings screen.
        MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.joshua_comfort, menu);
        MenuItem menu_settings  = menu.findItem(R.id.menu_settings);
        MenuItem menu_store  = menu.findItem(R.id.menu_store);
        MenuItem menu_video  = menu.findItem(R.id.menu_video);
        if (!helper.isFeatureEnabled(context, "str")) {
            menu_store.setVisible(false);
        }
        if (!helper.isFeatureEnabled(context, "vid")) {
            menu_video.setVisible(false);
        }
        menu_settings.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Favorites, notes, highlights, remove ads and home build an intent that is started from
        // the activity at the end; feedback, store and video handle the click themselves and
        // return true.
        int i = item.getItemId(); Intent intent = null;
        if (i == R.id.menu_fav) {tracker.logEvent(context, "Conf menu", "Click", "Favorites"); intent = new Intent(activity, FavoritesActivity.class);} else if (i == R.id.menu_notes) {tracker.logEvent(context, "Conf menu", "Click", "Notes"); intent = new Intent(activity, NotesActivity.class);} else if (i == R.id.menu_high) {tracker.logEvent(context, "Conf menu", "Click", "High"); intent = new Intent(activity, HighlightsActivity.class);} else if (i == R.id.menu_feedback) {tracker.logEvent(context, "Conf menu", "Click", "Feedback");
            // The feedback email goes to an address from resources, with a subject that ends in
            // the package name, and is sent through a chooser.
            final Intent v_email = new Intent(Intent.ACTION_SEND);
            v_email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.cogxiHanna)});
            v_email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.lstillMtrcp) + ": " + context.getPackageName());
            v_email.setType("message/rfc822");
            startActivity(Intent.createChooser(v_email, getResources().getString(R.string.vqsecvConnec)));return true;
        } else if (i == R.id.menu_store) {tracker.logEvent(context, "Conf menu", "Click", "Store");helper.openFeature(context, "str");return true;} else if (i == R.id.menu_video) {tracker.logEvent(context, "Conf menu", "Click", "Video");helper.openFeature(context, "vid");return true;} else if (i == R.id.menu_ads) {tracker.logEvent(context, "Conf menu", "Click", "Remove ads");
            // When either of the two resource strings is empty, remove ads does nothing but still
            // consumes the click.
            if (context.getResources().getString(R.string.lbethgiZvfig).equals("") || context.getResources().getString(R.string.irtxUinbf).equals("")) {
                        return true;}
            intent = new Intent(activity, RemoveAdsActivity.class);
        } else if (i == R.id.menu_home) {tracker.logEvent(context, "Conf menu", "Click", "Home");intent = new Intent(activity, HomeActivity.class);
        } else if (i == android.R.id.home) {activity.onBackPressed(); return super.onOptionsItemSelected(item);}
        // Items with no matching branch fall through to the superclass.
        if (intent != null) {activity.startActivity(intent);return true;}
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onInit(int initStatus) {
        loadLanguages();
        loadVoices();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens again to the preference file that onPause stopped listening to.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // onPause shut the engine down: a new one fills the lists again once it connects.
        if (tts == null) {tts = new TextToSpeech(BibleApplication.getInstance(), this, "com.google.android.tts");}
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops reacting to preference changes while paused and releases the engine; setting tts
        // to null lets onResume build a fresh engine and makes later shutdown calls do nothing.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        shutdownTts(tts);
        tts = null;
    }

    /**
     * Stops speech and releases the engine it is given, doing nothing for null.
     */
    private void shutdownTts(TextToSpeech tts) {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the font dialog when the screen stops, but only if this screen opened it.
        if (textSizeChanged) {FontManager.instance.closeFontDialog();}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions maps the result to onPermissionsGranted or onPermissionsDenied, using
        // the request codes passed when asking.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returned result, whatever its code; on API 23 and later, a missing
        // overlay grant turns the stored value and the switch off and shows a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                prefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.vmahliBasin)), Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A granted permission is only logged; the switch is already on.
        if (requestCode == 35) {
            tracker.logEvent(context, "Permission", "State", "Granted");
        }
        if (requestCode == 25) {
            tracker.logEvent(context, "Permission", "Location", "Granted");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Stores false and unticks the switch so the screen matches the stored value; the toast
        // below shows for every request code.
        if (requestCode == 25) {
            tracker.logEvent(context, "Permission", "Location", "Denied");
            prefs.edit().putBoolean("pref_perm_location", false).apply();
            locationPref.setChecked(false);
        }
        if (requestCode == 35) {
            tracker.logEvent(context, "Permission", "State", "Denied");
            prefs.edit().putBoolean("pref_perm_state", false).apply();
            statePref.setChecked(false);
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.vmahliBasin)), Toast.LENGTH_LONG).show();
    }

}
