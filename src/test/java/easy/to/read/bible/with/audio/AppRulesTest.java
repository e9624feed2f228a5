package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;

import app.database.BibleDatabase;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;

/**
 * The rules the start and the daily verse rest on: day/week/never scheduling, the daily verse
 * parts, and the highlight colour names stored as mark ids.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    private final Context app = Jobs.app();
    private final AppHelper helper = AppHelper.INSTANCE;

    @Test
    public void dayWeekAndNeverScheduleTheDailyVerse() throws Exception {
        Jobs.freshInstall();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        helper.scheduleVerse(1, "7:30", app, "week", "baptiadonize.CrossScribes", 1, "verTime");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertEquals("7:30", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));

        // The same request code replaces the alarm; "never" cancels it.
        helper.scheduleVerse(1, "7:30", app, "day", "baptiadonize.CrossScribes", 1, "verTime");
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);
        helper.scheduleVerse(1, "7:30", app, "never", "baptiadonize.CrossScribes", 1, "verTime");
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void dailyVersePartsAreKeptInTheirEightPlaces() throws Exception {
        BibleDatabase database = Jobs.freshInstall();
        ArrayList<String> parts = helper.getDailyVerseParts(app);
        assertEquals(8, parts.size());
        int book = Integer.parseInt(parts.get(2));
        database.openDatabase();
        assertEquals(String.valueOf(database.getChapterCount(book)), parts.get(0));
        assertEquals(database.getBookNameById(book), parts.get(3));
        // Asked again, the kept verse comes back.
        assertEquals(parts, helper.getDailyVerseParts(app));
        database.closeDatabase();
    }

    @Test
    public void aColourNameIsStoredAsItsMarkId() throws Exception {
        BibleDatabase database = Jobs.freshInstall();
        database.openDatabase();
        String[] names = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue", "SoftMarineblue",
                "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
        for (String name : names) {
            assertTrue(database.toggleMark("7", helper.getColorIdByName(name)));
            Cursor marked = database.getMarkedVerses();
            String mark = marked.getString(marked.getColumnIndexOrThrow("mark"));
            marked.close();
            assertEquals(name, helper.getColorName(Integer.parseInt(mark)));
            database.toggleMark("7", 0);
        }
        assertEquals(0, helper.getColorIdByName("0"));
        assertEquals(ContextCompat.getColor(app, R.color.SoftPink), helper.getColorByName(app, "SoftPink"));
        database.closeDatabase();
    }
}
