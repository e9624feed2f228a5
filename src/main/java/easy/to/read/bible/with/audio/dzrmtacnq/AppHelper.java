/*
 * A single enum instance gathers helpers that most screens reach through BaseActivity's helper
 * fields. Apart from two fixed tables and a Random it holds no state; everything else is kept in
 * preferences. Most flags live in the store named BiblePreferences and are written with apply, so
 * reads in the same process see a change at once while the disk write happens in the background.
 * The toolbar switch and the verse time live in the default preferences, so every caller must use
 * the right store for each key. The daily verse parts are cached as a JSON array and rebuilt from
 * the database when the cache is short.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;

import app.database.BibleDatabase;
import billing.BillingClient;
import easy.to.read.bible.with.audio.AppState;
import easy.to.read.bible.with.audio.BibleApplication;
import easy.to.read.bible.with.audio.HomeActivity;
import easy.to.read.bible.with.audio.MainActivity;
import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.activities.ChapterActivity;
import easy.to.read.bible.with.audio.activities.WebPageActivity;
import pub.devrel.easypermissions.PermissionRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers shared by the screens and services: the app store, window and font scaling, highlight
 * colours, the daily verse and its alarm, rating, ads, billing, sharing, navigation, the toolbar
 * and permissions.
 */
public enum AppHelper {
    INSTANCE;

