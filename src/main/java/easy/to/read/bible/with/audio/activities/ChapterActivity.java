/*
 * Shows one chapter of a book as a list of verses and lets the reader highlight, bookmark,
 * annotate, copy, share and listen to them, move between chapters, and search inside the chapter.
 * Verses come from BibleContentProvider through a CursorLoader with id 112. Every change to marks,
 * bookmarks or display flags restarts that loader, so the adapter re-reads the "mark" and "bis"
 * columns and recolours its rows. The verse picked for the colour sheet is kept in
 * SharedPreferences by showVerseSheet and read back by onBottomMenuClick. Speech uses a
 * TextToSpeech engine held in a static soft reference: initTts creates it and then calls
 * speakChapter or speakVerse, and the utterance listener moves speakIndex forward. An ad cascade
 * runs through AdMob native, Facebook native banner, AdMob banner and a web banner.
 */
package easy.to.read.bible.with.audio.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.adapters.DetailCursorAdapter;
import app.database.LinkMovement;
import app.database.SwipeTouchListener;

import dialogs.ChapterDialogManager;
import dialogs.FontManager;
import dialogs.NoteManager;

import easy.to.read.bible.with.audio.AppState;
import easy.to.read.bible.with.audio.BaseActivity;
import easy.to.read.bible.with.audio.MainActivity;
import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.dzrmtacnq.BibleContentProvider;
import easy.to.read.bible.with.audio.dzrmtacnq.SettingsActivity;
import easy.to.read.bible.with.audio.screens.FavoritesActivity;
import easy.to.read.bible.with.audio.screens.HighlightsActivity;
import easy.to.read.bible.with.audio.screens.NotesActivity;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ChapterActivity extends BaseActivity
		implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Static, so every instance of this activity shares one engine, and soft, so the garbage
	 * collector may clear it under memory pressure. For that reason each use re-checks both ttsRef
	 * and ttsRef.get() for null. releaseTts shuts the engine down and sets this to null, which
	 * makes the next play go through initTts.
	 */
	private static SoftReference<TextToSpeech> ttsRef;
	
	private RelativeLayout loadingContainer;
	/**
	 * Counts ad attempts that failed or were skipped, across all the ad loaders. It starts at 1,
	 * so after six counted failures it reads 7, the "> 6" checks pass, and every loader goes
	 * straight to loadWebBanner from then on.
	 */
	private int adFailures = 1;
	private NativeAdView nativeAdView;
	private Dialog exitDialog;
	/**
	 * Kept only so onPause, onStop and releaseTts can drop the reference; the engine keeps its own
	 * copy from setOnUtteranceProgressListener.
	 */
	private UtteranceProgressListener utteranceListener;
	private BottomSheetDialog bottomSheet;
	/**
	 * Filled by initTts from preferences stored in tenths, with 1.1 and 0.8 used when a value is
	 * 0; both are cast to float when passed to the engine.
	 */
	private double speechRate, speechPitch;	
    /**
     * Carries only the delayed message runnable posted by onNewIntent; onPause and onDestroy
     * remove that runnable from it.
     */
    private final ChapterHandler handler = new ChapterHandler(this);
	private String bookName, referer, ttsLanguage, ttsVoice;
	private AdView adBannerView;
	private LinearLayout adContainer, bottomBar, nativeAdContainer;
	private TextView titleView, emptyView;
	private ImageView soundButton, commentsButton, notesButton, numbersButton;
	private ProgressDialog progressDialog;
	private Menu optionsMenu;
	private NativeBannerAd fbNativeBannerAd;
	private NativeAdLayout fbNativeAdLayout;
	private NativeAd admobNativeAd;
	/**
	 * The three show flags mirror the preferences of the same names and are flipped by
	 * toggleOption. The three *DialogOpened flags tell onDestroy, onPause and onStop which dialog
	 * manager to close.
	 */
	private boolean showComments, showNotes, showNumbers, noteDialogOpened, purchased;
	/**
	 * searchActive is true while the search view is expanded or a query is being filtered; it
	 * blocks reading aloud. ttsReady becomes true only in a successful onInit. reloadNeeded
	 * suppresses the rate prompt in onResume after an orientation change, a restart or a new
	 * intent.
	 */
	private boolean chapterDialogOpened, fontDialogOpened, searchActive, ttsReady, reloadNeeded;
	private boolean pageLoadFailed;
	/**
	 * bookId, chapterNumber, verseNumber and chapterCount come from the launch extras and are 0
	 * when absent. verseNumber is the 1-based verse to scroll to and tint, and 0 means none.
	 * bookCount is the "bookTotal" preference.
	 */
	private int bookId, chapterNumber, verseNumber, bookCount, chapterCount;
	/**
	 * bookIndex is bibleDatabase.getBookNumber(bookId) and is the key for subheadings, commentary
	 * and notes. cursorSize is the verse count last read by speakChapter. speakIndex is the cursor
	 * position of the next verse to read aloud.
	 */
	private int backgroundColor, bookIndex, textColor, iconColor, cursorSize, speakIndex;
	/**
	 * dailyFlag is the "Daily" extra, and 1 changes how the target verse is drawn and makes
	 * chapter navigation finish this activity. backgroundImage is picked at random once per
	 * instance and passed to VerseImageActivity.
	 */
	private int accentColor, modType, backgroundImage, secondaryTextColor, dailyFlag;
	/**
	 * A single number appended after "1." to form the font scale in onResume.
	 */
	private int fontSize;
	private WebView bannerWebView;
	private AppCompatActivity hostActivity;
	private ListView listView;
	private DetailCursorAdapter verseAdapter;
	private Cursor selectedCursor;
	/**
	 * Set by onNewIntent and posted on handler with a 300 ms delay; onPause and onDestroy remove
	 * it so the message never runs on a paused or destroyed screen.
	 */
	private Runnable pendingRunnable;
	/**
	 * Holder of the row most recently drawn by getView; onDestroy clears it.
	 */
	private DetailCursorAdapter.DetailHolder viewHolder;
	private ViewGroup rootView;
	/**
	 * Cursor columns bound to the row views in order: "numero" goes to the first id in viewIds and
	 * "texto" to the second; getView reads these back as the verse number and text.
	 */
	private final String[] columnNames = {"numero", "texto"};
	private final int[] viewIds = {R.id.cyourselRegular, R.id.kdeceitProduce};
	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * First step of the ad cascade. When AdMob is off or there is no ad container, a failure is
	 * counted and Facebook is tried. When the helper's native mode is not 1, the AdMob banner is
	 * used without counting. Otherwise a native ad is requested, and if it fails to load the
	 * banner is tried next. Because the network loaders call each other, the adFailures cap is
	 * what ends the bouncing, for example when both networks are disabled.
	 */
	@SuppressLint("InflateParams")
	private void loadAdmobNative() {
		// after too many failed ad loads the web banner is shown instead
		if (adFailures > 6) {
			loadWebBanner();
			return;
		}
		if (!AppState.admobEnabled) {
			countAdFailure();
			loadFacebookNative();
			return;
		}
		if (adContainer == null) {
			countAdFailure();
			loadFacebookNative();
			return;
		}
		// Only mode 1 requests a native ad; any other mode hands over to the banner without adding
		// to adFailures.
		if (appHelper.getNativeAdMode(appContext) != 1) {
            loadAdmobBanner();
            return;
        }
		AdLoader.Builder builder = new AdLoader.Builder(appContext, getString(R.string.arnpjJethe));
		builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
			@Override
			public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
				// isDestroyed exists only from API 17, so on older devices this part of the check
				// counts as passed.
				boolean isValid = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed();
				// An ad that arrives after the activity began finishing or is being recreated is
				// destroyed straight away instead of being attached to a layout that is going
				// away.
				if (isValid && !isFinishing() && !isChangingConfigurations()) {
					// Any ad already shown gets destroy() before being replaced, so only one native ad
					// is held at a time.
					if (admobNativeAd != null) {
						admobNativeAd.destroy();
					}
					admobNativeAd = unifiedNativeAd;
					// Inflated with no parent because it is added to adContainer by hand two lines
					// below.
					nativeAdView = (NativeAdView)
					getLayoutInflater().inflate(R.layout.drink_spqoh, null);
					appHelper.populateNativeAdView(unifiedNativeAd, nativeAdView, false);
					// Clearing the container first removes any earlier banner or native view, so
					// only the new ad remains.
					adContainer.removeAllViews();
					adContainer.addView(nativeAdView);
				} else {
					unifiedNativeAd.destroy();
				}
			}
		});
		// Video assets in the native ad start muted.
		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
		NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
		builder.withNativeAdOptions(adOptions);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// AppState.location is attached only when it is known; otherwise the request goes out
		// without a location.
		if (AppState.location != null) {
			adRequestBuilder.setLocation(AppState.location);
		}
		AdListener adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// On failure the native view is taken out of the container, one failure is
				// counted, and the AdMob banner is tried next. The banner's own failure path leads
				// on to Facebook.
				adContainer.removeView(nativeAdView);
				analytics.logEvent(appContext, "Admob", "Native", "Error: " + loadAdError);
                countAdFailure();
				loadAdmobBanner();
			}

			@Override
			public void onAdClicked() {
				analytics.logEvent(appContext, "Admob", "Native", "Click");
			}

			@Override
			public void onAdClosed() {
				analytics.logEvent(appContext, "Admob", "Native", "Closed");
			}
		};
		// The listener must be attached before build(); loadAd returns at once and the outcome
		// arrives through the callbacks above.
		builder.withAdListener(adListener).build().loadAd(adRequestBuilder.build());
	}

	/**
	 * Second step of the cascade. With no network, Facebook disabled, or no container, a failure
	 * is counted and AdMob native is tried. Otherwise a native banner ad is loaded and, once it
	 * arrives, is inflated into the layout found in the activity. An error counts a failure and
	 * falls back to AdMob native.
	 */
	private void loadFacebookNative() {
		if (adFailures > 6) {
			loadWebBanner();
			return;
		}
		if (!appHelper.isNetworkAvailable(this) || !AppState.facebookEnabled) {
			countAdFailure();
			loadAdmobNative();
			return;
		}
		if (adContainer == null) {
			countAdFailure();
			loadAdmobNative();
			return;
		}
		// Kept in a field so onAdLoaded can read the ad's assets and onDestroy can destroy it.
		fbNativeBannerAd = new NativeBannerAd(appContext, getString(R.string.rrumahDearl));
		NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {}

            @Override
            public void onError(Ad ad, AdError adError) {
                analytics.logEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                adContainer.removeView(nativeAdContainer);
                countAdFailure();
                loadAdmobNative();
            }

            @Override
            public void onAdLoaded(Ad ad) {
				// Guards against the field having been cleared; this path falls back to AdMob
				// native without counting a failure.
				if (fbNativeBannerAd == null) {
					analytics.logEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
					adContainer.removeView(nativeAdContainer);
					loadAdmobNative();
					return;
				}
                // Releases the views registered by an earlier load before the new container is
                // registered below.
                fbNativeBannerAd.unregisterView();
                // The ad layout is looked up in the activity. If it is absent, nativeAdContainer
                // keeps whatever it held before and the block below may be skipped.
                fbNativeAdLayout = findViewById(R.id.vkyfjrChange);
				if (fbNativeAdLayout != null) {
					fbNativeAdLayout.setVisibility(View.VISIBLE);
					LayoutInflater inflater = LayoutInflater.from(ChapterActivity.this);
					nativeAdContainer = (LinearLayout)
                    inflater.inflate(R.layout.snake_light, fbNativeAdLayout, false);
				}
				if (nativeAdContainer != null && fbNativeAdLayout != null) {
					fbNativeAdLayout.addView(nativeAdContainer);
					MediaView nativeAdMedia = nativeAdContainer.findViewById(R.id.lwbstByvqj);
					TextView nativeAdTitle = nativeAdContainer.findViewById(R.id.inaamanMsrfi);
					TextView nativeAdBody = nativeAdContainer.findViewById(R.id.voyimkFapok);
					Button nativeAdCallToAction = nativeAdContainer.findViewById(R.id.sxvcuiHnfqm);
					nativeAdTitle.setText(fbNativeBannerAd.getAdvertiserName());
					nativeAdBody.setText(fbNativeBannerAd.getAdBodyText());
					nativeAdCallToAction.setText(fbNativeBannerAd.getAdCallToAction());
					// The AdChoices container is emptied before the icon is added, so repeated
					// loads do not stack icons.
					LinearLayout adChoicesContainer = findViewById(R.id.isabtecPebsw);
					AdOptionsView adOptionsView = new AdOptionsView(ChapterActivity.this, fbNativeBannerAd, fbNativeAdLayout);
					adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.bcdtParcels));
					adOptionsView.setSingleIcon(true);
					adOptionsView.setIconSizeDp(14);
					adChoicesContainer.removeAllViews();
					adChoicesContainer.addView(adOptionsView, 0);
					// Only these four views react to clicks; registerViewForInteraction wires them
					// to the ad, with the media view as its image.
					List<View> clickableViews = new ArrayList<>();
					clickableViews.add(nativeAdMedia);
					clickableViews.add(nativeAdTitle);
					clickableViews.add(nativeAdBody);
					clickableViews.add(nativeAdCallToAction);
					fbNativeBannerAd.registerViewForInteraction(nativeAdContainer, nativeAdMedia, clickableViews);
				}
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(appContext, "Facebook", "Native", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {}
        };					
		// The load config carries the listener; the result arrives later through onAdLoaded or
		// onError.
		fbNativeBannerAd.loadAd(fbNativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
  	}
			
	/**
	 * Third step of the cascade. It adds an adaptive banner to the container and loads it, and a
	 * failure removes the banner, counts one failure and moves on to Facebook. When AdMob is off
	 * or there is no container, it hands over to Facebook without counting; the counting is then
	 * done on the Facebook side.
	 */
	private void loadAdmobBanner() {
		if (adFailures > 6) {
			loadWebBanner();
			return;
		}
		if (!AppState.admobEnabled) {
            loadFacebookNative();
            return;
        }
        if (adContainer == null) {
            loadFacebookNative();
            return;
        }
		adBannerView = new AdView(appContext);
		// The helper works out the banner size from the application context and the host activity.
		adBannerView.setAdSize(appHelper.getAdSize(appContext, hostActivity));
		adBannerView.setAdUnitId(getString(R.string.fitouKenan));
		adContainer.setGravity(Gravity.CENTER);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		if (AppState.location != null) {
			adRequestBuilder.setLocation(AppState.location);
		}
		// The view is placed in the container before the request, so it occupies that slot while
		// loading.
		adContainer.addView(adBannerView);
		adBannerView.loadAd(adRequestBuilder.build());
		adBannerView.setAdListener(new AdListener() {
			@Override
			public void onAdClicked() {
				analytics.logEvent(appContext, "Admob", "Banner", "Click");
			}

			@Override
			public void onAdClosed() {
				analytics.logEvent(appContext, "Admob", "Banner", "Closed");
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// The failed banner is removed, so a later ad placed in the container does not sit
				// beside an empty view.
				adContainer.removeView(adBannerView);
				analytics.logEvent(appContext, "Admob", "Banner", "Error: " + loadAdError);
				countAdFailure();
				loadFacebookNative();
			}
		});
	}
	
	/**
	 * One increment per failed or skipped ad attempt; the three network loaders compare the total
	 * against 6.
	 */
	private void countAdFailure() {
		this.adFailures++;
	}
	
	/**
	 * Builds the verse adapter with no cursor; rows appear once onLoadFinished swaps one in. The
	 * three parameters are captured when the adapter is built, and getView also reads the current
	 * fields. Commentary and notes show only when both are true, and numbers hide only when both
	 * are false. toggleOption therefore rebuilds the adapter after changing a flag.
	 */
	public DetailCursorAdapter createAdapter(
            final boolean showComments,
            final boolean showNotes,
            final boolean showNumbers) {
		return new DetailCursorAdapter(appContext,
								R.layout.street_undert, null, columnNames,
								viewIds, 2) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView has already moved the adapter's cursor to this position, so the
				// "mark" and "bis" reads below belong to this row. selectedCursor is also what
				// onDestroy closes.
				selectedCursor = getCursor();
				View view = super.getView(position, convertView, parent);
				// The tag is the DetailHolder the adapter attaches to each row view.
				viewHolder = (DetailCursorAdapter.DetailHolder) view.getTag();
				TextView verseTextView = viewHolder.text;
				TextView verseNumberView = viewHolder.number;
				TextView commentaryView = viewHolder.commentary;
				TextView nakedNoteView = viewHolder.crossReference;
				TextView subheadingView = viewHolder.subheading;
				ImageView moreButton = viewHolder.moreButton;
				ImageView shareView = viewHolder.shareButton;				
				// The text bound from "texto" may contain HTML, which is rendered here.
				String verseHtml = String.valueOf(verseTextView.getText());
				verseTextView.setText(Html.fromHtml(verseHtml));
				moreButton.setColorFilter(appContext.getResources().getColor(R.color.bcdtParcels));
				shareView.setColorFilter(appContext.getResources().getColor(R.color.trollinSkins));
				// "mark" is "0" for an unhighlighted verse and otherwise a colour index; "bis"
				// equal to "1" draws the verse in italics.
				String markIndex = selectedCursor.getString(selectedCursor.getColumnIndexOrThrow("mark"));
				String bisIndex = selectedCursor.getString(selectedCursor.getColumnIndexOrThrow("bis"));
				// The bound verse number must be plain digits, or parseInt throws while the row is
				// drawn.
				int rowVerseNumber = Integer.parseInt(verseNumberView.getText().toString());
				// The adapter's row id serves as the verse id for the note dialog opened from this
				// row.
				final int verseId = (int) verseAdapter.getItemId(position);
				// A search result holds highlight markup: the share takes the plain text.
				final String verseText = Html.fromHtml(verseHtml).toString();
				// A re-used row still holds another verse's commentary and note, which the context
				// menu reads: they are cleared before this verse's own are set.
				commentaryView.setText("");
				nakedNoteView.setText("");
				// Each optional section is switched on by a resource string equal to "1".
				// Subheadings are looked up by bookIndex, chapter and verse, and hidden when none
				// exists.
				if (appContext.getResources().getString(R.string.swatervWdyht).equals("1")) {
					String subheading = bibleDatabase.getSubheading(bookIndex,
						chapterNumber, rowVerseNumber);
					if (subheading != null) {
						subheadingView.setVisibility(View.VISIBLE);
						subheadingView.setText(subheading);
					} else {
						subheadingView.setVisibility(View.GONE);
					}
				} else {
					subheadingView.setVisibility(View.GONE);
				}
				// Commentary needs the resource flag, the captured parameter and the current field
				// all true. LinkMovement makes links inside the HTML commentary clickable.
				if (appContext.getResources().getString(R.string.nhcxzkMinute).equals("1") && showComments) {
					commentaryView.setMovementMethod(LinkMovement.getInstance());
					String comment = bibleDatabase.getCommentary(bookIndex,
							chapterNumber, rowVerseNumber);
					if (comment != null && ChapterActivity.this.showComments) {
						commentaryView.setVisibility(View.VISIBLE);
						commentaryView.setText(Html.fromHtml(comment));
					} else {
						commentaryView.setVisibility(View.GONE);
					}
				} else {
					commentaryView.setVisibility(View.GONE);
				}
				// Only the text before the first "|" is shown, so a stored note "first|second"
				// displays "first".
				if (appContext.getResources().getString(R.string.erfuxhFreel).equals("1") && showNotes) {
					String nakedNote = bibleDatabase.getNoteText(bookIndex,
							chapterNumber, rowVerseNumber);
					if (nakedNote != null && ChapterActivity.this.showNotes) {
						 nakedNoteView.setVisibility(View.VISIBLE);
						 nakedNoteView.setText(nakedNote.split("\\|")[0]);
					} else {
						nakedNoteView.setVisibility(View.GONE);
					}
				} else {
					nakedNoteView.setVisibility(View.GONE);
				}
				// The verse opened from the daily launch (dailyFlag 1) that has no highlight is
				// drawn with inverted colours. For example, with verseNumber 5 the row for verse 5
				// gets iconColor as background and backgroundColor as text.
				if (dailyFlag == 1 && rowVerseNumber == verseNumber
						&& markIndex.equals("0")) {		
					view.setBackgroundColor(iconColor);
					verseTextView.setTextColor(backgroundColor);
					verseNumberView.setTextColor(accentColor);
					moreButton.setColorFilter(accentColor);
					subheadingView.setTextColor(accentColor);
					shareView.setColorFilter(appContext.getResources().getColor(R.color.aqvthiHdqv));
				} else {
					// Every colour is reset here because rows are recycled; without this, a reused
					// row would keep the daily or highlight colours of the verse it showed before.
					view.setBackgroundColor(backgroundColor);
					verseTextView.setTextColor(textColor);
					verseNumberView.setTextColor(iconColor);
					moreButton.setColorFilter(iconColor);
					subheadingView.setTextColor(secondaryTextColor);
					shareView.setColorFilter(appContext.getResources().getColor(R.color.trollinSkins));
					// markIndex must be numeric, because it is parsed before the "0" test.
					int markColorId = Integer.parseInt(markIndex);
					if (!markIndex.equals("0")) {
						// The colour index is turned into a colour name and then into a colour. In
						// night mode (modType 2), the subheading, share, more and number views on
						// a highlighted row take the accent and fixed colours instead.
						view.setBackgroundColor(appHelper.getColorByName(appContext, appHelper.getColorName(markColorId)));
						if (modType == 2) {
							subheadingView.setTextColor(appContext.getResources().getColor(R.color.cujdefSouls));
							shareView.setColorFilter(appContext.getResources().getColor(R.color.omonHating));
							moreButton.setColorFilter(appContext.getResources().getColor(R.color.cujdefSouls));
							verseNumberView.setTextColor(appContext.getResources().getColor(R.color.cujdefSouls));
						}
					} else {
						// An unhighlighted row that is the requested verse gets a fixed tint;
						// every other unhighlighted row gets the plain background.
						view.setBackgroundColor(rowVerseNumber == verseNumber ? getResources().getColor(R.color.phxowfTsi) : backgroundColor);
					}
				}
				// Both branches set the typeface, so a recycled row never keeps italics from a
				// previous verse.
				if (bisIndex.equals("1")) {
					verseTextView.setTypeface(null, Typeface.ITALIC);
				} else {
					verseTextView.setTypeface(null, Typeface.NORMAL);
				}
				// Hidden numbers keep a 10 dp invisible view, so the verse text keeps its place in
				// the row.
				if (!ChapterActivity.this.showNumbers && !showNumbers) {
					verseNumberView.setWidth(appHelper.dpToPx(appContext, 10.0F));
					verseNumberView.setVisibility(View.INVISIBLE);
				}
				// The listeners are set again on every getView, so a recycled row acts on the
				// verse it now shows.
				nakedNoteView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						NoteManager.instance.openNote(appContext, verseId, 0);
						noteDialogOpened = true;
					}
				});
				moreButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openContextMenu(v);
					}
				});
				shareView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Uses the "FB" share format and the plain-text verse captured above, not
						// the HTML.
						String verse = appHelper.buildShareText(appContext,
								"FB", bookName,
								String.valueOf(chapterNumber),
								String.valueOf(rowVerseNumber), verseText);
						if (analytics != null) {
							 analytics.logEvent(appContext, "Verse", "Menu", "Facebook");
						}
						ShareLinkContent shareLinkContent =	new ShareLinkContent.Builder()
								.setQuote(verse)
								.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
										+ "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
								.build();
						ShareDialog shareDialog = new ShareDialog(ChapterActivity.this);
						shareDialog.show(shareLinkContent);
					}
				});
				return view;
			}
		};
	}

	/**
	 * Both loader ids share one query. The provider gets the chapter number in the selection
	 * argument and the book id in the sort-order argument, so its query method has to read them
	 * from those positions.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = BibleContentProvider.getInstance().versUri;
		return new CursorLoader(appContext, uri, null,
				String.valueOf(chapterNumber), null, String.valueOf(bookId));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		loadingContainer.setVisibility(View.INVISIBLE);
		if (data == null || data.isClosed()) {
			return;
		}
		data.moveToFirst();
		verseAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
        if (verseAdapter != null) {
            Cursor oldCursor = verseAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
	}

	/**
	 * Builds the legacy parameter map whose utterance id the progress listener uses to tell
	 * "Chapter", "Verse", "Header" and "Silence" utterances apart.
	 */
	private HashMap<String, String> utteranceParams(String utteranceId) {
		HashMap<String, String> params = new HashMap<>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
		return params;
	}
	
	/**
	 * Queues the chapter for reading, starting at speakIndex. The "Book chapter" header and a 1 s
	 * pause are queued only when speakIndex is 0. Each verse then queues its subheading with a 900
	 * ms pause and its text, tagged "Chapter", with an 800 ms pause. Reading therefore picks up
	 * after a stop: if onDone has moved speakIndex to 3, the next call starts at row 3 with no
	 * header.
	 */
	private void speakChapter(final Cursor cursor) {
		if (analytics != null) {
            analytics.logEvent(appContext, "Chapter", "TTS", bookName + " " + chapterNumber);
        }
		// While search is active or the engine has not finished initialising, the user gets a
		// toast and nothing is queued.
		if (!ttsReady || searchActive) {
			Toast.makeText(hostActivity, getResources().getStringArray(R.array.rhebrewBusine)[0], Toast.LENGTH_LONG).show();
			return;
		}
		// The soft reference may have been cleared; then the method returns quietly and the button
		// is not tinted.
		if (ttsRef == null || ttsRef.get() == null) {
			return;
		}
		HashMap<String, String> verseParams = utteranceParams("Chapter");
		HashMap<String, String> headerParams = utteranceParams("Header");
		HashMap<String, String> silenceParams = utteranceParams("Silence");
		if (appHelper.shouldShowHint(appContext)) {
            appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.sriverZerahi)), "SHORT", 4);
        }
		// The tint marks playback. onDone on the last verse, stop, pause and release put the
		// normal tint back.
		soundButton.setColorFilter(getResources().getColor(R.color.omonHating));
		if (speakIndex == 0) {
			// QUEUE_ADD appends to anything already queued, so the header, pauses and verses play
			// in the order they are added.
			ttsRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, headerParams);
			ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);
		}
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		// Stored so onDone can tell when the last verse (index cursorSize - 1) has finished.
		cursorSize = cursor.getCount();
		// moveToPosition fails when speakIndex is at or past the count, for example on an empty
		// chapter; then only the header and the closing utterance are queued.
		if (cursor.moveToPosition(speakIndex)) {
			do {
				// This local verse number is read from the cursor and hides the field of the same
				// name inside the loop.
				int verseNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
				String subheading = bibleDatabase.getSubheading(bookIndex, chapterNumber, verseNumber);
				// Empty subheadings and empty verse texts are skipped together with their pauses.
				if (subheading != null && !subheading.equals("")) {
					ttsRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
					ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
				}
				String verseText = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
				if (verseText != null && !verseText.equals("")) {
					ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, verseParams);
					ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceParams);
				}
			} while (cursor.moveToNext());
		}
		ttsRef.get().speak(null, TextToSpeech.QUEUE_ADD, verseParams);
	}
	
	/**
	 * Reads one verse: the header "Book chapter verse", a 1 s pause, the verse's subheading if it
	 * has one, then the text tagged "Verse". onDone resets speakIndex to 0 after a "Verse"
	 * utterance, so the next chapter play starts with the header.
	 */
	public void speakVerse(String text, String verseNumberText) {
		if (!ttsReady || searchActive || ttsRef == null || ttsRef.get() == null) {
			Toast.makeText(hostActivity, getResources().getStringArray(R.array.rhebrewBusine)[0], Toast.LENGTH_LONG).show();
			return;
		}
		HashMap<String, String> verseParams = utteranceParams("Verse");
		HashMap<String, String> headerParams = utteranceParams("Header");
		HashMap<String, String> silenceParams = utteranceParams("Silence");
		if (appHelper.shouldShowHint(appContext)) {
            appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.sriverZerahi)), "SHORT", 4);
        }
		soundButton.setColorFilter(getResources().getColor(R.color.omonHating));
		ttsRef.get().speak(bookName + " " + chapterNumber + " " + verseNumberText, TextToSpeech.QUEUE_ADD, headerParams);
		ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);
		// verseNumberText must be plain digits, because it is parsed as the subheading key.
		String subheading = bibleDatabase.getSubheading(bookIndex, chapterNumber, Integer.parseInt(verseNumberText));
		if (subheading != null && !subheading.equals("")) {
			ttsRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
			ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
		}
		ttsRef.get().speak(text, TextToSpeech.QUEUE_ADD, verseParams);
		ttsRef.get().speak(null, TextToSpeech.QUEUE_ADD, verseParams);
	}
	
	/**
	 * Flushes the queue but keeps the engine. speakIndex is left alone, so a later chapter play
	 * resumes at the first verse whose onDone has not arrived.
	 */
	private void stopSpeech() {
		if (ttsRef == null || ttsRef.get() == null) {
			return;
		}
		ttsRef.get().stop();
	}
	
	/**
	 * Stops and shuts down the engine and drops the reference, so the next play goes through
	 * initTts. ttsReady is not reset, but every caller also checks ttsRef, which is now null.
	 */
	private void releaseTts() {
		if (ttsRef != null && ttsRef.get() != null) {
			ttsRef.get().stop();
			ttsRef.get().shutdown();
			ttsRef = null;
		}
		if (utteranceListener != null) {
			utteranceListener = null;
		}
		if (soundButton != null) {
			soundButton.setColorFilter(getResources().getColor(R.color.bcdtParcels)); 
		}
	}
	
	private void initTts(final int mode, final String text, final String verseNumberText) {
		// Mode 1 reads the whole chapter and mode 2 reads the one verse passed in. Any other mode
		// only initialises the engine and closes the dialog. An engine left from an earlier start
		// (after an error) is shut down before the new one replaces it.
		releaseTts();
		// The dialog stays up until the first utterance starts or finishes, or until an init or
		// speech error dismisses it. Its title depends on whether a verse number was passed, which
		// is how mode 2 calls differ from mode 1.
		progressDialog = new ProgressDialog(appContext);
		if (verseNumberText != null && !verseNumberText.equals("")) {
			progressDialog.setTitle(getResources().getString(R.string.oprideGalilae));
		} else {
			progressDialog.setTitle(getResources().getString(R.string.jzoarGrapes));
		}
		progressDialog.setMessage(getResources().getString(R.string.qdzgwXgms));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		// The dialog is shown only while the host is not finishing.
		if (hostActivity != null && !hostActivity.isFinishing()) {
			progressDialog.show();
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The language defaults to a value from resources. The voice is null unless the user
		// picked one.
		this.ttsLanguage = prefs.getString("pref_audio_lang",
				getString(R.string.ytyuafAttacke));
		this.ttsVoice = prefs.getString("pref_audio_voices", null);
		this.speechRate = prefs.getInt("pref_audio_speed", 0);
		this.speechPitch = prefs.getInt("pref_audio_voice", 0);
		// stored values are tenths; 0 means the default
		this.speechRate = this.speechRate == 0 ? 1.1 : (float) this.speechRate / 10.0F;
		this.speechPitch = this.speechPitch == 0 ? 0.8 : (float) this.speechPitch / 10.0F;
		// The engine is bound to the application context and to the engine package named last.
		// onInit runs later and asynchronously, so the progress listener set below is in place
		// before any utterance is queued.
		ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status == TextToSpeech.SUCCESS) {
							try {
								if (ttsRef != null && ttsRef.get() != null) {
									// Stored as language_country ("es_MX") or a bare language.
									String[] languageParts = ttsLanguage.split("_");
									// A bare language such as "es" gives a Locale with an empty
									// country.
									ttsRef.get().setLanguage(new Locale(languageParts[0],
											languageParts.length > 1 ? languageParts[1] : ""));
									ttsRef.get().setPitch((float) speechPitch);
									ttsRef.get().setSpeechRate((float) speechRate);
								}
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									// The stored voice is a ";"-separated record: name, locale
									// with "_", two integers (quality and latency), a boolean
									// (network required) and a bracketed feature list. For example
									// "v;en_US;300;200;false;[a,b]" gives features {a, b}. The
									// name is checked for "male", then for "female", and the
									// matching word is added to the features.
									if (ttsVoice != null && ttsVoice.contains(";") && (ttsVoice.length() > 1)) {
										String[] voiceData = ttsVoice.split(";");
										if (voiceData.length > 1) {
											String[] voiceLocale = voiceData[1].split("_");
											String[] voiceFeatures = voiceData[5].substring(1, voiceData[5].length() - 1).split(",");
											Set<String> voiceFeaturesSet = new HashSet<>(Arrays.asList(voiceFeatures));
											if (voiceData[0].contains("male")) {
												voiceFeaturesSet.add("male");
											} else if (voiceData[0].contains("female")) {
												voiceFeaturesSet.add("female");
											}
											Voice voice = new Voice(voiceData[0],
													new Locale(voiceLocale[0], voiceLocale[1]),
													Integer.parseInt(voiceData[2]), Integer.parseInt(voiceData[3]),
													Boolean.parseBoolean(voiceData[4]), voiceFeaturesSet);
											if (ttsRef != null && ttsRef.get() != null) {
												ttsRef.get().setVoice(voice);
											}
										}
									}
								}
								// Only after a successful init is the engine marked ready and the
								// request that caused the init carried out.
								ttsReady = true;
								if (mode == 1) {
									speakChapter(verseAdapter.getCursor());
								} else if (mode == 2) {
									speakVerse(text, verseNumberText);
								} else {
									progressDialog.dismiss();
								}
							} catch (NullPointerException e) {
							}
						} else if (status == TextToSpeech.ERROR) {
							// On an init error the engine is marked not ready and the user is told
							// with a toast.
							ttsReady = false;
							progressDialog.dismiss();
							Toast.makeText(hostActivity, getResources().getStringArray(R.array.rhebrewBusine)[0], Toast.LENGTH_LONG).show();
						}
					}
				}, "com.google.android.tts"));
		// The listener is attached straight after construction and is also kept in
		// utteranceListener.
		if (ttsRef != null && ttsRef.get() != null) {
			ttsRef.get().setOnUtteranceProgressListener(utteranceListener = new UtteranceProgressListener() {
				@Override
				public void onDone(String utteranceId) {
					progressDialog.dismiss();
					// Every finished verse ("Chapter") moves speakIndex on to the next unread row.
					// The chapter's last verse, or a single "Verse" run, resets it to 0 so the
					// next play starts with the header.
					if (utteranceId.equals("Chapter") && speakIndex < cursorSize - 1) {
						// With cursorSize 5, the verses at indexes 0 to 3 each step speakIndex up
						// here. When the verse at index 4 finishes, the branch below resets it to
						// 0.
						speakIndex++;
					} else if (utteranceId.equals("Chapter") || utteranceId.equals("Verse")) {
						// The tint is reset on the main thread by posting to the list view, since
						// views must not be touched from the engine's callback thread.
						listView.post(new Runnable() {
							@Override
							public void run() {
								try {
									soundButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
								} catch (Exception e) {
								}
							}
						});
						speakIndex = 0;
					}
				}

				@Override
				public void onError(String utteranceId) {
					// Any speech error forgets the reading position and marks the engine not
					// ready, so the next play re-creates it through initTts.
					speakIndex = 0;
					ttsReady = false;
					progressDialog.dismiss();
					// Like onDone, this arrives off the main thread: the toast goes through the
					// list view's queue.
					listView.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(hostActivity, getResources().getStringArray(R.array.rhebrewBusine)[0], Toast.LENGTH_LONG).show();
						}
					});
				}

				@Override
				public void onRangeStart(String utteranceId, int start, int end, int frame) {
					// Whichever progress callback comes first dismisses the loading dialog.
					progressDialog.dismiss();
				}

				@Override
				public void onStart(String utteranceId) {
					progressDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Handles a tap on any button in the verse bottom sheet. It closes the sheet, reads back the
	 * verse saved by showVerseSheet, and acts on the tapped view: each colour button toggles that
	 * colour as the verse's highlight, and the other buttons bookmark, open a note, copy, share,
	 * or share as an image. It always ends by restarting the loader, so the list redraws with the
	 * new marks.
	 */
	public void onBottomMenuClick(View v) {
		if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
		// These defaults ("1", an empty text, position 0) are used only if no sheet was ever
		// opened in this app's preferences.
		final String selectedVerse = prefs.getString("ver_id_color", "1");
		final String selectedVerseNumber = prefs.getString("kfugskCauseber", "1");
		final String selectedVerseText = prefs.getString("ver_text", "");
		final int selectedVerseIndex = prefs.getInt("ver_position_color", 0);
		// The row's colour at the moment it was tapped, saved by showVerseSheet; animateHighlight
		// starts or ends on it.
		int currentBackgroundColor = prefs.getInt("ver_prior_color", backgroundColor);
		// The row view at the saved list position is the one that receives the colour animation
		// below.
		View verseView = appHelper.getListItemView(selectedVerseIndex, listView);
		String verse = appHelper.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), selectedVerseNumber, selectedVerseText);
		String colorName = null;
		boolean marked = false;
		int viewId = v.getId();

		if (viewId == R.id.gray) {
			colorName = "SoftGray";
			// toggleMark returns whether the verse is highlighted afterwards; that result picks
			// the animation direction below.
			marked = bibleDatabase.toggleMark(selectedVerse, appHelper.getColorIdByName(colorName));
		} else if (viewId == R.id.blue) {
			colorName = "SoftBlue";
			marked = bibleDatabase.toggleMark(selectedVerse, appHelper.getColorIdByName(colorName));
		} else if (viewId == R.id.pink) {
			colorName = "SoftPink";
			marked = bibleDatabase.toggleMark(selectedVerse, appHelper.getColorIdByName(colorName));
		} else if (viewId == R.id.skyblue) {
			colorName = "SoftSkyblue";
			marked = bibleDatabase.toggleMark(selectedVerse, appHelper.getColorIdByName(colorName));
		} else if (viewId == R.id.marineblue) {
			colorName = "SoftMarineblue";
			marked = bibleDatabase.toggleMark(selectedVerse, appHelper.getColorIdByName(colorName));
		} else if (viewId == R.id.yellow) {
			colorName = "SoftYellow";
			marked = bibleDatabase.toggleMark(selectedVerse, appHelper.getColorIdByName(colorName));
		} else if (viewId == R.id.orange) {
			colorName = "SoftOrange";
			marked = bibleDatabase.toggleMark(selectedVerse, appHelper.getColorIdByName(colorName));
		} else if (viewId == R.id.violet) {
			colorName = "SoftViolet";
			marked = bibleDatabase.toggleMark(selectedVerse, appHelper.getColorIdByName(colorName));
		} else if (viewId == R.id.green) {
			colorName = "SoftGreen";
			marked = bibleDatabase.toggleMark(selectedVerse, appHelper.getColorIdByName(colorName));
		} else if (viewId == R.id.brown) {
			colorName = "SoftBrown";
			marked = bibleDatabase.toggleMark(selectedVerse, appHelper.getColorIdByName(colorName));
		} else if (viewId == R.id.osxejnSimon || viewId == R.id.txt_favorites) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            }
			if (bibleDatabase.toggleBookmark(selectedVerse)) {
				appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ysixtyPresen)), "SHORT", 1);
			} else {
				appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.rkpsocNarro)), "SHORT", 1);
			}
		} else if (viewId == R.id.kiqhdaGlorie || viewId == R.id.txt_note) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
            }
			// The saved verse id must be numeric, because it is parsed for the note dialog.
			NoteManager.instance.openNote(appContext, Integer.parseInt(selectedVerse), 0);
			noteDialogOpened = true;
        } else if (viewId == R.id.ddeutxFhucq || viewId == R.id.txt_copy) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
            }
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), selectedVerseText);
				clipboard.setPrimaryClip(clip);
				appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.emonthPrivat)), "SHORT", 0);
			}
		} else if (viewId == R.id.hoverquMzy || viewId == R.id.ffcduhPharis) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Share");
            }
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gusivkApcen));
			sendIntent.putExtra(Intent.EXTRA_TEXT, verse);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.vvyguzMoved)));
		} else if (viewId == R.id.titwsvAsrbg || viewId == R.id.txt_img) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Share as img");
            }
			// The image screen receives the verse, book and chapter data and this instance's
			// background image. The action is the current time in milliseconds, so it differs on
			// every launch.
			Intent oIntent = new Intent(appContext, VerseImageActivity.class);
			oIntent.putExtra("ChapQuant", chapterCount);
			oIntent.putExtra("v_text", selectedVerseText);
			oIntent.putExtra("b_name", bookName);
			oIntent.putExtra("v_number", Integer.parseInt(selectedVerseNumber));
			oIntent.putExtra("c_number", chapterNumber);
			oIntent.putExtra("b_id", bookId);
			oIntent.putExtra("imgBg", backgroundImage);
			oIntent.putExtra("ref","Verses");
			oIntent.putExtra("from", "verse");
			oIntent.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(oIntent);
		}
		if (colorName != null) {
			if (marked) {
				appHelper.animateHighlight(appContext, verseView, currentBackgroundColor,
						appHelper.getColorByName(appContext, colorName), 300, dailyFlag);
				appHelper.showMessage(appContext, rootView,
						String.valueOf(getResources().getText(R.string.uqdkonBrta)),
						"SHORT", 3);
			} else {
				// the same colour again removes the highlight
				appHelper.animateHighlight(appContext, verseView,
						appHelper.getColorByName(appContext, colorName), currentBackgroundColor, 300, dailyFlag);
			}
		}
		// The tapped button is shown as selected, and the restarted loader re-reads "mark" so
		// every row's colour matches the database.
		v.setSelected(true);
		LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
	}

	/**
	 * Builds the screen: records the orientation, initialises ads and billing, reads display
	 * preferences and the launch extras, starts the verse loader behind a loading overlay, and
	 * creates the adapter. It then wires every button, the list, search filtering and swipe
	 * navigation. The ad cascade starts here unless ads are turned off or bought.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barjes_thummi);
		int mDeviceOrientation = getResources().getConfiguration().orientation;

		// AppState keeps the last orientation seen. A different one marks this start as a reload,
		// which suppresses the rate prompt in onResume. The first start just records it.
		if (AppState.orientation != 0) {
			if (AppState.orientation != mDeviceOrientation) {
				reloadNeeded = true;
                AppState.orientation = mDeviceOrientation;
            }
		} else {
            AppState.orientation = mDeviceOrientation;
        }
		hostActivity = this;
		ActionBar actionBar = getSupportActionBar();
		// The window style and the ad and billing SDKs are set up before any ad loader in the
		// switch below runs.
		appHelper.applyWindowStyle(appContext, getWindow());
		appHelper.initAdsSdk(appContext.getApplicationContext());
		appHelper.initBilling(appContext.getApplicationContext());
		rootView = findViewById(android.R.id.content);
		bottomBar = findViewById(R.id.efciApprov);
		adContainer = findViewById(R.id.jqybsVwu);
		emptyView = findViewById(android.R.id.empty);
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
			// A custom title view replaces the action bar title; tapping it opens the chapter
			// chooser.
			View v = LayoutInflater.from(this).inflate(R.layout.armie_thirty, null);			
			titleView = v.findViewById(R.id.wiksdjAddit);
			actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
		}
        fontSize = prefs.getInt("fontSize", 0);
        bookCount = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        modType = prefs.getInt("modType", 1);
        purchased = prefs.getBoolean("isPurchased", false);
        // Counts chapter screens opened during the process, since AppState is static.
        AppState.chapterViews++;
        AppState.textKey = prefs.getString("hwingsWayside", "DEFAULT");

        if (analytics != null) {
            analytics.logScreenView(this, "Verses");
        }
		LinearLayout contenido = findViewById(R.id.contenido);
		// The layout type picks which step of the cascade starts: 0 hides the container, 1
		// Facebook native, 2 AdMob native, 3 web banner, 4 AdMob banner. Each step then falls back
		// through the others.
		if (appHelper.canShowAds(appContext) && !noBanner && !purchased) {
			switch (appHelper.getAdLayoutType(this)) {
				case 0:			
					if (adContainer != null) {
						adContainer.removeAllViews();
						adContainer.setVisibility(View.GONE);
						contenido.setPadding(0, 0, 0, 0);
					}
					break;
				case 1:
					loadFacebookNative();
					break;
				case 2:
					loadAdmobNative();
					break;
				case 3:
					loadWebBanner();
					break;
				case 4:
					loadAdmobBanner();
					break;
			}
		}		
		// No banner or a purchase hides the ad container and removes the padding that was left for
		// it.
		if (noBanner || purchased) {
			adContainer.setVisibility(View.GONE);
			contenido.setPadding(0, 0, 0, 0);
		}
		// Cached colours. getView paints rows with them, and the context menu compares a row's
		// background against backgroundColor to decide whether it is highlighted.
		backgroundColor = getResources().getColor(R.color.fherdsZginr);
		textColor = getResources().getColor(R.color.omonHating);
		iconColor = getResources().getColor(R.color.bcdtParcels);
		accentColor = getResources().getColor(R.color.cujdefSouls);
		secondaryTextColor = getResources().getColor(R.color.nefhxrEbcd);
		// modType is 1 or 2, the values AppCompatDelegate uses for night mode off and on.
		AppCompatDelegate.setDefaultNightMode(modType);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bookId = extras.getInt("Book");
			chapterNumber = extras.getInt("Chap");
			verseNumber = extras.getInt("Ver");
			chapterCount = extras.getInt("ChapQuant");
			bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
			referer = extras.getString("Referer");
			// A "Daily" extra of 1 stores this chapter as the last one read in this book and this
			// book as the last book, and cancels the notification with the id used here.
			if (dailyFlag == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookId);
				editor.apply();
				NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				if (mNotifyMgr != null) {
					mNotifyMgr.cancel(3010);
				}
			}
		}
		
		listView = findViewById(android.R.id.list);		
		// The filter is done by the FilterQueryProvider set below, which runs database queries.
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(scrollListener);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setSelector(R.color.slazaruWobyh);
		// A full-screen overlay with a centred spinner covers the list until onLoadFinished hides
		// it.
		loadingContainer = new RelativeLayout(appContext);
		loadingContainer.setBackgroundColor(getResources().getColor(R.color.fherdsZginr));
		ProgressBar pb = new ProgressBar(appContext, null, android.R.attr.progressBarStyleLarge);
		pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pb.setIndeterminate(true);
		listView.setEmptyView(pb);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingContainer.addView(pb, layoutParams);
		rootView.addView(loadingContainer);
		// Loader 112 is the only loader used. Every later restart uses the same id with this
		// activity as callbacks, and forceLoad starts the first query at once.
		LoaderManager.getInstance(hostActivity).initLoader(112, null, this).forceLoad();
		String titleText = MessageFormat.format("{0} {1}", bookName, chapterNumber);
		titleView.setText(titleText);
		// getView keys subheadings, commentary and notes on this book number.
		bookIndex = bibleDatabase.getBookNumber(bookId);
		verseAdapter = createAdapter(showComments, showNotes, showNumbers);
		listView.setAdapter(verseAdapter);
		// Positions are 0-based, so verse 5 scrolls to position 4. It is posted so the list has
		// been laid out first, and any exception is ignored.
		if (verseNumber != 0) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					try {
						listView.smoothScrollToPositionFromTop(verseNumber-1, 0, 120);
						listView.setSelection(verseNumber-1);
					} catch (Exception e) {
					}
				}
			});
		}		
		ImageView homeButton = findViewById(R.id.home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent oIntent = new Intent(ChapterActivity.this, MainActivity.class);
				startActivity(oIntent);
			}
		});
		final ImageView prevButton = findViewById(R.id.prev);
		final ImageView nextButton = findViewById(R.id.next);
		// The previous and next arrows are greyed at the first chapter of book 1 and the last
		// chapter of the last book. They stay clickable, and navigateChapter stops there.
		if (bookId == 1 && chapterNumber == 1) {
			prevButton.setColorFilter(getResources().getColor(R.color.nushgJozacar));
		} else {
			prevButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
		}
		if (bookId == bookCount && chapterNumber == chapterCount) {
			nextButton.setColorFilter(getResources().getColor(R.color.nushgJozacar));
		} else {
			nextButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
		}
		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				navigateChapter("prev");
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				navigateChapter("next");
			}
		});		
		soundButton = findViewById(R.id.sound);
		soundButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
		soundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A single button acts as play and stop: a speaking engine is stopped, a ready
				// engine reads the chapter, and otherwise initTts creates the engine in mode 1 and
				// then reads the chapter.
				if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
					ttsRef.get().stop();
					soundButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
				} else {
					if (ttsReady && ttsRef != null && ttsRef.get() != null) {
						speakChapter(verseAdapter.getCursor());
					} else {
						initTts(1, "", "");
					}
				}
			}
		});
		commentsButton = findViewById(R.id.comments);
		// A resource value of "0" removes the comments feature; otherwise the icon's tint shows
		// whether comments are on.
		if (getResources().getString(R.string.nhcxzkMinute).equals("0")) {
			commentsButton.setVisibility(View.GONE);
		} else {
			if (showComments) {
				commentsButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
			} else {
				commentsButton.setColorFilter(getResources().getColor(R.color.ykyfimPcbyw));
			}
			commentsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleOption(1);
				}
			});
		}
		notesButton = findViewById(R.id.notes);
		if (getResources().getString(R.string.erfuxhFreel).equals("0")) {
			notesButton.setVisibility(View.GONE);
		} else {
			if (showNotes) {
				notesButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
			} else {
				notesButton.setColorFilter(getResources().getColor(R.color.ykyfimPcbyw));
			}
			notesButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleOption(2);
				}
			});
		}
		numbersButton = findViewById(R.id.numbers);
		if (showNumbers) {
			numbersButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
		} else {
			numbersButton.setColorFilter(getResources().getColor(R.color.ykyfimPcbyw));
		}
		numbersButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleOption(3);
			}
		});
		ImageView textSizeButton = findViewById(R.id.text);
		textSizeButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
		textSizeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Click", "Font");
                }
				FontManager.instance.showFontDialog(
                        appContext,
                        verseNumber,
                        bookId,
                        chapterNumber,
                        chapterCount,
                        bookName,
                        dailyFlag
				);
				fontDialogOpened = true;
			}
		});
		// Registers the whole list for context menus; each row's "more" button opens the menu
		// through openContextMenu.
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on an unhighlighted verse opens the colour sheet, while a tap on a
				// highlighted one clears its mark at once. The row's current colour is read from
				// its ColorDrawable, which is what setBackgroundColor in getView leaves there.
				selectedCursor = (Cursor) verseAdapter.getItem(position);
				if (selectedCursor == null) {
					return;
				}
				DetailCursorAdapter.DetailHolder viewHolder = (DetailCursorAdapter.DetailHolder) view.getTag();
				final String verseText = String.valueOf(viewHolder.text.getText());
				final String verseNumber = String.valueOf(viewHolder.number.getText());
				// The row id is used as the verse id for the mark table.
				final String verse = String.valueOf(id);
				String markIndex = selectedCursor.getString(selectedCursor.getColumnIndexOrThrow("mark"));	
				int backgroundColor = ((ColorDrawable) view.getBackground()).getColor();
				if (markIndex.equals("0")) {
					showVerseSheet(verse, position, backgroundColor, verseNumber, verseText);
				} else {
					bibleDatabase.toggleMark(verse, 0);
					appHelper.animateHighlight(appContext, view, backgroundColor, ChapterActivity.this.backgroundColor, 300, dailyFlag);
					appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.famalekJerem)), "SHORT", 3);
				}
				view.setSelected(true);
				LoaderManager.getInstance(hostActivity).restartLoader(112, null, ChapterActivity.this);
			}
		});
		// An empty query returns the current cursor, a single character returns the whole chapter,
		// and two or more characters run a text search. So "l" still lists every verse, while "lo"
		// filters.
		verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
				if (constraint == null || constraint.length() == 0) {
					return verseAdapter.getCursor();
				} else {
					if (constraint.length() > 1) {
                        return bibleDatabase.searchVerses(bookId, chapterNumber,
                                constraint.toString());
                    } else {
						return bibleDatabase.getVerses(bookId, chapterNumber);
					}
				}
			}
		});		
		titleView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChapterDialogManager.instance.showChapters(appContext, bookId, chapterCount, bookName);
				chapterDialogOpened = true;
			}
		});
		// Swiping right goes to the previous chapter and swiping left to the next; the listener
		// also shows and hides the bottom bar.
		listView.setOnTouchListener(new SwipeTouchListener(appContext) {
			@Override
			public void onSwipeRight() {
                navigateChapter("prev");
			}
			@Override
			public void onSwipeLeft() {
                navigateChapter("next");
			}
			@Override
			public void onShowBar() {
				bottomBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onHideBar() {
				bottomBar.setVisibility(View.GONE);
			}
		});
		// Picked once per instance; both share-as-image paths pass it on.
		backgroundImage = appHelper.getRandomBackgroundId(appContext);
	}

	/**
	 * Saves the chosen verse's id, list position, current row colour, number and text to
	 * preferences, where onBottomMenuClick reads them back. It then shows a bottom sheet with a
	 * layout chosen by API level. This runs on the UI thread and shows nothing while the host is
	 * finishing.
	 */
	public void showVerseSheet(final String vId, final int index, final int prior, final String number, final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("ver_id_color", vId);
				editor.putInt("ver_position_color", index);
				editor.putInt("ver_prior_color", prior);
				editor.putString("kfugskCauseber", number);
				editor.putString("ver_text", text);
				editor.apply();
				int layout;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					layout = R.layout.solomo_gentile;
				} else {
					layout = R.layout.father_ephod;
				}
				View view = getLayoutInflater().inflate(layout, null);
				bottomSheet = new BottomSheetDialog(ChapterActivity.this);
				bottomSheet.setContentView(view);
				if (hostActivity != null && !hostActivity.isFinishing()) {
					bottomSheet.show();
				}
			}
		});
	}
	
	/**
	 * Opens the previous or next chapter in a new instance of this activity, crossing into the
	 * neighbouring book at either end. Going back from chapter 1 of book 5 opens the last chapter
	 * of book 4, and going forward from a last chapter opens chapter 1 of the next book. Each move
	 * stops speech, closes the sheet, stores the destination as the last chapter read for its
	 * book, and finishes this instance when it was opened with the Daily extra.
	 */
	public void navigateChapter(String to) {
		if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
		switch (to) {
			case "prev":
				stopSpeech();
				if (chapterNumber != 1) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
					editor.apply();
					Intent oIntent = new Intent(ChapterActivity.this, ChapterActivity.class);
					oIntent.putExtra("Book", bookId);
					oIntent.putExtra("Chap", chapterNumber - 1);
					oIntent.putExtra("ChapQuant", chapterCount);
					oIntent.putExtra("BookName", bookName);
					oIntent.putExtra("Referer", "Ver");
					if (dailyFlag != 0) {
                        finish();
                    }
					startActivity(oIntent);
				} else {
					int previousBookId = bookId - 1;
					// There is no book before book 1, so nothing happens.
					if (previousBookId == 0) {
                        return;
                    }
					String previousBookName = bibleDatabase.getBookNameById(previousBookId);
					int previousBookChapterCount = bibleDatabase.getChapterCount(previousBookId);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("last" + previousBookName, String.valueOf(previousBookChapterCount));
					editor.apply();
					Intent oIntent = new Intent(ChapterActivity.this, ChapterActivity.class);
					oIntent.putExtra("Book", previousBookId);
					oIntent.putExtra("Chap", previousBookChapterCount);
					oIntent.putExtra("ChapQuant", previousBookChapterCount);
					oIntent.putExtra("BookName", previousBookName);
					oIntent.putExtra("Referer", "Ver");
					if (dailyFlag != 0) {
                        finish();
                    }
					startActivity(oIntent);
				}
				overridePendingTransition(R.anim.witness_vessels, R.anim.jevyx_offerin);
				break;
			case "next":
				stopSpeech();
				if (chapterNumber != chapterCount) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
					editor.apply();
					Intent oIntent = new Intent(ChapterActivity.this, ChapterActivity.class);
					oIntent.putExtra("Book", bookId);
					oIntent.putExtra("Chap", chapterNumber + 1);
					oIntent.putExtra("ChapQuant", chapterCount);
					oIntent.putExtra("BookName", bookName);
					oIntent.putExtra("Referer", "Ver");
					if (dailyFlag != 0) {
                        finish();
                    }
					startActivity(oIntent);
					overridePendingTransition(R.anim.havila_knowle, R.anim.togethe_conditi);
				} else {
					int nextBookId = bookId + 1;
					// bookCount comes from the "bookTotal" preference. If that was never stored it
					// is 0, and moving past a book's last chapter never happens.
					if (nextBookId > bookCount) {
                        return;
                    }
					String nextBookName = bibleDatabase.getBookNameById(nextBookId);
					int nextBookChapterCount = bibleDatabase.getChapterCount(nextBookId);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("last" + nextBookName, String.valueOf(1));
					editor.apply();
					Intent oIntent = new Intent(ChapterActivity.this, ChapterActivity.class);
					oIntent.putExtra("Book", nextBookId);
					oIntent.putExtra("Chap", 1);
					oIntent.putExtra("ChapQuant", nextBookChapterCount);
					oIntent.putExtra("BookName", nextBookName);
					oIntent.putExtra("Referer", "Ver");
					if (dailyFlag != 0) {
                        finish();
                    }
					startActivity(oIntent);
					overridePendingTransition(R.anim.havila_knowle, R.anim.togethe_conditi);
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		releaseTts();
		AppState.backPressCount += 1;
		// every tenth back press asks before leaving
		if (AppState.backPressCount < 10) {
			super.onBackPressed();
			return;
		}
		exitDialog = new Dialog(ChapterActivity.this, R.style.popupRationaleStyle);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setCancelable(true);
		LayoutInflater li = LayoutInflater.from(ChapterActivity.this);
		LinearLayout dialogView = (LinearLayout) li.inflate(R.layout.togeth_berechi, null);
		Button yesBtn = dialogView.findViewById(R.id.yes);
		Button moreBtn = dialogView.findViewById(R.id.more);
		Button noBtn = dialogView.findViewById(R.id.no);
		exitDialog.setContentView(dialogView);
		if (hostActivity != null && !hostActivity.isFinishing()) {
			exitDialog.show();
		}
		yesBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitDialog.dismiss();
				exitDialog.cancel();
				// finishAffinity closes every activity of this task, not just this one.
				AppState.backPressCount = 0;
				AppState.inForeground = false;
				appHelper.setRunning(getApplicationContext(), false);
				finishAffinity();
			}
		});
		moreBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitDialog.dismiss();
				exitDialog.cancel();
				AppState.backPressCount = 0;
				if (analytics != null) {
                    analytics.logEvent(appContext, "Exit menu", "Button", "More");
                }
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cpowerSelah)));
				startActivity(browserIntent);
				appHelper.setRunning(getApplicationContext(), false);
				finishAffinity();
			}
		});
		noBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				AppState.backPressCount = 0;
				exitDialog.dismiss();
				// Calls the parent method directly so this back press skips the counter check
				// above.
				ChapterActivity.super.onBackPressed();
			}
		});
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation takes the same path as the back button, including the counter and the exit
		// dialog.
		onBackPressed();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		Intent oIntent = null;
		int itemId = item.getItemId();
		if (itemId == R.id.init) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Home");
            }
			oIntent = new Intent(this, MainActivity.class);
		} else if (itemId == R.id.favorites) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Favorites");
            }
			oIntent = new Intent(this, FavoritesActivity.class);
		} else if (itemId == R.id.notes) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Notes");
            }
			oIntent = new Intent(this, NotesActivity.class);
		} else if (itemId == R.id.highlighted) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Highlighted");
            }
			oIntent = new Intent(this, HighlightsActivity.class);
		} else if (itemId == R.id.chapters) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Chap modal");
            }
			ChapterDialogManager.instance.showChapters(appContext, bookId, chapterCount, bookName);
			chapterDialogOpened = true;
			return true;
		} else if (itemId == R.id.listen) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Listen");
            }
			if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
				ttsRef.get().stop();
				soundButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
			} else {
				if (ttsReady && ttsRef != null && ttsRef.get() != null) {
					speakChapter(verseAdapter.getCursor());
				} else {
					initTts(1, "", "");
				}
			}
			return true;
		} else if (itemId == R.id.comen) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Show comments");
            }
			toggleOption(1);
			return true;
		} else if (itemId == R.id.note) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Show notes");
            }
			toggleOption(2);
			return true;
		} else if (itemId == R.id.numbers) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Show numbers");
            }
			toggleOption(3);
			return true;
		} else if (itemId == R.id.menu_daily) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Daily");
            }
			oIntent = new Intent(this, VerseImageActivity.class);
			final ArrayList<String> dailyVerseParts = appHelper.getDailyVerseParts(appContext);
			if (dailyVerseParts.size() > 0) {
				int chapterCountDaily = Integer.parseInt(dailyVerseParts.get(0));
				String verseTextDaily = dailyVerseParts.get(1);
				int bookIdDaily =  Integer.parseInt(dailyVerseParts.get(2));
				String bookNameDaily =  dailyVerseParts.get(3);
				int verseNumberDaily =  Integer.parseInt(dailyVerseParts.get(4));
				int chapterNumberDaily =  Integer.parseInt(dailyVerseParts.get(5));
				int backgroundImageDaily =  Integer.parseInt(dailyVerseParts.get(7));
				oIntent.putExtra("ChapQuant", chapterCountDaily);
				oIntent.putExtra("v_text", verseTextDaily);
				oIntent.putExtra("b_name", bookNameDaily);
				oIntent.putExtra("v_number", verseNumberDaily);
				oIntent.putExtra("c_number", chapterNumberDaily);
				oIntent.putExtra("b_id", bookIdDaily);
				oIntent.putExtra("imgBg", backgroundImageDaily);
				oIntent.putExtra("from", "daily");
			}
		} else if (itemId == R.id.menu_random) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Random");
            }
			oIntent = new Intent(this, VerseImageActivity.class);
		} else if (itemId == R.id.text_size) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Text size");
            }
			FontManager.instance.showFontDialog(
					appContext,
					verseNumber,
					bookId,
					chapterNumber,
					chapterCount,
					bookName,
					this.dailyFlag
			);
			fontDialogOpened = true;
			return true;
		} else if (itemId == R.id.menu_ads) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Remove ads");
            }
			oIntent = new Intent(this, RemoveAdsActivity.class);
		} else if (itemId == R.id.menu_settings) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Settings");
            }
			oIntent = new Intent(this, SettingsActivity.class);
		} else if (itemId == R.id.menu_night) {				
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Night");
            }
			// 1 is day mode, 2 is night mode
			if (modType != 1) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("modType", modType).apply();
			releaseTts();
			recreate();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
		startActivity(oIntent);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bptyq_jerus, menu);		
		MenuItem fav = menu.findItem(R.id.fav);
		MenuItem mark = menu.findItem(R.id.mark);
		MenuItem whats = menu.findItem(R.id.whats);
		MenuItem note = menu.findItem(R.id.note);
		MenuItem copycom = menu.findItem(R.id.copycom);		
		AdapterView.AdapterContextMenuInfo adaptermenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout listItemView = (LinearLayout) adaptermenuInfo.targetView;
		DetailCursorAdapter.DetailHolder viewHolder = (DetailCursorAdapter.DetailHolder) listItemView.getTag();
		TextView verseCommentaryView = viewHolder.commentary;
		TextView noteView = viewHolder.crossReference;
		String verseComment=String.valueOf(verseCommentaryView.getText());
		String verseId=String.valueOf(adaptermenuInfo.id);
		String verseNote=String.valueOf(noteView.getText());
		if (getResources().getString(R.string.nhcxzkMinute).equals("0")) {
            copycom.setVisible(false);
        }
		if (verseComment.equals("") || verseComment.contentEquals(appContext.getResources().getText(R.string.emonthPrivat))) {
            copycom.setVisible(false);
        }
		if (getResources().getString(R.string.erfuxhFreel).equals("0")) {
			note.setVisible(false);
        } else {
			if (!verseNote.equals("") && !verseNote.contentEquals(appContext.getResources().getText(R.string.flooseOrdere))) {
				note.setTitle(getResources().getText(R.string.udovesRnawk));
				menu.add(Menu.NONE, 7777, 9, appContext.getResources().getText(R.string.pdeeperJibwf));
			}
		}
		whats.setVisible(appHelper.isWhatsAppInstalled(appContext));
		if (bibleDatabase.isVerseBookmarked(verseId)) {
			fav.setTitle(getResources().getText(R.string.pxhbgBaal));
        }
		// A row whose background equals the plain background counts as unhighlighted, which picks
		// the item title.
		if (((ColorDrawable) listItemView.getBackground()).getColor() == backgroundColor) {
			mark.setTitle(getResources().getText(R.string.cburnedSeein));
		} else {
            mark.setTitle(getResources().getText(R.string.zcoloureFourth));
        }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = menuInfo.position;
		long verseId = menuInfo.id;
		selectedCursor = (Cursor) verseAdapter.getItem(position);
		// A missing or empty cursor at this position leaves the item to the default handler.
		if (selectedCursor == null) {
			return super.onContextItemSelected(item);
		}
		if (selectedCursor.getCount() == 0) {
            return super.onContextItemSelected(item);
        }
		LinearLayout listItemView = (LinearLayout) menuInfo.targetView;
		DetailCursorAdapter.DetailHolder viewHolder = (DetailCursorAdapter.DetailHolder) listItemView.getTag();
		TextView verseNumberView = viewHolder.number;
		TextView verseTextView = viewHolder.text;
		TextView verseCommentaryView = viewHolder.commentary;
		TextView verseNoteView = viewHolder.crossReference;
		String listItemData = String.valueOf(verseId);
		String verseNumberData = String.valueOf(verseNumberView.getText());
		String verseTextData = String.valueOf(verseTextView.getText());
		String verseCommentaryData = String.valueOf(verseCommentaryView.getText());
		String verseNoteData = String.valueOf(verseNoteView.getText());
		String verseFacebookText = appHelper.buildShareText(appContext, "FB", bookName, String.valueOf(chapterNumber), verseNumberData, verseTextData);
		String verseOtherText = appHelper.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), verseNumberData, verseTextData);
		String verseWhatsAppText = appHelper.buildShareText(appContext, "WA", bookName, String.valueOf(chapterNumber), verseNumberData, verseTextData);
		if (id == R.id.fav) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Favorites");
            }
			if (bibleDatabase.toggleBookmark(listItemData)) {
				appHelper.showMessage(appContext, rootView,
                        String.valueOf(getResources().getText(R.string.ysixtyPresen)),
                        "SHORT", 1);
			} else {
				appHelper.showMessage(appContext, rootView,
						String.valueOf(getResources().getText(R.string.rkpsocNarro)),
						"SHORT", 1);
			}				
			LoaderManager.getInstance(hostActivity).restartLoader(112, null, ChapterActivity.this);
			return true;
		}
		if (id == R.id.mark) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Mark");
            }
			int backgroundColor = ((ColorDrawable) listItemView.getBackground()).getColor();
			String markIndex = selectedCursor.getString(selectedCursor.getColumnIndexOrThrow("mark"));
			if (markIndex.equals("0")) {
				showVerseSheet(listItemData, position, backgroundColor, verseNumberData, verseTextData);
			} else {
				bibleDatabase.toggleMark(listItemData, 0);
				appHelper.animateHighlight(appContext, listItemView, backgroundColor, this.backgroundColor, 300, 0);
				appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.famalekJerem)), "SHORT", 3);
			}				
			LoaderManager.getInstance(hostActivity).restartLoader(112, null, ChapterActivity.this);
			return true;
		}
		if (id == R.id.listen) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Listen");
            }
			if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
				stopSpeech();
				soundButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
			} else {
				if (ttsReady && ttsRef != null && ttsRef.get() != null) {
					speakVerse(verseTextData, verseNumberData);
				} else {
					initTts(2, verseTextData, verseNumberData);
				}
			}
			return true;
		}
		if (id == R.id.note) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Notes");
            }
			// The row id string must be numeric to open the note dialog.
			NoteManager.instance.openNote(appContext, Integer.parseInt(listItemData), 0);
			noteDialogOpened = true;
			return true;
		}
		// item added in onCreateContextMenu to copy the note
		if (id == 7777) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseNoteData);
				clipboard.setPrimaryClip(clip);
				appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.emonthPrivat)),
						"SHORT", 0);
			}
			return true;
		}
		if (id == R.id.whats) {
			if (appHelper.isWhatsAppInstalled(appContext)) {
				try {
					if (analytics != null) {
                        analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                    }
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setPackage("com.whatsapp");
					sendIntent.putExtra(Intent.EXTRA_TEXT, verseWhatsAppText);
					sendIntent.setType("text/plain");
					// The intent targets the WhatsApp package directly; if no activity takes it,
					// the exception is ignored.
					startActivity(sendIntent);
                } catch (ActivityNotFoundException ignored) {
				}
			}
			return true;
		}
		if (id == R.id.share) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Share");
            }
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gusivkApcen));
			sendIntent.putExtra(Intent.EXTRA_TEXT, verseOtherText);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.vvyguzMoved)));
			return true;
		}
		if (id == R.id.face) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
            }
			ShareLinkContent shareLinkContent =	new ShareLinkContent.Builder()
					.setQuote(verseFacebookText)
					.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
							"&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
					.build();
			ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.show(shareLinkContent);
			return true;
		}
		if (id == R.id.copy) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
            }
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
			if (clipboardManager != null) {
				ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), verseOtherText);
				clipboardManager.setPrimaryClip(clipData);
				appHelper.showMessage(appContext, rootView,
						String.valueOf(getResources().getText(R.string.emonthPrivat)),
						"SHORT", 0);
			}
			return true;
		}
		if (id == R.id.copycom) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Copy commentary");
            }
			if (!verseCommentaryData.equals("")) {
				ClipboardManager clipboardCommentary = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
				if (clipboardCommentary != null) {
					ClipData clipDataComment = ClipData.newPlainText(getResources().getText(R.string.app_name), verseCommentaryData);
					clipboardCommentary.setPrimaryClip(clipDataComment);
					appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.emonthPrivat)),
							"SHORT", 0);
				}
			}
			return true;
		}
		if (id == R.id.share_as_img) {
			if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");
            }
			Intent oIntent = new Intent(appContext, VerseImageActivity.class);
			oIntent.putExtra("ChapQuant", chapterCount);
			oIntent.putExtra("v_text", verseTextData);
			oIntent.putExtra("b_name", bookName);
			// The displayed verse number must be numeric for the image screen's extra.
			oIntent.putExtra("v_number", Integer.parseInt(verseNumberData));
			oIntent.putExtra("c_number", chapterNumber);
			oIntent.putExtra("b_id", bookId);
			oIntent.putExtra("imgBg", backgroundImage);
			oIntent.putExtra("ref", "Verses");
			oIntent.putExtra("from", "verse");
			oIntent.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(oIntent);
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * type 1 toggles comments, 2 notes and 3 verse numbers. Each new value is saved to preferences
	 * and shown on the bottom icon and, once the options menu exists, on its title. Notes can only
	 * be toggled when the database holds at least one note; otherwise a message is shown and the
	 * flag stays as it was, though the adapter is still rebuilt.
	 */
	private void toggleOption(int type) {
		emptyView.setVisibility(View.GONE);
		MenuItem comen = null, note = null, numbers = null;		
		if (optionsMenu != null) {
			comen = optionsMenu.findItem(R.id.comen);
            note = optionsMenu.findItem(R.id.note);
			numbers = optionsMenu.findItem(R.id.numbers);
		}		
		SharedPreferences.Editor editor;
		switch (type) {
			case 1:
				if (showComments) {
					showComments = false;
					commentsButton.setColorFilter(getResources().getColor(R.color.ykyfimPcbyw));
					if (comen != null) {
                        comen.setTitle(getResources().getString(R.string.vananiWind));
                    }
				} else {
					showComments = true;
					commentsButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
					if (comen != null) {
                        comen.setTitle(getResources().getString(R.string.fwvcbLocke));
                    }
				}
				editor = prefs.edit();
				editor.putBoolean("showComments", showComments).apply();
				break;
			case 2:
				// The notes cursor is only counted and then closed at once.
				Cursor notes = bibleDatabase.getNotes();
				int noteCount = notes.getCount();
				notes.close();
				if (noteCount == 0) {
					appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.nsanhedrSlippin)), "LONG", 2);
				} else {
					if (showNotes) {
						showNotes = false;
						notesButton.setColorFilter(getResources().getColor(R.color.ykyfimPcbyw));
						if (note != null) {
                            note.setTitle(getResources().getString(R.string.nsearcheNxbkj));
                        }
					} else {
						showNotes = true;
						notesButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
						if (note != null) {
                            note.setTitle(getResources().getString(R.string.oseventyDown));
                        }
					}
					editor = prefs.edit();
					editor.putBoolean("showNotes", showNotes).apply();
				}
				break;
			case 3:			
				if (showNumbers) {
					showNumbers = false;
					numbersButton.setColorFilter(getResources().getColor(R.color.ykyfimPcbyw));
					if (numbers != null) {
                        numbers.setTitle(getResources().getString(R.string.oregretVnwqu));
                    }
				} else {
					showNumbers = true;
					numbersButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
					if (numbers != null) {
                        numbers.setTitle(getResources().getString(R.string.zmilkJqcht));
                    }
				}
				editor = prefs.edit();
				editor.putBoolean("showNumbers", showNumbers).apply();
				break;
		}		
		// The adapter captures the flags when it is built, so it is rebuilt with the search
		// provider. It starts with no cursor, so the loader must be restarted to fill it.
		FilterQueryProvider filterProvider = verseAdapter.getFilterQueryProvider();
		verseAdapter = createAdapter(showComments, showNotes, showNumbers);
		verseAdapter.setFilterQueryProvider(filterProvider);
		listView.setAdapter(verseAdapter);
		LoaderManager.getInstance(hostActivity).restartLoader(112, null, ChapterActivity.this);
		// The list height is adjusted by the helper with 650 as its parameter, after the new
		// adapter is set.
		appHelper.adjustListHeight(listView, 650);
		verseAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public synchronized boolean onQueryTextChange(String query) {
		if (query != null && !query.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }
		searchActive = true;
		if (query != null && query.equals("")) {
			verseAdapter.getFilter().filter("");
			searchActive = false;
			LoaderManager.getInstance(hostActivity).restartLoader(112, null, ChapterActivity.this);
		} else {
            verseAdapter.getFilter().filter(query);
        }
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.first_flock, menu);
		inflater.inflate(R.menu.place_direc, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.kgoatsEarths);
		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setQueryHint(getResources().getString(R.string.njbgZobah) + " " + bookName + " " + chapterNumber + "...");
		if (searchManager != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setSubmitButtonEnabled(true);
			searchView.setOnQueryTextListener(this);
		}
		MenuItem comen = menu.findItem(R.id.comen);
		MenuItem note = menu.findItem(R.id.note);
		MenuItem numbers = menu.findItem(R.id.numbers);
		MenuItem nightModeItem = menu.findItem(R.id.menu_night);
		if (showComments) {
            comen.setTitle(getResources().getString(R.string.fwvcbLocke));
        }
		if (showNotes) {
            note.setTitle(getResources().getString(R.string.oseventyDown));
        }
		if (showNumbers) {
            numbers.setTitle(getResources().getString(R.string.zmilkJqcht));
        }
		if (modType == 2) {
            nightModeItem.setTitle(getResources().getString(R.string.gmarriedOvertur));
        }
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Click", "Search");
                }
				searchActive = true;
				soundButton.setColorFilter(getResources().getColor(R.color.ykyfimPcbyw));
				return true;
			}
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				searchActive = false;
				emptyView.setVisibility(View.INVISIBLE);
				soundButton.setColorFilter(getResources().getColor(R.color.bcdtParcels));
				return true;
			}
		});
		optionsMenu = menu;
		return true;
	}
	
	@Override
	public void onDestroy() {
		releaseTts();
		if (fbNativeBannerAd != null) fbNativeBannerAd.destroy();
		if (admobNativeAd != null) admobNativeAd.destroy();
		if (adBannerView != null) adBannerView.destroy();
		if (bannerWebView != null) bannerWebView.destroy();
		if (adContainer != null) adContainer.removeAllViews();
		if (viewHolder != null) viewHolder = null;
		if (listView != null) listView.setAdapter(null);
		if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
		if(verseAdapter != null) {
            verseAdapter.swapCursor(null);
        }
		// selectedCursor is the last cursor read by getView, a row tap or the context menu; it is
		// closed after the adapter has let go of its own.
		if(selectedCursor != null) {
            selectedCursor.close();
        }
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog.cancel();
		}
		if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
		if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
		if (noteDialogOpened) {
            NoteManager.instance.closeNotes();
        }
		if (chapterDialogOpened) {
            ChapterDialogManager.instance.closeChapters();
        }
		if (fontDialogOpened) {
            FontManager.instance.closeFontDialog();
        }
		AppState.inForeground = false;
		super.onDestroy();
	}

	@Override
	protected void onStart() {	
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		stopSpeech();
		AppState.inForeground = false;
		if (utteranceListener != null) {
			utteranceListener = null;
		}
		if (soundButton != null) {
			soundButton.setColorFilter(getResources().getColor(R.color.bcdtParcels)); 
		}
		if (admobNativeAd != null) admobNativeAd.destroy();
		super.onStop();		
		if (fontDialogOpened) {
            FontManager.instance.closeFontDialog();
        }
	}

	@Override
	public void onResume() {		
		super.onResume();
		AppState.inForeground = true;
		// A fontSize of 3 builds "1.3f", a scale of 1.3; 0 gives 1.0.
		float fontScale = Float.parseFloat("1." + fontSize + "f");
		appHelper.applyFontScale(this, getResources().getConfiguration(), fontScale);
		if (adBannerView != null) {
            adBannerView.resume();
        }
		if (appHelper.canShowAds(this)) {
			if (bannerWebView != null) {
				bannerWebView.onResume();
			}
		}
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}	
		if (referer != null) {
			if (referer.equals("Ver") && !reloadNeeded && !purchased) {
				appHelper.promptRate(appContext, hostActivity);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppState.inForeground = false;
		stopSpeech();
		if (utteranceListener != null) {
			utteranceListener = null;
		}
		if (soundButton != null) {
			soundButton.setColorFilter(getResources().getColor(R.color.bcdtParcels)); 
		}
		if(appHelper.canShowAds(this)) {
			if (bannerWebView != null) {
                bannerWebView.onPause();
            }
		}
		if (chapterDialogOpened) {
            ChapterDialogManager.instance.closeChapters();
        }
		if (adBannerView != null) {
            adBannerView.pause();
        }
		if (handler != null) {
			if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
		}
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		reloadNeeded = true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		reloadNeeded = true;		
		Bundle extras = intent.getExtras();
		if (extras != null) {
			int from = extras.getInt("From");			
			if (from != 0) {				
				LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
				final int messageId;				
				if (from == 1) {
					messageId = R.string.kadonijaPushi;
				} else {
					messageId = R.string.fholyBoiling;
                }
				pendingRunnable = new Runnable() {
					@Override
					public void run() {
						appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 2);
					}
				};
				int delay = 300; // milliseconds
				handler.postDelayed(pendingRunnable, delay);
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebBanner() {
		if (appHelper.canShowAds(this)) {
			bannerWebView = findViewById(R.id.wxfgdAmazia);
			if (bannerWebView != null) {
				bannerWebView.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				} else {
					bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				WebSettings webSettings = bannerWebView.getSettings();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);		    	
				}
				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);
				webSettings.setAppCacheEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				webSettings.setSupportMultipleWindows(true);
				bannerWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
							appHelper.openUrl(appContext, url);
							return true;
						}
						return false;
					}
					@Override
					public void onPageStarted (WebView view, String url, Bitmap favicon) {
						pageLoadFailed = false;
					}
					@Override
					public void onPageFinished (WebView view, String url) {
						// pageLoadFailed is cleared when a page starts and set by onReceivedError,
						// so only an error on the current load hides the banner.
						if (pageLoadFailed) {
							bannerWebView.setVisibility(View.INVISIBLE);
						}
					}
					@Override
					public void onReceivedError(WebView view, int error_code, String description, String failingUrl) {
						pageLoadFailed = true;
					}
				});
				// The address is a resource base URL followed by "a/", the package name and
				// ".banner.html"; pages with that ending stay inside the web view.
				bannerWebView.loadUrl(
						getResources().getString(R.string.wbethuelAnakim)
								+ "a/"
								+ getPackageName()
								+ ".banner.html");
			}
		}
	}

	/**
	 * A plain Handler created when the activity is constructed, so it uses the looper of the
	 * thread that builds the activity; it carries only the delayed runnable posted by onNewIntent.
	 */
	private static class ChapterHandler extends Handler {
		public ChapterHandler(ChapterActivity activity) {
			new WeakReference<>(activity);
		}
	}

}
