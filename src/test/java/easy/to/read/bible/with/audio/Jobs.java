package easy.to.read.bible.with.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import app.database.BibleDatabase;

/**
 * Test helper. Static fields outlive the Application of each test, so freshInstall forgets the
 * database singleton of an earlier test and installs bible.db the way the app's start does.
 */
public final class Jobs {

    /**
     * Not meant to be created; all members are static.
     */
    private Jobs() {
    }

    public static BibleApplication app() {
        return (BibleApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new device: no database file, and no database singleton left by an earlier test. */
    public static void forgetInstall() throws Exception {
        // The field is private, so it is read and cleared by reflection. getInstance then builds a
        // new object for the current Application.
        Field field = BibleDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        BibleDatabase old = (BibleDatabase) field.get(null);
        if (old != null) {
            // Closing the old object releases its handle on the files about to be deleted.
            old.close();
        }
        field.set(null, null);
        // The WAL, shared-memory and journal files are deleted as well, so SQLite finds no old log
        // to replay onto the new copy.
        for (String suffix : new String[] {"", "-wal", "-shm", "-journal"}) {
            new File("data/data/easy.to.read.bible.with.audio/databases/bible.db" + suffix).delete();
        }
        // Resetting the flag means freshInstall's wait ends only once the new load sets it again.
        AppState.databaseReady = false;
    }

    /** A new device with bible.db copied from the assets by loadDatabase, as the start does. */
    public static BibleDatabase freshInstall() throws Exception {
        forgetInstall();
        BibleDatabase database = BibleDatabase.getInstance(app());
        database.loadDatabase();
        // Polls up to 200 times with 25 ms sleeps, about five seconds, while the load runs
        // elsewhere and sets the flag. Idling lets the main-thread steps of the load run. On
        // timeout it goes on without the flag set.
        for (int wait = 0; wait < 200 && !AppState.databaseReady; wait++) {
            idle();
            Thread.sleep(25);
        }
        idle();
        return database;
    }

    /** Creates, starts and resumes the screen the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, post-create, resume and visible. The idle that follows
            // runs what those steps posted.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // A class name that does not load fails the test instead of returning null.
            throw new AssertionError(e);
        }
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        // Each call removes the intent it returns, so a second call gives the next one or null.
        return shadowOf(app()).getNextStartedActivity();
    }
}