    /**
     * Vendor auto-start screens. The helper has no Context, so each names its component directly.
     */
    public final List<Intent> autoStartIntents = Arrays.asList(
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity")));

    /**
     * The highlight colour names; the index is the id stored in the verse's mark column, and 0
     * ("0") means no highlight. The colours are the resources of the same names.
     */
    private final String[] colorNames = new String[]{"0", "SoftGray", "SoftBlue", "SoftPink",
            "SoftSkyblue", "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen",
            "SoftBrown"};

    /**
     * The verse image backgrounds: each id is an index here, drawn as a gradient to black so the
     * white verse text stays readable.
     */
    private final int[] backgroundColors = new int[]{0xFF1B3A4B, 0xFF3E2723, 0xFF1A237E,
            0xFF004D40, 0xFF4A148C, 0xFF263238, 0xFF33691E, 0xFF880E4F};

    /**
     * One generator serves every background pick; java.util.Random may be shared across threads.
     */
    private final Random random = new Random();

    // ----- Preferences and stored flags -----

    /**
     * The app store. The pref_* settings and "verTime" live in the default preferences instead.
     */
    @SuppressWarnings("deprecation")
    public SharedPreferences getPreferences(Context context) {
        // The platform returns the same store object for the same name within the process, so
        // nothing needs caching here.
        return context.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
    }

    /**
     * The chapter last read in the book, or null.
     */
    public String getLastChapter(Context context, String bookName) {
        // The key is "last" plus the book name, the same form ChapterDialogManager writes.
        return getPreferences(context).getString("last" + bookName, null);
    }

    /**
     * A new home screen sets the running flag and the exit dialogs clear it; shouldClose reads it.
     */
    public void setRunning(Context context, boolean running) {
        // apply updates memory at once, so shouldClose in the same process sees the new value
        // right away.
        getPreferences(context).edit().putBoolean("running", running).apply();
    }

    /**
     * True once the user has left through an exit dialog and no home screen was created since.
     */
    public boolean shouldClose(Activity activity) {
        // The default is true, so a fresh install with no flag written never counts as closed.
        return !getPreferences(activity).getBoolean("running", true);
    }

    public void setForegroundState(boolean inForeground, Context context) {
        // Only AppState changes and nothing is stored, so the value resets with the process.
        AppState.inForeground = inForeground;
    }

    public void setFromCall(Context context, boolean fromCall) {
        getPreferences(context).edit().putBoolean("fromCall", fromCall).apply();
    }

    /**
     * True while a call marked by CallReceiver has not been closed on the verse screen.
     */
    public boolean isFromCall(Context context) {
        return getPreferences(context).getBoolean("fromCall", false);
    }

    /**
     * Set by LockActivity once the user has unlocked.
     */
    public boolean isUnlocked(Context context) {
        return getPreferences(context).getBoolean("unlocked", false);
    }

    public boolean isLockEnabled(Context context) {
        // Off unless stored, so the lock starts disabled.
        return getPreferences(context).getBoolean("lockEnabled", false);
    }

    public boolean isAnalyticsEnabled(Context context) {
        // Analytics are on until the user stores false.
        return getPreferences(context).getBoolean("analytics", true);
    }

    /**
     * A non-empty request makes the next interstitial be skipped; "" consumes it.
     */
    public boolean hasAdSkipRequest(Context context) {
        // A missing key reads as "", so only a stored non-empty string counts; saveShareImage
        // stores the image key here.
        return !getPreferences(context).getString("adSkip", "").isEmpty();
    }

    public void setAdSkipRequest(Context context, String request) {
        getPreferences(context).edit().putString("adSkip", request).apply();
    }

    // ----- Window, fonts and views -----

    public void applyWindowStyle(Context context, Window window) {
        // Window.setStatusBarColor needs API 21 or later.
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.bcdtParcels));
    }

    public void applyFontScale(Context context, Configuration configuration, float scale) {
        // Setting fontScale and scaledDensity together makes sp sizes follow the scale: density 2
        // with scale 1.3 gives 2.6 px per sp.
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        metrics.scaledDensity = scale * metrics.density;
        // updateConfiguration changes this context's Resources in place, so views inflated after
        // it use the new size.
        context.getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Fades the view in.
     */
    public void animateView(View view, int durationMs) {
        // Alpha runs from 0 to 1 over durationMs; only the drawing changes, not the view's own
        // alpha property.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(durationMs);
        view.startAnimation(fadeIn);
    }

    /**
     * Shows the text in a snackbar over the anchor; length is "SHORT" or "LONG". Every kind shows
     * the same way.
     */
    public void showMessage(Context context, View anchor, String text, String length, int kind) {
        // Any length other than "LONG", null included, gives a short snackbar.
        Snackbar.make(anchor, text, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /**
     * True the first time only.
     */
    public boolean shouldShowHint(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // The flag is written before returning, so a second call in the same process already gets
        // false.
        boolean show = !prefs.getBoolean("hintShown", false);
        prefs.edit().putBoolean("hintShown", true).apply();
        return show;
    }

    public int dpToPx(Context context, float dp) {
        // The result is rounded to the nearest pixel: 10 dp at density 2.75 gives 27.5, which
        // rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        // The integer px is divided by the float density and then rounded: 100 px at density 3
        // gives 33.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public int getStatusBarHeight(Context context) {
        // The dimen is looked up by name in the platform package. getIdentifier returns 0 when it
        // is absent, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Long texts get a smaller size so they fit the image.
     */
    public float adjustTextSize(int baseSp, String text) {
        // Above 250 characters the size drops to 75%, above 150 to 85%: 16 sp with 200 characters
        // gives 13.6.
        if (text.length() > 250) {
            return baseSp * 0.75f;
        } else if (text.length() > 150) {
            return baseSp * 0.85f;
        }
        return baseSp;
    }

    /**
     * The row shown at a list position; a row scrolled out of sight is built by the adapter.
     */
    public View getListItemView(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        // A position outside the visible range has no child, so the adapter builds a new row that
        // is not attached to the list.
        if (position < first || position >= first + listView.getChildCount()) {
            return listView.getAdapter().getView(position, null, listView);
        }
        // Children are counted from the first visible row: position 12 with first 10 is child 2.
        return listView.getChildAt(position - first);
    }

    /**
     * Keeps the rebuilt list at least this many pixels high.
     */
    public void adjustListHeight(ListView listView, int minHeight) {
        // This sets a minimum only, so a taller list keeps its own height.
        listView.setMinimumHeight(minHeight);
    }

    /**
     * Fades the view's background from one colour to the other. The flag does not change it.
     */
    public void animateHighlight(Context context, final View view, int fromColor, int toColor, int durationMs, int flag) {
        // ArgbEvaluator blends each channel, alpha included, between the two colours.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets a plain colour background, which replaces any drawable the view
                // had.
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public Bitmap captureView(View view) {
        // The view must be laid out, because a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // ----- Highlight colours -----

    public int getColorIdByName(String colorName) {
        // An unknown name gives -1; "0" gives 0, no highlight.
        return Arrays.asList(colorNames).indexOf(colorName);
    }

    public String getColorName(int markId) {
        // markId must be between 0 and 10, or the array index throws.
        return colorNames[markId];
    }

    public int getColorByName(Context context, String colorName) {
        // The name is looked up as a colour resource at run time. An unknown name gives id 0, and
        // getColor then throws Resources.NotFoundException.
        int id = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        return ContextCompat.getColor(context, id);
    }

    // ----- Text -----

    /**
     * "DEFAULT" is the only text mode, and it shows the text as it is.
     */
    public String convertText(String text, String mode) {
        return text;
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" date as a short local date; text in another form comes back as it is.
     */
    public String formatDate(String date) {
        try {
            // parse(String) reads from the start and ignores any text after a match, and leniency
            // is on by default.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date);
            // The output follows the device locale's medium date style and drops the time.
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * The quoted verse and its reference. Every target ("FB", "WA", "Other") gets the same text.
     */
    public String buildShareText(Context context, String target, String bookName, String chapter, String verse, String text) {
        // Text "Be still", book "Psalms", chapter "46" and verse "10" give the quoted text, a
        // newline, and then "Psalms 46:10".
        return "\"" + text + "\"\n" + bookName + " " + chapter + ":" + verse;
    }

    /**
     * The country name for a two-letter code ("DE" gives "Germany"); other tokens come back as
     * they are.
     */
    public String getLanguageName(String code) {
        // Only the length is checked, so any two-character token is treated as a country code.
        if (code.length() == 2) {
            return new Locale("", code).getDisplayCountry();
        }
        return code;
    }

    // ----- Daily verse -----

    /**
     * The daily verse: 0 chapter count, 1 text, 2 book id, 3 book name, 4 verse, 5 chapter, 6
     * unused ("0"), 7 background id. It is the verse DailyVerseReceiver last took; before the first
     * alarm one is taken here. An empty list means no verse could be taken.
     */
    public ArrayList<String> getDailyVerseParts(Context context) {
        ArrayList<String> parts = new ArrayList<>();
        try {
            // A missing key reads as "[]" and gives no parts; a value that is not valid JSON is
            // dropped in the same way.
            JSONArray stored = new JSONArray(getPreferences(context).getString("dailyVerse", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                // Every element is read as a string, numbers included.
                parts.add(stored.getString(i));
            }
        } catch (JSONException e) {
            parts.clear();
        }
        // A cache with all eight parts, indexes 0 to 7, is used as it is; anything shorter is
        // rebuilt.
        if (parts.size() > 7) {
            return parts;
        }
        // Clearing first keeps a short cache from mixing with the new parts.
        parts.clear();
        BibleDatabase database = BibleDatabase.getInstance(context.getApplicationContext());
        database.openDatabase();
        // numero, libro, capitulo, book name, text
        ArrayList<String> verse = database.getRandomBlessing();
        // With fewer than five fields nothing is stored, and the empty list tells the caller that
        // no verse was found.
        if (verse.size() > 4) {
            // verse.get(1) is the book id, parsed to look up the chapter count stored at index 0.
            parts.add(String.valueOf(database.getChapterCount(Integer.parseInt(verse.get(1)))));
            parts.add(verse.get(4));
            parts.add(verse.get(1));
            parts.add(verse.get(3));
            parts.add(verse.get(0));
            parts.add(verse.get(2));
            parts.add("0");
            parts.add(String.valueOf(getRandomBackgroundId(context)));
            // Only a complete rebuild is cached, so later calls reuse the same verse until
            // DailyVerseReceiver replaces it.
            getPreferences(context).edit().putString("dailyVerse", new JSONArray(parts).toString()).apply();
        }
        database.closeDatabase();
        return parts;
    }

    /**
     * "H:M", the daily verse time until the user picks one.
     */
    public String getDefaultVerseTime() {
        // Hours and minutes are written without padding, in the form scheduleVerse splits.
        return "8:0";
    }

    /**
     * Stores the time under prefKey in the default preferences and sets the daily verse alarm,
     * every day ("day") or every week ("week") from the next "H:M", or cancels it ("never"). The
     * alarm broadcasts the action to DailyVerseReceiver; requestCode tells alarms apart.
     */
    public void scheduleVerse(int requestCode, String time, Context context, String repeat, String action, int flag, String prefKey) {
        // The time is stored even for "never", so the setting keeps the chosen time.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefKey, time).apply();
        Intent intent = new Intent(context, DailyVerseReceiver.class).setAction(action);
        // The same requestCode and action give the same PendingIntent, so a later call replaces
        // the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeat.equals("never")) {
            // Cancelling matches on the same requestCode and action as the alarm it cancels.
            alarmManager.cancel(pendingIntent);
            return;
        }
        // "7:30" sets 07:30:00 today; at 08:00 that time has passed, so the first alarm comes
        // tomorrow at 07:30. Text without ":" makes hm[1] throw.
        String[] hm = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        // Seconds and milliseconds are zeroed so the alarm fires on the minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already gone today starts tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Any repeat other than "week" or "never" repeats daily.
        long interval = repeat.equals("week") ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        // RTC_WAKEUP goes by wall-clock time and wakes the device; the system may deliver
        // repeating alarms inexactly.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);
    }

    // ----- Rating and shortcut -----

    public boolean canAskReview(Context context) {
        // Connectivity alone decides whether a review prompt may appear.
        return isNetworkAvailable(context);
    }

    public Dialog showReviewDialog(Context context, Activity activity) {
        // Goes through showRateDialog with source "play", so the answer is recorded under
        // rateMeNow, the key promptRate checks.
        return showRateDialog(activity, "play");
    }

    /**
     * Asks for a rating. "Rate" opens the store page and records the answer under the source's key
     * (rateMeTool for "tool", rateMeCall for "dial", rateMeNow otherwise), which stops the prompts
     * that key gates; "Later" only closes.
     */
    public Dialog showRateDialog(final Context context, String source) {
        final String key = source.equals("tool") ? "rateMeTool" : source.equals("dial") ? "rateMeCall" : "rateMeNow";
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.core_rate_title)
                .setMessage(R.string.core_rate_message)
                .setPositiveButton(R.string.core_rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The key is written before the store is opened, so the answer stays
                        // recorded even if opening the store fails.
                        getPreferences(context).edit().putInt(key, 1).apply();
                        openRateApp(context);
                    }
                })
                .setNegativeButton(R.string.core_rate_later, null)
                .create();
        // The dialog is shown here and also returned, so the caller can dismiss it later.
        dialog.show();
        return dialog;
    }

    public void openRateApp(Context context) {
        // The store page address is built from this app's own package name.
        openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    /**
     * Asks for a review on every tenth chapter opened, until the user has rated.
     */
    public void promptRate(Context context, Activity activity) {
        // chapterViews 0 also passes the modulo test, so a prompt can come before any chapter is
        // counted.
        if (getPreferences(context).getInt("rateMeNow", 0) == 0 && AppState.chapterViews % 10 == 0) {
            showReviewDialog(context, activity);
        }
    }

    /**
     * The shortcut version the app installs; "ShorcutInstalled" holds the one installed.
     */
    public int getShortcutState(Context context) {
        return 1;
    }

    public boolean canCreateShortcut(Context context) {
        // The launcher decides; false means no pin request can be made.
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public void createShortcut(Context context) {
        Intent intent = new Intent(context, MainActivity.class).setAction(Intent.ACTION_MAIN);
        // The fixed id "bible" means a repeated request refers to the same shortcut.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(intent)
                .build();
        // The request only asks the launcher; the version is stored right after, whether or not
        // the user accepts.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutState(context)).apply();
    }

    // ----- Ads and billing -----

    /**
     * Ads are allowed until the app is purchased.
     */
    public boolean canShowAds(Context context) {
        // A missing flag reads as false, so ads show until initBilling or RemoveAdsActivity stores
        // true.
        return !getPreferences(context).getBoolean("isPurchased", false);
    }

    /**
     * The ad chain starts with the AdMob native ad (2).
     */
    public int getAdLayoutType(Context context) {
        return 2;
    }

    /**
     * 1: AdMob ads are native ads.
     */
    public int getNativeAdMode(Context context) {
        return 1;
    }

    /**
     * Shows the ad's headline, body and call to action in the native ad view, one under the other,
     * and hands the ad to the view. The layouts hold only the empty view, so the text views are
     * made here.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean large) {
        // The new views take the ad view's context, so they use its theme.
        Context context = adView.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView headline = new TextView(context);
        headline.setText(nativeAd.getHeadline());
        TextView body = new TextView(context);
        body.setText(nativeAd.getBody());
        Button callToAction = new Button(context);
        callToAction.setText(nativeAd.getCallToAction());
        content.addView(headline);
        content.addView(body);
        content.addView(callToAction);
        // Each call adds another column to the view, so it expects a NativeAdView that has not
        // been filled before.
        adView.addView(content);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        // setNativeAd comes after the asset views are set, so it registers them with the ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * A banner as wide as the screen, with automatic height.
     */
    public AdSize getAdSize(Context context, Activity activity) {
        // The width in dp comes from the screen's pixel width, and -2 is AdSize.AUTO_HEIGHT: 1080
        // px at density 2.625 gives 411 dp.
        return new AdSize(pxToDp(context, activity.getResources().getDisplayMetrics().widthPixels), -2);
    }

    /**
     * Allows both ad libraries and loads the interstitial of each that has none loaded.
     */
    public void initAdsSdk(Context context) {
        // The enable flags are set before any load starts, so code reading AppState sees them
        // before a load finishes.
        AppState.admobEnabled = true;
        AppState.facebookEnabled = true;
        // A load is skipped while its flag says an ad is waiting, so repeated calls do not replace
        // a ready ad.
        if (!BibleApplication.admobInterstitialLoaded) {
            AdmobInterstitialManager.INSTANCE.loadInterstitial(context, context.getString(R.string.core_interstitial_unit));
        }
        if (!BibleApplication.facebookInterstitialLoaded) {
            FacebookInterstitialManager.INSTANCE.loadAd(context);
        }
    }

    /**
     * Stores in "isPurchased" whether the billing library reports either remove-ads product bought.
     */
    public void initBilling(Context context) {
        BillingClient billing = BillingClient.getInstance(context);
        // Either product counts; if both are missing, false is written and the ads come back.
        boolean purchased = billing.isPurchased(context.getString(R.string.lbethgiZvfig))
                || billing.isPurchased(context.getString(R.string.irtxUinbf));
        getPreferences(context).edit().putBoolean("isPurchased", purchased).apply();
    }

    /**
     * Saves the image to the device's pictures and returns its content Uri, or null. With skipAds
     * the next interstitial is skipped, so coming back from the share shows none.
     */
    @SuppressWarnings("deprecation")
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean skipAds, String reference, String verseText, String imageKey, String folder, boolean overwrite) {
        if (skipAds) {
            // The image key becomes the request, so it must be non-empty to count.
            setAdSkipRequest(context, imageKey);
        }
        // insertImage returns the new image's content URI as a string, or null when saving fails.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, imageKey, reference + " " + verseText);
        return url == null ? null : Uri.parse(url);
    }

    // ----- Navigation, network and packages -----

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int dailyFlag) {
        // No NEW_TASK flag is added, so the context should be an Activity.
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", dailyFlag);
        context.startActivity(intent);
    }

    /**
     * Opens the link in another app.
     */
    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets callers without an activity open the link; with no handler for it,
        // startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the home screen as a new task, with the name as its "Ref".
     */
    public void openActivity(Context context, String name) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("Ref", name);
        // CLEAR_TASK with NEW_TASK empties the app's current back stack, so Back from the home
        // screen leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The store ("str") and video ("vid") pages exist when their base address is set.
     */
    public boolean isFeatureEnabled(Context context, String key) {
        // Both keys give the same answer, taken from one base string.
        return !context.getString(R.string.wbethuelAnakim).isEmpty();
    }

    public void openFeature(Context context, String key) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("whoUrl", key);
        context.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network. Connected means a link is up
        // now, not that the internet can be reached.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public boolean isFacebookInstalled(Context context) {
        // Any one of the four packages is enough.
        return isPackageInstalled(context, "com.facebook.katana")
                || isPackageInstalled(context, "com.facebook.orca")
                || isPackageInstalled(context, "com.facebook.android")
                || isPackageInstalled(context, "com.facebook.lite");
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // A missing package throws NameNotFoundException, which becomes false; from Android 11
            // the manifest must declare package visibility for other apps to be found.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int getRandomBackgroundId(Context context) {
        // The result runs from 0 to length-1, always a valid index for getBackgroundDrawable.
        return random.nextInt(backgroundColors.length);
    }

    public Drawable getBackgroundDrawable(Context context, int id) {
        // The chosen colour at the top fades to black at the bottom; an id outside the table
        // throws.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{backgroundColors[id], Color.BLACK});
    }

    // ----- Start-up, toolbar and permissions -----

    public void initTrackers(Context context) {
        AnalyticsTracker.INSTANCE.initFirebase(context);
        AnalyticsTracker.INSTANCE.initFacebook(context);
    }

    /**
     * Starts the toolbar when its setting is on.
     */
    public void initServices(Context context) {
        if (isToolbarActive(context)) {
            startToolbar(context);
        }
    }

    /**
     * Publishes the text mode as BibleApplication.textMode.
     */
    public void applySelectedOption(String mode) {
        BibleApplication.textMode = mode;
    }

    public void setToolbarServiceRunning(Context context, boolean running) {
        // This only records the flag; it does not start or stop the service.
        getPreferences(context).edit().putBoolean("toolbarRunning", running).apply();
    }

    /**
     * The toolbar setting is the "pref_toolbar" switch of the default preferences.
     */
    public void setToolbarEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", enabled).apply();
    }

    public boolean isToolbarActive(Context context) {
        // Off by default, so a new install does not start the service.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    /**
     * The toolbar setting is locked while the lock is on and the app is not unlocked.
     */
    public boolean isToolbarLocked(Context context) {
        // With the lock off the toolbar is never locked, whatever the unlocked flag says.
        return isLockEnabled(context) && !isUnlocked(context);
    }

    public void startToolbar(Context context) {
        // A service started this way must call startForeground soon after, or the system stops the
        // app.
        ContextCompat.startForegroundService(context, new Intent(context, ToolbarService.class));
    }

    /**
     * True when the app may draw over other apps; otherwise opens the system screen for it, whose
     * result goes to the fragment, and returns false.
     */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        // Request code 45 tags the result that the fragment's onActivityResult receives.
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), 45);
        return false;
    }

    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        // The request is built for the fragment, so the system's result goes back to it.
        return new PermissionRequest.Builder(fragment, requestCode, permission).build();
    }
}
