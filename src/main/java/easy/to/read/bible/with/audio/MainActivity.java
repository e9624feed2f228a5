/*
 * Runs once per launch and has no layout. It starts the database load, measures each permission
 * and device check, sends the user to OvercomPurpose or HomeActivity, and finishes. The intro
 * receives every measured flag as an extra, so it can use them without checking again.
 */
package easy.to.read.bible.with.audio;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import easy.to.read.bible.with.audio.xrvyfcrkih.OvercomPurpose;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The start, also opened by the home buttons and the toolbar's "Bible" button. It loads the
 * database and opens the permission intro on the first run, or while a
 * permission the intro asks for is missing and the user has not chosen "never". Otherwise it opens
 * the home screen with Ref "Splash". It shows nothing itself and finishes.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The copy from assets, when needed, runs in the background.
		bibleDatabase.loadDatabase();

		boolean permLocation = EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION);
		boolean permState = EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
		// Below Android M drawing over other apps needs no permission.
		boolean permOverlay = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
		// The two auto-start flags come from the app store and count as granted only when stored
		// as 1.
		boolean permChinese = appPrefs.getInt("chinesePermission", 0) == 1;
		boolean permXiaomi = appPrefs.getInt("xiaomiPermission", 0) == 1;
		boolean isXiaomi = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
		// A device counts as Chinese when one of the vendor auto-start screens exists on it.
		boolean isChinese = false;
		for (Intent intent : appHelper.autoStartIntents) {
			if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				isChinese = true;
				break;
			}
		}
		// The same defaults and conditions as the intro's pages.
		int findStatus = appPrefs.getInt("find", Integer.parseInt(getString(R.string.kgoatsEarths)));
		int stateValue = appPrefs.getInt("state", Integer.parseInt(getString(R.string.cvalleyManserv)));
		// A missing location with find 1 is enough to make missing true; with find 0 a missing
		// location does not count.
		boolean missing = (!permLocation && findStatus == 1)
				|| (!permState && stateValue == 1)
				|| (!permOverlay && stateValue == 1)
				|| (isChinese && !permChinese)
				|| (isXiaomi && !permXiaomi);

		Intent intent;
		// numRun 0 means the first run. neverPermissions set to true keeps a returning user out of
		// the intro even while permissions are missing.
		if (appPrefs.getInt("numRun", 0) == 0
				|| (missing && !appPrefs.getBoolean("neverPermissions", false))) {
			intent = new Intent(this, OvercomPurpose.class);
			intent.putExtra("Perm_Location", permLocation);
			intent.putExtra("Perm_State", permState);
			intent.putExtra("Perm_Overlay", permOverlay);
			intent.putExtra("Perm_Chinese", permChinese);
			intent.putExtra("Perm_Xiaomi", permXiaomi);
			intent.putExtra("Is_Chinese", isChinese);
			intent.putExtra("Is_Xiaomi", isXiaomi);
		} else {
			intent = new Intent(this, HomeActivity.class);
			intent.putExtra("Ref", "Splash");
		}
		startActivity(intent);
		// finish takes this screen off the back stack, so Back from the next screen does not come
		// here.
		finish();
	}
}
