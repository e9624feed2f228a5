/*
 * Static fields that screens, the ad code and AppHelper read and write directly, so every value
 * resets when the process is created again. getSelectedOption returns textKey.
 */
package easy.to.read.bible.with.audio;

import android.location.Location;

/**
 * State shared by the screens for as long as the process lives.
 */
public class AppState {

	/**
	 * The text mode (preference "hwingsWayside", "DEFAULT" when none is stored). Every screen that
	 * reads the preference writes it here, and convertText takes it.
	 */
	public static String textKey = "DEFAULT";
	public static int counter;
	public static int selectedIndex;
	/**
	 * Set by AppHelper.initAdsSdk once the ad libraries may be used.
	 */
	public static boolean admobEnabled;
	/**
	 * Set together with admobEnabled by AppHelper.initAdsSdk.
	 */
	public static boolean facebookEnabled;
	/**
	 * Added to ad requests when it is known; null means no location.
	 */
	public static Location location;
	/**
	 * Configuration.orientation of the last reader screen; 0 means not recorded yet.
	 */
	public static int orientation;
	/**
	 * AppHelper.promptRate asks for a review when this is a multiple of 10, and 0 counts as one.
	 */
	public static int chapterViews;
	public static int backPressCount;
	/**
	 * Written by AppHelper.setForegroundState.
	 */
	public static boolean inForeground;
	public static int blessingRetryCount;
	public static boolean databaseReady;

	public static String getSelectedOption() {
		return textKey;
	}
}
