/*
 * Sends the phone-state broadcast that the manifest's receiver listens for and checks which screen
 * it starts. A ringing state alone starts nothing. The idle state that follows starts the verse
 * screen in a new task with from=call, and that screen's buttons open the reader and draw another
 * verse. The second test shows that nothing starts on idle without an earlier call, or with the
 * pref_caller switch off.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import easy.to.read.bible.with.audio.activities.VerseImageActivity;

/** The verse after a call: the manifest's phone-state receiver opens the verse screen. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    private static void phone(String state) {
        // The broadcast is delivered through the main looper, so idle() runs the receiver before
        // the caller checks what was started.
        Jobs.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        Jobs.idle();
    }

    @Test
    public void aCallThatEndsOpensARandomVerseWhoseBackgroundDrawsAnother() throws Exception {
        Jobs.freshInstall();
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(Jobs.nextStarted());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        Intent verse = Jobs.nextStarted();
        assertEquals(VerseImageActivity.class.getName(), verse.getComponent().getClassName());
        assertEquals("call", verse.getStringExtra("from"));
        // A start from a receiver has no screen to attach to, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((verse.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        VerseImageActivity screen = Jobs.open(verse);
        TextView reference = screen.findViewById(R.id.tattentiNehemi);
        String first = reference.getText().toString();
        // The pattern is an optional book number 1 to 3, a capitalised name, then chapter 1 or 2
        // and a verse. For example, "2 Kings 1:5" matches.
        assertTrue(first.matches("[1-3]? ?[A-Z][a-z ]+ [12]:\\d+"));
        // The verse opens the reader, which learns the book's chapter count.
        screen.findViewById(R.id.tseconShaking).performClick();
        Intent reader = Jobs.nextStarted();
        // Missing extras default to 0 and 1, so an absent chapter count makes 0 >= 1 false and the
        // check fails.
        assertTrue(reader.getIntExtra("ChapQuant", 0) >= reader.getIntExtra("Chap", 1));
        // A shown verse goes behind the others of the pool, so the next draw is another one.
        screen.findViewById(R.id.rquietFlowi).performClick();
        assertNotEquals(first, reference.getText().toString());
    }

    @Test
    public void nothingOpensWithTheSwitchOffOrWithoutACall() throws Exception {
        Jobs.freshInstall();
        // On a fresh install, idle with no earlier ringing or off-hook state starts nothing.
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(Jobs.nextStarted());

        // pref_caller is read from the default preferences, not from the BiblePreferences file the
        // other tests write.
        PreferenceManager.getDefaultSharedPreferences(Jobs.app()).edit().putBoolean("pref_caller", false).commit();
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(Jobs.nextStarted());
    }
}
