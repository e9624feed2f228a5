package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import easy.to.read.bible.with.audio.xrvyfcrkih.OvercomPurpose;

/** Job 11: the permission intro MainActivity opens while permissions are missing. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private OvercomPurpose intro;

    @Before
    public void setUp() throws Exception {
        Jobs.freshInstall();
    }

    private Intent launch() {
        BibleApplication app = Jobs.app();
        Jobs.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return Jobs.nextStarted();
    }

    private ViewPager start() {
        intro = Jobs.open(launch());
        return intro.findViewById(R.id.wmakingProper);
    }

    private void next() {
        intro.findViewById(R.id.button).performClick();
        Jobs.idle();
    }

    /** The link of the slide on screen. */
    private TextView link() {
        for (Fragment slide : intro.getSupportFragmentManager().getFragments()) {
            if (slide.isMenuVisible()) {
                return slide.getView().findViewById(R.id.maristoIdvob);
            }
        }
        return null;
    }

    /** Issue 3: a slide runs, when it comes on screen, the action the slide before it queued. */
    @Test
    public void eachSlideRunsTheActionThePreviousSlideQueued() {
        ViewPager pager = start();
        // welcome, location, phone state, overlay, last
        assertEquals(5, pager.getAdapter().getCount());
        next();
        next();
        ShadowActivity screen = shadowOf(intro);
        assertNull(screen.getLastRequestedPermission());
        next();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                screen.getLastRequestedPermission().requestedPermissions);
        screen.getNextStartedActivityForResult();
        next();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                screen.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void slideLinkAsksAtOnceAndARefusalShowsTheMessage() {
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        ViewPager pager = start();
        // welcome, phone state, last
        assertEquals(3, pager.getAdapter().getCount());
        next();
        link().performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void neverAskThenStartGoesHomeAndTheIntroStaysAway() {
        ViewPager pager = start();
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Jobs.idle();
        link().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.nextStarted();
        next();
        Intent home = Jobs.nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("Ref"));

        // the home screen counts the run; the next start skips the intro though permissions are missing
        Jobs.open(home);
        while (Jobs.nextStarted() != null) { }
        Intent again = launch();
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.hasExtra("Ref"));
    }
}
