/*
 * Shows one Bible verse over a background image and lets the user share it as a picture, swap the
 * background (and, when the verse was drawn at random, the verse too) or open the verse's chapter.
 * onCreate takes the verse from the launch extras, from a saved bundle or from a random database
 * row. It then posts a runnable that waits for the ad container's measured height to pick the
 * verse text size and the native-ad layouts. Ads come from a chain of loaders that call one
 * another on failure and share the adAttemptCount budget; once the count passes 6, the WebView
 * banner is loaded instead. The lifecycle methods pause, resume and free whichever ad objects were
 * created.
 */
package easy.to.read.bible.with.audio.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import easy.to.read.bible.with.audio.AppState;
import easy.to.read.bible.with.audio.BaseActivity;
import easy.to.read.bible.with.audio.MoreActivity;
import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.dzrmtacnq.LineBackgroundTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives EasyPermissions results through the PermissionCallbacks interface;
 * onRequestPermissionsResult forwards the raw platform result there, and both outcomes end in
 * shareToApp.
 */
public class VerseImageActivity extends BaseActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * Kept as a reference to this activity so the click listeners can pass it to
     * appHelper.openChapter.
     */
    private AppCompatActivity activity;
    private RelativeLayout rootLayout;
    private LineBackgroundTextView verseTextView;
    private TextView referenceTextView;
    private WebView webView;
    /**
     * Key handed to saveShareImage for the captured picture, built from the package name and the
     * verse position; it is rebuilt whenever onButtonClick draws a new verse.
     */
    private String imageKey;
    /**
     * Set by onReceivedError and reset by onPageStarted, so onPageFinished only sees errors from
     * the page load that just ended.
     */
    private boolean webViewError;
    private String verseText, bookName, reference;
    /**
     * Base verse size in sp, chosen by the container-height runnable before
     * appHelper.adjustTextSize scales it for the verse length.
     */
    private int verseNumber, chapterNumber, backgroundId, bookId, textSizeSp;
    /**
     * fromCall marks a verse drawn at random (launch with from="call", no extras, or a restored
     * bundle); only then does the background button also draw a new verse. useLegacyLayout is set
     * when the pre-Lollipop layout was inflated.
     */
    private boolean fromCall, useLegacyLayout;
    private LinearLayout adContainer;
    private AdView adView;
    /**
     * Holds only the runnable most recently posted to adContainer, either the sizing runnable from
     * onCreate or the banner runnable from loadAdmobBanner; onPause and onDestroy remove whichever
     * one is stored here.
     */
    private Runnable adRunnable;
    /**
     * adAttemptCount starts at 1 and every loader stops trying networks once it exceeds 6.
     * fontSize comes from prefs and becomes the decimal digits of the font scale in onResume.
     */
    private int adAttemptCount = 1, fontSize, chapterCount;
    /**
     * Random row from dataStore.getRandomBlessing, read by index: 0 verse number, 1 book id, 2
     * chapter number, 3 book name, 4 verse text.
     */
    private ArrayList<String> verseList;

    // For Admob native
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private NativeAdView nativeAdView;
    /**
     * Layout resources for the Admob native view and the Facebook native item; they start at the
     * mid-size pair and the sizing runnable may replace them before an ad arrives, because the
     * loaders read them only when the ad loads.
     */
    private int nativeAdLayoutId, nativeAdItemLayoutId;
    /**
     * source is the "from" extra and decides how onBackPressed finishes; sourceRef is only carried
     * through the saved-state bundle.
     */
    private String source, sourceRef;

    // For Facebook native
    private NativeAd fbNativeAd;
    private LinearLayout nativeAdItem;
    private NativeAdLayout fbAdLayout;
    private MediaView adIconView, adMediaView;
    private NativeAdListener fbAdListener;

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar Up arrow through onBackPressed so the "call" launch source is handled
        // the same way.
        onBackPressed();
        return true;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The share still runs when the permission is denied; this handler differs from
        // onPermissionsGranted only in the logged label.
        analytics.logEvent(context, "Permission", "Write external", "Denied");
        // Request codes 12 to 15 map to the share targets "all", "fb", "wp" and "ig"; skipAds is
        // false here, unlike the button path in onButtonClick.
        switch (requestCode) {
            case 12:
                shareToApp(rootLayout, false, "all");
                break;
            case 13:
                shareToApp(rootLayout, false, "fb");
                break;
            case 14:
                shareToApp(rootLayout, false, "wp");
                break;
            case 15:
                shareToApp(rootLayout, false, "ig");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Same request-code mapping as onPermissionsDenied, so a grant and a denial lead to the
        // same share.
        analytics.logEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareToApp(rootLayout, false, "all");
                break;
            case 13:
                shareToApp(rootLayout, false, "fb");
                break;
            case 14:
                shareToApp(rootLayout, false, "wp");
                break;
            case 15:
                shareToApp(rootLayout, false, "ig");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A launch with from="call" clears the helper's from-call flag and finishes every activity
        // in this task's affinity, so the user does not fall back into the app. Any other source
        // only finishes this screen.
        if (source != null && source.equals("call")) {
            appHelper.setFromCall(getApplicationContext(), false);
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        // Lollipop and newer get the main layout; older versions get the alternate layout and set
        // useLegacyLayout, which later picks the category icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.diseas_second);
        } else {
            setContentView(R.layout.sinoffe_pulling);
            useLegacyLayout = true;
        }
        ActionBar actionBar = getSupportActionBar();
        appHelper.applyWindowStyle(context, getWindow());

        rootLayout = findViewById(R.id.ztouchedHistor);
        adContainer = findViewById(R.id.vjerushIzx);
        verseTextView = findViewById(R.id.tseconShaking);
        referenceTextView = findViewById(R.id.tattentiNehemi);
        TextView watermarkTextView = findViewById(R.id.xwearineStoreh);

        verseTextView.setText("");
        referenceTextView.setText("");
        // The watermark is cleared and then set to the package name, so the captured share image
        // always carries it.
        watermarkTextView.setText("");
        watermarkTextView.setText(context.getPackageName());

        // Mid-size defaults, so a native ad that loads before the sizing runnable runs still has a
        // layout to inflate.
        nativeAdLayoutId = R.layout.cutting_memory;
        nativeAdItemLayoutId = R.layout.heart_reuben;

        if (actionBar != null) {
            actionBar.hide();
        }

        if (analytics != null) {
            analytics.logScreenView(this, "After");
        }

        // Ads control
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        fontSize = prefs.getInt("fontSize", 0);
        // Resets the shared AppState counter each time this screen is created.
        AppState.counter = 0;

        // Ads are shown only when the helper allows them and the user has neither bought the
        // upgrade nor turned banners off. Layout type 2 starts with Admob native, 1 with Facebook
        // native, 3 with the web banner, 0 clears the container and then starts with Facebook
        // native, 4 starts with the Admob banner, and any other value shows no ad.
        if (appHelper.canShowAds(context) && !noBanner && !isPurchased) {
            switch (appHelper.getAdLayoutType(context)) {
                case 2:
                    loadAdmobNative();
                    break;
                case 1:
                    loadFacebookNative();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    loadFacebookNative();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
                default:
                    break;
            }
        }

        // Verses
        if (!dataStore.isDatabaseOpen()) dataStore.openDatabase();
        verseList = dataStore.getRandomBlessing();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            source = extras.getString("from");
            sourceRef = extras.getString("ref");
            // from="call" shows a random verse with a random background. If the database returns
            // no row, the verse fields keep their defaults (null text, zero numbers).
            if (source != null && source.equals("call")) {
                fromCall = true;
                if (verseList.size() > 0) {
                    verseText = verseList.get(4);
                    bookName = verseList.get(3);
                    verseNumber = Integer.parseInt(verseList.get(0));
                    chapterNumber = Integer.parseInt(verseList.get(2));
                    bookId = Integer.parseInt(verseList.get(1));
                    backgroundId = appHelper.getRandomBackgroundId(context);
                    chapterCount = dataStore.getChapterCount(bookId);
                }
            } else {
                // Any other source uses the verse passed in the extras, including its background
                // id, and sets the category button's icon and label.
                ImageView categoryImageView = findViewById(R.id.vfrequeAdramm);
                TextView categoryTextView = findViewById(R.id.rquietFlowi);

                if (useLegacyLayout) {
                    categoryImageView.setImageResource(R.drawable.ic_low_image);
                } else {
                    categoryImageView.setImageResource(R.drawable.wisdom_ithama);
                }

                categoryTextView.setText(R.string.ushekelsPykzx);
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterCount = extras.getInt("ChapQuant");
                backgroundId = extras.getInt("imgBg");
            }
        } else if (savedInstanceState != null) {
            // Only a launch without extras (random) gets here, and it draws new verses.
            fromCall = true;
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            sourceRef = savedInstanceState.getString("ref");
        } else {
            // Neither extras nor saved state: fetches a random row once more if the first was
            // empty, then reads it by index.
            fromCall = true;
            if (verseList.size() == 0) {
                verseList = dataStore.getRandomBlessing();
            }
            verseText = verseList.get(4);
            bookName = verseList.get(3);
            verseNumber = Integer.parseInt(verseList.get(0));
            chapterNumber = Integer.parseInt(verseList.get(2));
            bookId = Integer.parseInt(verseList.get(1));
            backgroundId = appHelper.getRandomBackgroundId(context);
            chapterCount = dataStore.getChapterCount(bookId);
        }

        // String concatenation without separators after the underscore; for example book 1,
        // chapter 12, verse 3 gives the package name followed by "_1123".
        imageKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        // Set background
        rootLayout.setBackground(appHelper.getBackgroundDrawable(context, backgroundId));
        // The background fades or moves in with the same animation used later when the verse text
        // and the background change.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.stree_certai);
        rootLayout.startAnimation(anim);

        // Set verse text
        final String finalText = "\"" + verseText + "\"";

        // Set reference
        reference = bookName + " " + chapterNumber + ":" + verseNumber;

        // Default verse text size
        textSizeSp = 15;

        // Posted so it runs after layout, when adContainer has a measured height. The height in dp
        // picks the base text size and native layouts. For example 200 dp falls in the 191 to 250
        // band, giving size 16 and the third layout pair. Heights up to 150 give 10; above 550
        // give 26.
        adContainer.post(adRunnable = new Runnable() {
            @Override
            public void run() {
                // pxToDp converts the measured pixel height so the bands below are
                // density-independent.
                int adHeight = appHelper.pxToDp(context, adContainer.getHeight());
                if (adHeight <= 150) {
                    nativeAdLayoutId = R.layout.robes_overtak;
                    nativeAdItemLayoutId = R.layout.pilate_record;
                    textSizeSp = 10;
                } else if (adHeight > 150 && adHeight <= 190) {
                    nativeAdLayoutId = R.layout.cutting_memory;
                    nativeAdItemLayoutId = R.layout.heart_reuben;
                    textSizeSp = 14;
                } else if (adHeight > 190 && adHeight <= 250) {
                    nativeAdLayoutId = R.layout.guide_earth;
                    nativeAdItemLayoutId = R.layout.livin_fieldfl;
                    textSizeSp = 16;
                } else if (adHeight > 250 && adHeight <= 350) {
                    nativeAdLayoutId = R.layout.savio_store;
                    nativeAdItemLayoutId = R.layout.childr_platin;
                    textSizeSp = 18;
                } else if (adHeight > 350 && adHeight <= 450) {
                    nativeAdLayoutId = R.layout.will_became;
                    nativeAdItemLayoutId = R.layout.sibmah_lifted;
                    textSizeSp = 22;
                } else if (adHeight > 450 && adHeight <= 550) {
                    nativeAdLayoutId = R.layout.will_became;
                    nativeAdItemLayoutId = R.layout.sibmah_lifted;
                    textSizeSp = 24;
                } else {
                    textSizeSp = 26;
                    nativeAdLayoutId = R.layout.will_became;
                    nativeAdItemLayoutId = R.layout.sibmah_lifted;
                }

                // The verse text is only set here, after the size is known, which is why onCreate
                // cleared it first; the quoted text also goes to adjustTextSize so the size can
                // depend on its length.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        appHelper.adjustTextSize(textSizeSp, finalText));
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.stree_certai);
                verseTextView.startAnimation(anim);
                verseTextView.setText(finalText);
                referenceTextView.setText(reference);
            }
        });

        // Both listeners read the fields at click time, so a verse replaced by the background
        // button is the one whose chapter opens.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                appHelper.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
        referenceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                appHelper.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees each ad object that was created and removes the pending runnable, so no sizing or
        // banner code runs against a destroyed activity.
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (adContainer != null && adRunnable != null) {
            adContainer.removeCallbacks(adRunnable);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        // The Facebook ad is destroyed, its views are unregistered, and the field is nulled so no
        // later callback reuses it.
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
            fbNativeAd.unregisterView();
            fbNativeAd = null;
        }
        if (fbAdLayout != null) {
            fbAdLayout.removeAllViews();
            fbAdLayout = null;
        }
        if (fbAdListener != null) {
            fbAdListener = null;
        }
        if (adIconView != null) {
            adIconView.destroy();
        }
        if (adMediaView != null) {
            adMediaView.destroy();
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused only when ads are allowed, matching the condition under which
        // loadWebBanner created it.
        if (appHelper.canShowAds(context)) {
            if (webView != null) {
                webView.onPause();
            }
        }
        if (adView != null) {
            adView.pause();
        }
        // Drops a sizing or banner runnable that has not run yet, so it does not run while the
        // activity is paused.
        if (adContainer != null && adRunnable != null) {
            adContainer.removeCallbacks(adRunnable);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // Font scaling
        String fontScaleString = "1." + fontSize + "f";
        // The stored fontSize becomes the decimal part of the scale: 0 gives "1.0f" (1.0) and 2
        // gives "1.2f" (1.2). Float.parseFloat accepts the trailing f.
        appHelper.applyFontScale(this, getResources().getConfiguration(),
                Float.parseFloat(fontScaleString));

        if (adView != null) {
            adView.resume();
        }

        if (appHelper.canShowAds(context)) {
            if (webView != null) {
                webView.onResume();
            }
        }
        // Clears "ExtraData" as the favorites screen does, so HomeActivity does not replay it.
        prefs.edit().putString("ExtraData", "").apply();

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundId);
        outState.putString("ref", sourceRef);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onButtonClick(View v) {
        // Each action is wired to two view ids, so either of the paired views in the layout
        // triggers it.
        switch (v.getId()) {
            case R.id.hoverquMzy:
            case R.id.ffcduhPharis:
                // skipAds is true for button shares, unlike the permission callbacks, which pass
                // false.
                shareToApp(rootLayout, true, "all");
                break;
            case R.id.rquietFlowi:
            case R.id.vfrequeAdramm:
                // Always picks a new random background. A new verse is drawn only when fromCall is
                // set; a verse passed in the extras stays.
                rootLayout.setBackground(appHelper.getBackgroundDrawable(context,
                        appHelper.getRandomBackgroundId(context)));
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.stree_certai);
                rootLayout.startAnimation(anim);
                if (fromCall) {
                    verseList = dataStore.getRandomBlessing();
                    if (verseList.size() > 0) {
                        // Reads the new row by the same indices as onCreate and rebuilds reference
                        // and imageKey, so later shares and chapter opens use the new verse. The
                        // text is set here without the quotes the first display adds.
                        verseText = verseList.get(4);
                        bookName = verseList.get(3);
                        verseNumber = Integer.parseInt(verseList.get(0));
                        chapterNumber = Integer.parseInt(verseList.get(2));
                        bookId = Integer.parseInt(verseList.get(1));
                        chapterCount = dataStore.getChapterCount(bookId);
                        reference = bookName + " " + chapterNumber + ":" + verseNumber;
                        imageKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
                        referenceTextView.setText(reference);
                        verseTextView.setText(verseText);
                    }
                }
                break;
            case R.id.aobgxnKon:
            case R.id.vstrenDange:
                shareToApp(rootLayout, true, "ig");
                break;
            case R.id.wrequesLivingp:
            case R.id.xjehozAthens:
                shareToApp(rootLayout, true, "wp");
                break;
            case R.id.sakwngGjk:
            case R.id.bhateHeat:
                // Opens MoreActivity on top of this screen.
                Intent intent = new Intent(this, MoreActivity.class);
                startActivity(intent);
                break;
            case R.id.danglesDecisi:
            case R.id.tqcgAsqx:
                shareToApp(rootLayout, true, "fb");
                break;
            default:
                break;
        }
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        // Step of the ad chain. Within the budget, Admob native mode 1 requests a native ad and
        // other modes go to the banner. If Admob is disabled, it spends one attempt and tries
        // Facebook. Past the budget, only the web banner is loaded.
        if (adAttemptCount <= 6) {
            if (AppState.admobEnabled && adContainer != null) {
                if (appHelper.getNativeAdMode(context) == 1) {
                    AdLoader.Builder adLoaderBuilder =
                            new AdLoader.Builder(context,
                                    getString(R.string.zxwtjHpdmg));
                    adLoaderBuilder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {

                            boolean isDestroyed = false;

                            // isDestroyed exists only from API 17. An ad that arrives after the
                            // activity is finishing, destroyed or being recreated is destroyed at
                            // once instead of being attached.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isDestroyed = isDestroyed();
                            }
                            if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                unifiedNativeAd.destroy();
                                return;
                            }

                            // The previous native ad is destroyed before the field is replaced, so
                            // only one Admob native ad is held.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }
                            admobNativeAd = unifiedNativeAd;
                            // Inflated with no parent because it is added to adContainer right
                            // after, replacing any earlier ad view.
                            nativeAdView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null);
                            appHelper.populateNativeAdView(admobNativeAd, nativeAdView, true);
                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);

                        }
                    });

                    // Video creatives start muted.
                    NativeAdOptions adOptions =
                            new NativeAdOptions.Builder().setVideoOptions(
                                    new VideoOptions.Builder().setStartMuted(true).build())
                                    .build();

                    adLoaderBuilder.withNativeAdOptions(adOptions);

                    AdRequest.Builder adRequestBuilder
                            = new AdRequest.Builder();
                    // The location is attached only when AppState holds one.
                    if (AppState.location != null) {
                        adRequestBuilder.setLocation(AppState.location);
                    }
                    AdLoader adLoader = adLoaderBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            // Log the click event or other custom behavior.
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // On failure the native view is removed, one attempt is spent and the
                            // Admob banner is tried next.
                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + loadAdError);
                            incrementAdAttempt();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }
                    }).build();
                    adLoader.loadAd(adRequestBuilder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                incrementAdAttempt();
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    private void loadAdmobBanner() {
        // Within the budget, with Admob enabled, the banner is built in a posted runnable so the
        // container has measured dimensions. If Admob is disabled it goes to Facebook without
        // spending an attempt.
        if (adAttemptCount <= 6) {
            if (AppState.admobEnabled && adContainer != null) {
                adContainer.post(adRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The orientation decides how much of the container the banner may use
                        int orientation = getResources().getConfiguration().orientation;

                        int containerHeight = appHelper.pxToDp(context,
                                adContainer.getHeight());
                        int adWidth = appHelper.pxToDp(context,
                                adContainer.getWidth());
                        int statusBarHeight = appHelper.pxToDp(context,
                                appHelper.getStatusBarHeight(context));
                        // Sizes in dp. In portrait the height is the container minus the status
                        // bar minus 10, and the width loses 70. For example 200 by 360 dp with a
                        // 24 dp status bar gives a 166 by 290 banner. In landscape the height is
                        // the container minus 70 and the width loses the status bar plus 30. Other
                        // orientations keep the container width.
                        int adHeight = containerHeight - statusBarHeight;

                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            adHeight = containerHeight - 70;
                            adWidth = adWidth - statusBarHeight
                                    - 30;
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            adHeight = adHeight - 10;
                            adWidth = adWidth - 70;
                        }

                        AdSize adSize;
                        // A container too small for the subtractions yields zero or negative
                        // sizes, which are not used.
                        if (adWidth > 0 && adHeight > 0) {
                            adSize = new AdSize(adWidth, adHeight);
                        } else {
                            // Fall back to a full-width, auto-height banner
                            adSize = new AdSize(-1, -2);
                        }
                        // Create a new ad view.
                        adView = new AdView(context);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(context.getString(R.string.fitouKenan));
                        adContainer.setGravity(Gravity.CENTER);
                        // Create an ad request.
                        AdRequest.Builder adRequestBuilder
                                = new AdRequest.Builder();
                        if (AppState.location != null) {
                            adRequestBuilder.setLocation(AppState.location);
                        }
                        // Add the AdView to the view hierarchy.
                        adContainer.addView(adView);
                        // Start loading the ad in the background.
                        adView.loadAd(adRequestBuilder.build());
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                // Log the click event or other custom behavior.
                                analytics.logEvent(context, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // On failure the banner view is removed, one attempt is spent and
                                // Facebook native is tried next.
                                adContainer.removeView(adView);
                                analytics.logEvent(context, "Admob", "Banner", "Error: " + loadAdError);
                                incrementAdAttempt();
                                loadFacebookNative();
                            }

                            @Override
                            public void onAdClosed() {
                                analytics.logEvent(context, "Admob", "Banner", "Closed");
                            }

                            @Override
                            public void onAdLoaded() {
                            }

                            @Override
                            public void onAdOpened() {
                            }
                        });
                    }
                });
            } else {
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // Loads only when ads are allowed; the WebView must exist in the inflated layout,
        // otherwise nothing is shown.
        if (appHelper.canShowAds(context)) {
            // Get a handle to the WebView defined in the layout
            webView = findViewById(R.id.bsdueqMouths);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Hardware layer from KitKat on, software layer before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                WebSettings webSettings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are set per WebView, an API that exists only from
                    // Lollipop on.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
                            true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        webViewError = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // A failed load leaves the WebView in the layout but hides it, so no error
                        // page shows.
                        if (webViewError) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                                                String failingUrl) {
                        webViewError = true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // http, https and market links leave the WebView through appHelper.openUrl
                        // and the load is cancelled. URLs ending in ".banner.html", including the
                        // banner page itself, and any other scheme stay inside the WebView.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://")
                                || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            appHelper.openUrl(context, url);
                            return true;
                        } else {
                            return false;
                        }
                    }

                });

                // The page address is a string resource followed by "a/", the package name and
                // ".banner.html", so each app package has its own banner page.
                webView.loadUrl(getResources()
                        .getString(R.string.wbethuelAnakim)
                        + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    private void loadFacebookNative() {
        if (adAttemptCount <= 6) {
            // Needs the Facebook app installed, Facebook ads enabled and a container. Otherwise it
            // spends one attempt and goes to Admob native. Past the budget it loads the web
            // banner.
            if (appHelper.isFacebookInstalled(context) && AppState.facebookEnabled && adContainer != null) {
                // Every call creates a new NativeAd and overwrites fbNativeAd and fbAdListener.
                fbNativeAd = new NativeAd(context,
                        getString(R.string.rrumahDearl));
                fbAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // On error the item view is removed, one attempt is spent and Admob native
                        // is tried next.
                        analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeAdItem);
                        incrementAdAttempt();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        // Don't forget to unregister the previous Ad
                        if (fbNativeAd != null) {
                            // Views registered for an earlier ad are released before new ones are
                            // registered.
                            fbNativeAd.unregisterView();

                            // Add the Ad view into the ad container.
                            fbAdLayout = findViewById(R.id.vkyfjrChange);
                            if (fbAdLayout != null) {
                                fbAdLayout.setVisibility(View.VISIBLE);
                                // Inflate the Ad view.
                                LayoutInflater inflater = LayoutInflater.from(VerseImageActivity.this);
                                // Inflated against fbAdLayout for its layout params but not
                                // attached (attachToRoot false); addView below attaches it.
                                nativeAdItem = (LinearLayout) inflater.inflate(
                                        nativeAdItemLayoutId, fbAdLayout, false);
                            }

                            // Fills the item only when both the layout and the inflated item
                            // exist; otherwise the loaded ad is left unshown.
                            if (nativeAdItem != null && fbAdLayout != null) {
                                fbAdLayout.addView(nativeAdItem);
                                // Create native UI using the ad metadata.
                                adIconView = nativeAdItem.findViewById(R.id.lwbstByvqj);
                                TextView nativeAdTitle = nativeAdItem.findViewById(R.id.inaamanMsrfi);
                                TextView nativeAdBody = nativeAdItem.findViewById(R.id.voyimkFapok);
                                adMediaView = nativeAdItem.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = nativeAdItem.findViewById(R.id.sxvcuiHnfqm);

                                // Set the Text.
                                nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                                nativeAdBody.setText(fbNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());

                                LinearLayout adChoicesContainer = findViewById(R.id.isabtecPebsw);
                                // The choices icon is placed in its own container, which is
                                // cleared first so repeated loads do not stack icons.
                                AdOptionsView adOptionsView = new AdOptionsView(VerseImageActivity.this, fbNativeAd, fbAdLayout);
                                adOptionsView.setIconColor(androidx.core.content.ContextCompat.getColor(context, R.color.bcdtParcels));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Create a list of clickable views
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(adIconView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                // Register the clickable views to listen for clicks.
                                fbNativeAd.registerViewForInteraction(
                                        nativeAdItem, adMediaView, adIconView, clickableViews);
                            }
                        } else {
                            // A callback with no current ad falls back to Admob native without
                            // spending an attempt.
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdItem);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Facebook logs an impression when the ad is shown to the user.
                    }
                };

                // Request an ad
                fbNativeAd.loadAd(
                        fbNativeAd.buildLoadAdConfig()
                                .withAdListener(fbAdListener)
                                .build());

            } else {
                incrementAdAttempt();
                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    private void incrementAdAttempt() {
        // The only place the budget grows; every failure branch that calls it moves the chain
        // closer to the web-banner limit above 6.
        adAttemptCount++;
    }

    private void shareToApp(final View view, final boolean skipAds, final String shareLocation) {
        String shareBody;
        Uri uri;
        // The text part is always included, so a share without an image still carries the verse.
        shareBody = appHelper.buildShareText(context, "Other", bookName,
                String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                context.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        shareIntent.setType("image/jpeg");
        // "ig", "wp" and "fb" pin the intent to one app when the helper reports it installed;
        // "all" and any other value leave it open to any receiver. Each pinned share is logged.
        switch (shareLocation) {
            case "ig":
                try {
                    if (appHelper.isInstagramInstalled(context)) {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Instagram");
                        }
                        shareIntent.setPackage("com.instagram.android");
                    }
                } catch (ActivityNotFoundException e) {
                    // Instagram app not found. Continue here.
                }
                break;
            case "wp":
                try {
                    if (appHelper.isWhatsAppInstalled(context)) {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Whatsapp");
                        }
                        shareIntent.setPackage("com.whatsapp");
                    }
                } catch (ActivityNotFoundException e) {
                    // Whatsapp app not found. Continue here.
                }
                break;
            case "fb":
                if (appHelper.isFacebookInstalled(context)) {
                    if (analytics != null) {
                        analytics.logEvent(context, "After", "Share image", "Facebook");
                    }
                    // Checks the four package names in the order written and pins the first one
                    // installed; if none is, the intent stays unpinned.
                    if (appHelper.isPackageInstalled(context, "com.facebook.katana")) {
                        shareIntent.setPackage("com.facebook.katana");
                    } else if (appHelper.isPackageInstalled(context, "com.facebook.orca")) {
                        shareIntent.setPackage("com.facebook.orca");
                    } else if (appHelper.isPackageInstalled(context, "com.facebook.android")) {
                        shareIntent.setPackage("com.facebook.android");
                    } else if (appHelper.isPackageInstalled(context, "com.facebook.lite")) {
                        shareIntent.setPackage("com.facebook.lite");
                    }
                }
                break;
            default:
                break;
        }

        String chooserTitle = context.getResources().getString(
                R.string.vvyguzMoved);

        // Counts activities that would accept this intent, including any package pin. With at
        // least one, the root layout is captured and attached as a JPEG stream. With none, the
        // type switches to plain text.
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(
                shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfos.size() > 0) {
            uri = captureShareImage(view, skipAds);
            // If saving the image gives no uri, the share goes out with the text only, under the
            // image type.
            if (uri != null) {
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            shareIntent.setType("text/plain");
        }

        try {
            // Always goes through a chooser; an ActivityNotFoundException is ignored, so a failed
            // share leaves the screen unchanged.
            startActivity(Intent.createChooser(shareIntent, chooserTitle));
        } catch (ActivityNotFoundException ex) {
            // Application specific share activity not found. Continue.
        }
    }

    private Uri captureShareImage(View view, boolean skipAds) {
        // Captures the passed view, the root layout in every caller, and saves it with the current
        // reference, verse text and imageKey; skipAds is passed through unchanged.
        Bitmap savedImage = appHelper.captureView(view);
        return appHelper.saveShareImage(context, savedImage, skipAds, reference, verseText,
                imageKey, "", true);
    }

}
