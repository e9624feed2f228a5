/*
 * onCreate stores the running instance in a static field, so getInstance returns null until the
 * platform creates the application. The public static fields are process-wide flags and counters
 * that the ad managers and helpers write. The pending action is the only state kept on the
 * instance.
 */
package easy.to.read.bible.with.audio;

import android.app.Application;
import android.location.Location;

/**
 * The application. It is reachable from anywhere through getInstance() and holds the values that
 * the screens, the ad managers and the intro slides share.
 */
public class BibleApplication extends Application {

	private static BibleApplication instance;

	/**
	 * Set when the AdMob interstitial has loaded, and cleared on a failed load, a dismissal or a
	 * failed show.
	 */
	public static boolean admobInterstitialLoaded;
	public static int admobRetryCount;
	public static boolean facebookInterstitialLoaded;
	public static int facebookRetryCount;
	/**
	 * Added to ad requests when it is known; null means no location.
	 */
	public static Location lastLocation;
	/**
	 * The app-wide text mode (preference "hwingsWayside"), published by
	 * AppHelper.applySelectedOption.
	 */
	public static String textMode = "DEFAULT";

	/**
	 * A title string id that one intro slide queues for the next; 0 means none.
	 */
	private int pendingAction = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BibleApplication getInstance() {
		return instance;
	}

	public int getPendingAction() {
		return pendingAction;
	}

	/**
	 * Passing 0 clears the queued title.
	 */
	public void setPendingAction(int pendingAction) {
		this.pendingAction = pendingAction;
	}
}
