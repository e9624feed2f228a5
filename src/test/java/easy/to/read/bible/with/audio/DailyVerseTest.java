/*
 * Follows the daily verse from alarm to reader. fireDailyAlarm schedules the verse through
 * AppHelper, fires the next scheduled alarm and lets the receiver run. The notification under id
 * 3010 then holds the verse screen's intent. The first test checks that home's Daily item reopens
 * the same text, that the verse opens the reader with Daily=1 at that verse, and that the reader
 * removes the notification. The second empties the bless table and expects no notification and no
 * stored verse parts.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import easy.to.read.bible.with.audio.activities.ChapterActivity;
import easy.to.read.bible.with.audio.activities.VerseImageActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;

/**
 * The daily verse: the alarm fires the receiver, its notification opens the verse screen, and the
 * verse opens the reader at it.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {

    private final Context app = Jobs.app();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private void fireDailyAlarm() {
        // The arguments are passed as they stand. The alarm is fired at once below, so the time
        // given never delays the test.
        AppHelper.INSTANCE.scheduleVerse(1, "8:0", app, "day", "baptiadonize.CrossScribes", 1, "verTime");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Jobs.idle();
    }

    @Test
    public void alarmPostsTheVerseWhichOpensTheReaderAtIt() throws Exception {
        Jobs.freshInstall();
        fireDailyAlarm();
        Notification notification = notifications.getNotification(3010);
        // getSavedIntent reads the intent the PendingIntent would start, without starting it.
        Intent verse = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VerseImageActivity.class.getName(), verse.getComponent().getClassName());
        assertEquals("daily", verse.getStringExtra("from"));
        // The verse is kept: the home menu's Daily opens the same one.
        HomeActivity home = Jobs.open(new Intent(app, HomeActivity.class));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_daily));
        // Equal text shows the verse was stored and reused, not drawn again.
        assertEquals(verse.getStringExtra("v_text"), Jobs.nextStarted().getStringExtra("v_text"));

        Jobs.open(verse).findViewById(R.id.tseconShaking).performClick();
        Intent reader = Jobs.nextStarted();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Daily", 0));
        ChapterActivity chapter = Jobs.open(reader);
        ListView list = chapter.findViewById(android.R.id.list);
        // The chapter loads in the background.
        for (int wait = 0; wait < 100 && list.getCount() == 0; wait++) {
            Thread.sleep(20);
            Jobs.idle();
        }
        // Ver counts from 1 and list positions from 0, so verse 5 is item 4.
        Cursor row = (Cursor) list.getItemAtPosition(reader.getIntExtra("Ver", 0) - 1);
        assertEquals(verse.getStringExtra("v_text"), row.getString(row.getColumnIndexOrThrow("texto")));
        // The reader's title joins the book name and chapter number with a space, for example
        // "Genesis 1".
        assertEquals(verse.getStringExtra("b_name") + " " + verse.getIntExtra("c_number", 0),
                ((TextView) chapter.findViewById(R.id.wiksdjAddit)).getText().toString());
        // Opening the daily verse in the reader takes the notification away.
        assertNull(notifications.getNotification(3010));
    }

    @Test
    public void noVerseToTakePostsNothing() throws Exception {
        Jobs.freshInstall();
        // This is the path Jobs.forgetInstall deletes, so the change lands in the copy
        // freshInstall just made.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                "data/data/easy.to.read.bible.with.audio/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM bless");
        db.close();
        fireDailyAlarm();
        assertNull(notifications.getNotification(3010));
        // No verse parts are stored either.
        assertEquals(0, AppHelper.INSTANCE.getDailyVerseParts(app).size());
    }
}
