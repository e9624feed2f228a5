package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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

/** Job 11: the permission intro, opened while permissions are missing. */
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
            if (slide.isMenuVisible()) {
                return slide.getView().findViewById(R.id.maristoIdvob);
            }
        }
        return null;
    }

    /** Issue 3: a slide coming on screen runs the action the slide before it queued. */
    @Test
    public void eachSlideRunsTheActionThePreviousSlideQueued() {
        start();
        // welcome, location, phone state, overlay, last
        assertEquals(5, pager.getAdapter().getCount());
        next();
        next();
        ShadowActivity screen = shadowOf(intro);
        assertNull(screen.getLastRequestedPermission());
        next();
        assertEquals("android.permission.READ_PHONE_STATE", screen.getLastRequestedPermission().requestedPermissions[0]);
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
        link().performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void neverAskThenStartGoesHomeAndTheIntroStaysAway() {
        start();
        pager.setCurrentItem(4, false);
        Jobs.idle();
        link().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.nextStarted();
        next();
        Intent home = Jobs.nextStarted();
        assertEquals("IntroActivity", home.getStringExtra("Ref"));

        // home counts the run; the next start skips the intro
        Jobs.open(home);
        assertEquals("Splash", launch().getStringExtra("Ref"));
    }
}
