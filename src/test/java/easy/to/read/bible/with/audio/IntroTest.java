/*
 * Tests the permission intro that MainActivity starts on a fresh install. start opens it, next
 * taps the bottom button, link finds the action link of the slide on screen, and answer returns a
 * permission result the way the system dialog does. Each slide queues a request that runs when the
 * following slide comes on, while a slide's link asks at once. A refusal shows a toast, and
 * leaving from the last slide opens home with Ref IntroActivity, after which later starts skip the
 * intro.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import easy.to.read.bible.with.audio.xrvyfcrkih.OvercomPurpose;

/** The permission intro, opened while permissions are missing. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private OvercomPurpose intro;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        Jobs.freshInstall();
    }

    private static Intent launch() {
        Jobs.open(new Intent(Jobs.app(), MainActivity.class));
        return Jobs.nextStarted();
    }

    private void start() {
        intro = Jobs.open(launch());
        pager = intro.findViewById(R.id.wmakingProper);
    }

    private void next() {
        intro.findViewById(R.id.button).performClick();
        Jobs.idle();
    }

    /** The action link of the slide on screen. */
    private View link() {
        for (Fragment slide : intro.getSupportFragmentManager().getFragments()) {
            // ViewPager marks only the current page's fragment as menu-visible, so the first match
            // is the slide on screen.
            if (slide.isMenuVisible()) {
                return slide.getView().findViewById(R.id.maristoIdvob);
            }
        }
        return null;
    }

    /** Answers the permission dialog on screen, as the system does. */
    private void answer(int result) {
        ShadowActivity screen = shadowOf(intro);
        // The result carries the requested names and one code per name. Code 0 grants the
        // permission and -1 refuses it.
        String[] perms = screen.getLastRequestedPermission().requestedPermissions;
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
    }

    /** A slide coming on screen runs the action the slide before it queued. */
    @Test
    public void eachSlideRunsTheActionThePreviousSlideQueued() {
        start();
        // welcome, location, phone state, overlay, last
        assertEquals(5, pager.getAdapter().getCount());
        // Two taps pass the welcome and location slides. Arriving on the phone-state slide runs
        // the location request that the location slide queued.
        next();
        next();
        ShadowActivity screen = shadowOf(intro);
        assertEquals("android.permission.ACCESS_COARSE_LOCATION", screen.getLastRequestedPermission().requestedPermissions[0]);
        // Only the low 16 bits are compared, because the framework may add a request index in the
        // upper bits of the app's code 25.
        assertEquals(25, screen.getLastRequestedPermission().requestCode & 0xffff);
        answer(0);
        next();
        assertEquals("android.permission.READ_PHONE_STATE", screen.getLastRequestedPermission().requestedPermissions[0]);
        // Takes the pending permission intent off the queue so the next read returns the overlay
        // settings intent.
        screen.getNextStartedActivityForResult();
        next();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                screen.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void slideLinkAsksAtOnceAndARefusalShowsTheMessage() {
        start();
        next();
        next();
        answer(0);
        // Here the link asks for phone state straight away, without waiting for the next slide.
        link().performClick();
        assertEquals("android.permission.READ_PHONE_STATE", shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        answer(-1);
        // The answer of -1 is a refusal, which shows the toast.
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void neverAskThenStartGoesHomeAndTheIntroStaysAway() {
        start();
        // Jumps to slide 4, the last one, without animation.
        pager.setCurrentItem(4, false);
        Jobs.idle();
        link().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts a screen; taking it off the queue leaves home as the next
        // started intent.
        Jobs.nextStarted();
        next();
        Intent home = Jobs.nextStarted();
        assertEquals("IntroActivity", home.getStringExtra("Ref"));

        // home counts the run; the next start skips the intro
        Jobs.open(home);
        assertEquals("Splash", launch().getStringExtra("Ref"));
    }
}
