/*
 * Boots the app as the launcher would and records where it ends. start() builds the manifest's
 * launcher activity, waits for the background database copy, and then keeps opening whatever
 * activity the current one started, up to five hops. The test checks that bible.db was written and
 * that the intro screen was reached. It then prints the visible text, collected depth-first from
 * the window, and draws the decor view into a PNG at the screen size configured on the class.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import easy.to.read.bible.with.audio.xrvyfcrkih.OvercomPurpose;

/**
 * The start, as the host does it: the launcher activity from the manifest, then every screen it
 * opens, until one stays. Prints the visible text of that screen and writes a PNG of it
 * (-Dstart.png=/abs/path.png, default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest {

    /** Launches the app and follows the started screens; returns the one it reaches. */
    static Activity start() throws InterruptedException {
        BibleApplication app = (BibleApplication) RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // The loop stops when a screen starts nothing (intent is null) or after five screens, so a
        // chain of redirects cannot run forever.
        for (int i = 0; intent != null && i < 5; i++) {
            activity = (Activity) Robolectric.buildActivity(classOf(intent), intent).setup().get();
            // the first run copies bible.db in the background
            for (int wait = 0; wait < 100 && !AppState.databaseReady; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // A last idle lets the screen start its next activity before the started intent is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent must name a component; an unknown class becomes an AssertionError that
            // fails the test.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void collectText(View view, StringBuilder out) {
        // A view that is not VISIBLE also hides its whole subtree, so its children are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void firstRunCopiesTheBibleAndOpensTheIntro() throws Exception {
        Jobs.forgetInstall();
        Activity screen = start();
        assertTrue(new File("data/data/easy.to.read.bible.with.audio/databases/bible.db").length() > 0);
        assertEquals(OvercomPurpose.class, screen.getClass());

        StringBuilder text = new StringBuilder();
        View root = screen.getWindow().getDecorView();
        collectText(root, text);
        System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + text);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The start.png system property picks the output file; without it, the file is
        // ../start.png relative to the working directory.
        File png = new File(System.getProperty("start.png", "../start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getCanonicalPath());
    }
}
