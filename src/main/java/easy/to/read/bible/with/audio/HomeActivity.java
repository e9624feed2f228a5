/*
 * Home screen that lists Bible books in a grid backed by a content-provider cursor, filtered by
 * one of three tabs: all books, Old Testament and New Testament. highlightTab styles the chosen
 * tab and sets currentUri; restartLoader with id 112 then makes onCreateLoader build a
 * CursorLoader on that URI, and onLoadFinished swaps the result into the TitleCursorAdapter. Tab
 * taps, left and right swipes through navigateTab, and the saved lastTab preference all take that
 * same path. onCreate also counts launches to schedule a daily verse alarm once and to offer
 * review dialogs. onResume routes a saved ExtraData value to another screen, and the options menu
 * opens the other screens, the theme toggle, sharing and feedback.
 */
package easy.to.read.bible.with.audio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import app.adapters.TitleCursorAdapter;
import app.database.SwipeTouchListener;
import easy.to.read.bible.with.audio.dzrmtacnq.BibleContentProvider;
import easy.to.read.bible.with.audio.dzrmtacnq.SettingsActivity;
import easy.to.read.bible.with.audio.activities.ChaptersActivity;
import easy.to.read.bible.with.audio.activities.VerseImageActivity;
import easy.to.read.bible.with.audio.screens.HighlightsActivity;
import easy.to.read.bible.with.audio.screens.FavoritesActivity;
import easy.to.read.bible.with.audio.activities.RemoveAdsActivity;
import easy.to.read.bible.with.audio.screens.NotesActivity;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Static and set in onCreate from a string resource; highlightTab uses it to split lastBook
	 * between the Old and New Testament tabs.
	 */
	public static int oldTestamentBookCount;
	
	/**
	 * Maps the cursor column "nombre" to the text view in each grid cell; the two arrays are
	 * paired by index.
	 */
	private final String[] columnNames = new String[] {"nombre"};
    private final int[] viewIds = new int[] {R.id.zpleasedJesse};
	private GridView gridView;
	private TitleCursorAdapter cursorAdapter;
	private TextView selectedTitle;
	private AppCompatActivity activity;
	/**
	 * URI of the active tab, always one of the BibleContentProvider instance fields, so
	 * navigateTab can compare it by identity.
	 */
	private Uri currentUri;
	private SharedPreferences.Editor prefEditor;
	private TextView allBooksTab;
	private TextView oldTestamentTab;
	private TextView newTestamentTab;
	private TextView playTitle;
	/**
	 * Holds the "Ref" extra, or "nulo" when it is absent or empty, so the equals checks in
	 * onCreate never see null.
	 */
	private String reference = "nulo";
	/**
	 * In-memory copy read once in onCreate; a book tap updates only the stored preference, so
	 * scrolling on later tab changes uses the value from onCreate.
	 */
	private int lastBook;
	private int fontSize;
	/**
	 * 1 for light and 2 for dark, the same values as AppCompatDelegate.MODE_NIGHT_NO and
	 * MODE_NIGHT_YES, so it can be passed to setDefaultNightMode directly.
	 */
	private int modType;
	private Dialog exitDialog, playDialog, toolDialog;
	private String extraData;
	/**
	 * Keeps only the most recently posted scroll task, which onPause and onDestroy remove from the
	 * grid.
	 */
	private Runnable scrollRunnable;
	private TitleCursorAdapter.TitleHolder titleHolder;
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The returned old cursor is closed here, because swapCursor, unlike changeCursor, leaves
		// closing to the caller.
		if (cursorAdapter != null) {
			Cursor oldCursor = cursorAdapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}
	
	/**
	 * Treats sPosition as one more than the grid position: sPosition 5 selects position 4 and then
	 * smooth-scrolls position 3 to the top over 120 ms. Zero or a negative value does nothing.
	 */
	private Runnable getScrollRunnable(final GridView gv, final int sPosition) {
		return new Runnable() {
			public void run() {
				if(sPosition > 0) {	
					gv.setSelection(sPosition - 1);
					gv.smoothScrollToPositionFromTop(sPosition - 2, 0, 120);
				}
			}
	    };
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stretc_little);
		
		// Kept so the anonymous listeners and the loader calls can reach the activity as an
		// AppCompatActivity.
		activity = this;
		// A new home screen stays; only an existing one resumed after an exit closes.
		helper.setRunning(context, true);
		helper.applyWindowStyle(context, getWindow());
		
		allBooksTab = findViewById(R.id.mnsxaZgw);
		oldTestamentTab = findViewById(R.id.wjabeshThird);
		newTestamentTab = findViewById(R.id.rauthoSanhed);
		
		// The resource must hold a plain integer, or parseInt throws during onCreate. Below 30 the
		// tab row is hidden.
		oldTestamentBookCount = Integer.parseInt(context.getString(R.string.ekjxgqUnpeop));
		// The tab row holds the three tab views; hiding it leaves only the default all-books list
		// in use.
		LinearLayout tabRow = findViewById(R.id.dvwtpkSurpris);
		if (oldTestamentBookCount < 30) {
			tabRow.setVisibility(View.GONE);
		}
				
		// Two preference stores are in use: appPrefs for app state and the default store for
		// settings such as verTime and the permission flags.
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppState.textKey = appPrefs.getString("hwingsWayside", "DEFAULT");
    	fontSize = appPrefs.getInt("fontSize", 0);
    	lastBook = appPrefs.getInt("lastBook", 0);
    	String lastTab = appPrefs.getString("lastTab", "mnsxaZgw");
    	int numRun = appPrefs.getInt("numRun", 0);
		int isAlarm = appPrefs.getInt("isAlarm", 0);
		modType = appPrefs.getInt("modType", 1);
		// Read before setDefaultValues runs below, so on a first launch the fallback from
		// helper.getDefaultVerseTime() supplies the time.
		String verTime = defaultPrefs.getString("verTime", helper.getDefaultVerseTime());      
		extraData = appPrefs.getString("ExtraData", "");
		int rateNow = appPrefs.getInt("rateMeNow", 0);
		int rateTool = appPrefs.getInt("rateMeTool", 0);
		
		/** 
		 * Get permission state for location
		 */
		boolean permLocation = EasyPermissions
				.hasPermissions(this.activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
		
		/** 
		 * Get permission state for phone
		 */
		boolean permPhoneState = EasyPermissions
				.hasPermissions(this.activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
		
		/** 
		 * Get permission state for overlay
		 */
		boolean permOverlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M 
				&& Settings.canDrawOverlays(context);
		
		// Records the current grant state of each permission as a boolean; the overlay flag is
		// false below API 23, because the SDK check short-circuits before canDrawOverlays.
		defaultPrefs.edit().putBoolean("pref_perm_location", permLocation).apply();
		defaultPrefs.edit().putBoolean("pref_perm_state", permPhoneState).apply();
		defaultPrefs.edit().putBoolean("pref_perm_overlay", permOverlay).apply();

		// With readAgain false, the XML defaults are written only on the first call for this app,
		// so values the user has already changed stay as they are.
		PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefEditor = appPrefs.edit();
		
		//Check dark theme
	    AppCompatDelegate.setDefaultNightMode(modType);
	    
	    // Receive extra data (like a reference)
        Bundle extras = getIntent().getExtras();
		// Only the "Ref" extra is read; any other extras are ignored.
		if (extras != null)
			if(!extras.isEmpty())
		        reference = extras.getString("Ref");	
		if (reference == null || reference.isEmpty())
			reference = "nulo";
	    
		// Both initializers get the application context, so they do not hold a reference to this
		// activity.
		helper.initTrackers(this.context.getApplicationContext());
		helper.initServices(this.context.getApplicationContext());
		
		//Start first view log
		if (tracker != null)
			tracker.logScreenView(HomeActivity.this, "Home");
		
		/** Turn on alarm and rate me only if is referred by Splash or Intro */
		if (savedInstanceState == null && (reference.equals("Splash") || reference.equals("IntroActivity"))) {
			//Increase num of run
			numRun += 1;
			// A null savedInstanceState keeps rotation and the recreate() from the night-mode
			// toggle from counting as another run.
			appPrefs.edit().putInt("numRun", numRun).apply();
			
			//Start daily alarm
			if (isAlarm == 0 && getResources().getString(R.string.tthieveIncre).equals("1")) {				
				// verTime must be "H:M" with numeric parts on both sides of the first colon, or
				// split or parseInt throws. Rebuilding the string drops leading zeros, so "07:05"
				// is passed on as "7:5".
				String[] hm = verTime.split(":");
				int m = Integer.parseInt(hm[1]);
				int h = Integer.parseInt(hm[0]);
				String timer = String.valueOf(h) + ":" + String.valueOf(m);
				helper.scheduleVerse(
						1, 
						timer, 
						context,
						"day", 
						"baptiadonize.CrossScribes", 
						1, 
						"verTime"
						);		
				
				// Setting isAlarm to 1 means the alarm is scheduled on only one qualifying launch;
				// later launches skip this block.
				appPrefs.edit().putInt("isAlarm", 1).apply();
			}
			
			// Check tool opportunity for review request
			if (rateTool == 0) {
				// Offers the tool review on every even run from the second on: runs 2, 4, 6 and so
				// on, until rateMeTool becomes non-zero.
				if (numRun >= 2) {
					if (numRun % 2 == 0) {
						// Get the rate dialog
						toolDialog = helper.showRateDialog(context,
                                "tool");
					}
				}					
			}
			
			//Check play opportunity for review request
			if (rateNow  == 0) {
				// The play review is offered only on these run counts, and only while rateMeNow is
				// 0 and canAskReview agrees.
				if (numRun == 3 
					|| numRun == 5 
					|| numRun == 7 
					|| numRun == 11 
					|| numRun == 15 
					|| numRun == 19  
					|| numRun == 23 
					|| numRun == 27 
					|| numRun == 33
					|| numRun == 39
					|| numRun == 45) {
					if (helper.canAskReview(context) 
							&& reference != null 
							&& tracker != null) {
						// Get the rate dialog
						playDialog = helper.showReviewDialog(context, HomeActivity.this);
					}
				}
			}
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// A null parent is passed because the view is handed to the action bar as its custom
			// view instead of being attached here.
			@SuppressLint("InflateParams") View barView = LayoutInflater.from(this).inflate(R.layout.armie_thirty, null);
			playTitle = barView.findViewById(R.id.wiksdjAddit);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setCustomView(barView);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setElevation(0);
			playTitle.setText(getResources().getString(R.string.eitselfThcg));
		}
		
		gridView = findViewById(R.id.ydesigBhro);		
		gridView.setTextFilterEnabled(true);
		// Single choice lets the grid keep one cell marked after setSelection in the scroll task.
		gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Highlight the saved tab
		highlightTab(lastTab, gridView);
		
		//Get data from Loader
		LoaderManager.getInstance(activity).initLoader(112, null, this);

		// Starts with no cursor; the grid stays empty until onLoadFinished supplies one.
		cursorAdapter = new TitleCursorAdapter(
                this.context,
                R.layout.destru_turned,
				null,
				columnNames,
				viewIds,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
		);
		gridView.setAdapter(cursorAdapter);
		
		// Order matters in each tab listener: highlightTab sets currentUri before restartLoader,
		// which calls onCreateLoader and reads it.
		allBooksTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.animateView(gridView, 1000);
				prefEditor.putString("lastTab", "mnsxaZgw").apply();
				highlightTab("mnsxaZgw", gridView);
				LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
			}
		});
		
		oldTestamentTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.animateView(gridView, 1000);
				prefEditor.putString("lastTab", "wjabeshThird").apply();
				highlightTab("wjabeshThird", gridView);
				LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
			}
		});
		
		// For a CursorAdapter the id argument is the row's _id, stored as lastBook and passed as
		// "Book"; the cast to int keeps only the low 32 bits of the long.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	
		    	// The book name is read from the tapped cell's text view rather than from the
		    	// cursor.
		    	selectedTitle = view.findViewById(R.id.zpleasedJesse);
				String selectedValue = selectedTitle.getText().toString();
	        	
	        	prefEditor.putInt("lastBook", (int) id);
	            prefEditor.apply();		        	
		        view.setSelected(true);
		        Intent intent = new Intent(HomeActivity.this, ChaptersActivity.class);
		        intent.putExtra("Book", (int) id);
		        intent.putExtra("BookName", selectedValue);
		        startActivity(intent);
		    }				    
		});
		
		newTestamentTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.animateView(gridView, 1000);
				prefEditor.putString("lastTab", "rauthoSanhed").apply();
				highlightTab("rauthoSanhed", gridView);
				LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
			}
		});
		
		playTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tracker != null) {// Save event
					tracker.logEvent(context, "Home title", "Click", "Play");
					//Play dialog
					playDialog = helper.showReviewDialog(context, HomeActivity.this);
				}
			}
		});
		
		// Swipes call navigateTab, which uses performClick on a tab, so a swipe also animates the
		// grid, saves lastTab and restarts the loader, just as a tap does.
		gridView.setOnTouchListener(new SwipeTouchListener(HomeActivity.this) {
			@Override
			public void onSwipeLeft() {				
				navigateTab("next");				
            }
			@Override
            public void onSwipeRight() {
            	navigateTab("prev");	        	
            }
        });
		
		// Runs last, after the grid, loader and listeners are set up.
		helper.applySelectedOption(AppState.getSelectedOption());
	}

	public void scrollToPosition(final GridView gv, final int sPosition) {
		if (gv != null) {			
			// Delayed by 500 ms; the runnable is stored before posting so that later lifecycle
			// calls can cancel it.
			gv.postDelayed(scrollRunnable = getScrollRunnable(gv, sPosition), 500);
		}	
	}
	
	/**
	 * Sets the tab styling and currentUri, then scrolls toward lastBook. currentUri is always
	 * taken from BibleContentProvider.getInstance() fields, which navigateTab relies on.
	 */
	public void highlightTab(String tabName, GridView gridView){
		switch (tabName) {
		case "wjabeshThird":
			oldTestamentTab.setBackgroundResource(R.drawable.napht_neighb);
			newTestamentTab.setBackgroundResource(0);
			allBooksTab.setBackgroundResource(0);
			allBooksTab.setTextColor(Color.WHITE);
			newTestamentTab.setTextColor(Color.WHITE);
			oldTestamentTab.setTextColor(getResources().getColor(R.color.cujdefSouls));
			this.currentUri = BibleContentProvider.getInstance().booksOldUri;
			// On this tab, a lastBook above oldTestamentBookCount scrolls to the top. A lastBook
			// equal to oldTestamentBookCount still scrolls to that position.
			if (lastBook > oldTestamentBookCount)
				scrollToPosition(gridView, 0);
			else
				scrollToPosition(gridView, lastBook);
			// Each case sets both backgrounds and text colors for all three tabs, so no style from
			// the previous tab is left over.
			break;
		case "rauthoSanhed":
			newTestamentTab.setBackgroundResource(R.drawable.napht_neighb);
			allBooksTab.setBackgroundResource(0);
			oldTestamentTab.setBackgroundResource(0);
			allBooksTab.setTextColor(Color.WHITE);
			newTestamentTab.setTextColor(getResources().getColor(R.color.cujdefSouls));
			oldTestamentTab.setTextColor(Color.WHITE);
			this.currentUri = BibleContentProvider.getInstance().booksNewUri;
			// On this tab, positions are offset by oldTestamentBookCount. With
			// oldTestamentBookCount 39 and lastBook 45, it scrolls to 6. Any lastBook below
			// oldTestamentBookCount scrolls to the top.
			if (lastBook < oldTestamentBookCount) {
				scrollToPosition(gridView, 0);
			}
			else {
				scrollToPosition(gridView, (lastBook - oldTestamentBookCount));
			}
			break;
		default:
			allBooksTab.setBackgroundResource(R.drawable.napht_neighb);
			newTestamentTab.setBackgroundResource(0);
			oldTestamentTab.setBackgroundResource(0);
			allBooksTab.setTextColor(getResources().getColor(R.color.cujdefSouls));
			newTestamentTab.setTextColor(Color.WHITE);
			oldTestamentTab.setTextColor(Color.WHITE);
			this.currentUri = BibleContentProvider.getInstance().booksUri;
			// The all-books tab scrolls to lastBook unchanged, since its positions are not offset.
			scrollToPosition(gridView, lastBook);
			break;
		}	
	}
	
	/**
	 * Tabs are compared by reference, so currentUri must be the same object held by BibleContentProvider.
	 * A URI built elsewhere matches no branch, and nothing happens. "next" goes all books, Old
	 * Testament, New Testament, then all books again; "prev" goes the reverse way.
	 */
	public void navigateTab(String direction){
		switch (direction) {
		case "prev":
			if (currentUri == BibleContentProvider.getInstance().booksOldUri) {
				allBooksTab.performClick();
				break;
			}
			else if (currentUri == BibleContentProvider.getInstance().booksUri) {
				newTestamentTab.performClick();
				break;
			}
			else if (currentUri == BibleContentProvider.getInstance().booksNewUri) {
				oldTestamentTab.performClick();
				break;
			}
			// A currentUri that matches none of the three fields falls through to here and changes
			// nothing.
			break;
		case "next":
			if (currentUri == BibleContentProvider.getInstance().booksUri) {
				oldTestamentTab.performClick();
				break;
			}
			else if (currentUri == BibleContentProvider.getInstance().booksOldUri) {
				newTestamentTab.performClick();
				break;
			}
			else if (currentUri == BibleContentProvider.getInstance().booksNewUri) {
				allBooksTab.performClick();
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Swap the new cursor in.  (The framework will take care of closing the old cursor once we return.)
		if(cursor != null) {
			if(!cursor.isClosed()) {
				cursorAdapter.swapCursor(cursor);
			}
		}		
	}
	
	@Override
	public void onBackPressed() {
			
		// A new dialog is built on every back press, and super.onBackPressed is never called, so
		// back alone does not close the screen.
		exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key or a touch outside closes the dialog without exiting.
        exitDialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") LinearLayout layoutExit = (LinearLayout) inflater.inflate(R.layout.togeth_berechi, null);

        Button yesBtn = layoutExit.findViewById(R.id.yes);
        Button moreBtn = layoutExit.findViewById(R.id.more);
        Button noBtn = layoutExit.findViewById(R.id.no);
        ImageView icoClose = layoutExit.findViewById(R.id.teightytActs);

        exitDialog.setContentView(layoutExit);
		
		// Show the dialog
		if (activity != null) {
			// Showing a dialog on a finishing activity is skipped; the buttons are wired after
			// show, which still works because the views already exist.
			if(!activity.isFinishing()) {
				exitDialog.show();
			}
		}
		
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				exitDialog.cancel();
				// Clears the running flag before finishAffinity closes this activity and those
				// below it in the task with the same affinity.
				helper.setRunning(getApplicationContext(), false);
				HomeActivity.this.finishAffinity();
			}
		});
		
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				exitDialog.cancel();
				//Save event
		        if (tracker != null)
		        	tracker.logEvent(context, "Exit menu", "Button", "More");				
				//Open the more apps link
				Intent morec = new Intent(Intent.ACTION_VIEW);
				// The target link comes from a string resource and opens in whichever app handles
				// ACTION_VIEW for it.
				morec.setData(Uri.parse(getString(R.string.cpowerSelah)));
				startActivity(morec);
				helper.setRunning(getApplicationContext(), false);
				HomeActivity.this.finishAffinity();
			}
		});
		
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		
		icoClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exitDialog != null)
					exitDialog.dismiss();
			}
		});
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Turns on dividers between menu groups, which the menu resource uses to separate its
		// items.
		MenuCompat.setGroupDividerEnabled(menu, true);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.midia_generat, menu);
		
		
        MenuItem nightMode = menu.findItem(R.id.menu_night);
        MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem video = menu.findItem(R.id.menu_video);
		
		// The store and video items stay visible only when the helper reports the matching feature
		// key, "str" or "vid", as enabled.
		if (!helper.isFeatureEnabled(context, "str"))
        	store.setVisible(false);
		if (!helper.isFeatureEnabled(context, "vid"))
			video.setVisible(false);
                
    	// In dark mode (modType 2) the night item gets another title from resources.
    	if (modType == 2)
        	nightMode.setTitle(getResources().getString(R.string.gmarriedOvertur));
        
		return true;
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		
		helper.setForegroundState(false, this);
		
		// extraData is cleared so that a later onResume of this instance cannot route to another
		// screen.
		extraData = null;
		
		if (gridView != null) {
			// Detaching the adapter, and then swapping in null, releases the grid's hold on the
			// cursor before the activity goes away.
			gridView.setAdapter(null);
		}
		
		if (cursorAdapter != null) {
			cursorAdapter.swapCursor(null);
		}
		
		if (titleHolder != null) {
			titleHolder = null;
		}
		
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog.cancel();
		}
		
		if (playDialog != null) {
			playDialog.dismiss();
			playDialog.cancel();
		}
		
		if (toolDialog != null) {
			toolDialog.dismiss();
			toolDialog.cancel();
		}
		
		// Removes a scroll task that is still pending, so it does not run against a destroyed
		// grid.
		if (gridView != null && scrollRunnable != null) {
			gridView.removeCallbacks(scrollRunnable);
		}
		
		// Written to the "BiblePreferences" file in multi-process mode, so a routing request left
		// there does not carry over to the next start.
		getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
	}
	
	@SuppressLint("ApplySharedPref")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		Intent i;
				
		//when clicking on favorite
		if (id == R.id.menu_fav) {
        	//Save event
            if (tracker != null)
            	tracker.logEvent(context, "Home menu", "Click", "Favorites");
            //Goto Fav. activity
            i = new Intent(HomeActivity.this, FavoritesActivity.class);
        	// Each menu branch logs a tracker event only when tracker is non-null; navigation
        	// happens either way.
        	startActivity(i);
        	return true;
        }
		// when clicking on notes
		else if (id == R.id.menu_notes) {
        	//Save event
            if (tracker != null)
            	tracker.logEvent(context, "Home menu", "Click", "Notes");
            //Goto Notes activity
            Intent ni = new Intent(HomeActivity.this, NotesActivity.class);
            startActivity(ni);
            return true;
        }
		// when clicking on highlights
		else if (id == R.id.menu_high) {
        	//Save event
            if (tracker != null)
            	tracker.logEvent(context, "Home menu", "Click", "Marked");
            //Goto Highlights activity
            Intent hi = new Intent(HomeActivity.this, HighlightsActivity.class);
            startActivity(hi);
            return true;
        }
		// when clicking on daily chapter
		else if (id == R.id.menu_daily) {
        	//Save event
            if (tracker != null)
            	tracker.logEvent(context, "Chapter menu", "Click", "Daily");
            i = new Intent(HomeActivity.this, VerseImageActivity.class);
            // Retrieve daily data and put extras into Intent
            ArrayList<String> dailyString = helper.getDailyVerseParts(context);
        	// A non-empty list must hold at least 8 entries, with numeric values at indexes 0, 2,
        	// 4, 5 and 7. An empty list opens the verse image screen without any extras.
        	if (dailyString.size() > 0) {
        		// Index 6 is not read in this branch.
        		int dailyQuant = Integer.parseInt(dailyString.get(0));
        		String dailyVerse = dailyString.get(1);
        		int dailyId = Integer.parseInt(dailyString.get(2));
        		String dailyName = dailyString.get(3);
        		int nVers = Integer.parseInt(dailyString.get(4));
				int nChap = Integer.parseInt(dailyString.get(5));
        		int dailyImg = Integer.parseInt(dailyString.get(7));
        		i.putExtra("ChapQuant", dailyQuant);
        		i.putExtra("v_text", dailyVerse);
        		i.putExtra("b_name", dailyName);
        		i.putExtra("v_number", nVers);
				i.putExtra("c_number", nChap);
        		i.putExtra("b_id", dailyId);
        		i.putExtra("imgBg", dailyImg);
        		i.putExtra("from", "daily");
        	}            
            // Started even when the list is empty, in which case VerseImageActivity gets no
            // extras.
            startActivity(i);
            return true;
        }
		// when clicking on random chapter
		else if (id == R.id.menu_random) {
			//Save event
			if (tracker != null)
				tracker.logEvent(context, "Chapter menu", "Click", "Random");
			// Random is the same activity with no extras; the screen must tell it apart from the
			// daily case by the missing "from" value.
			i = new Intent(HomeActivity.this, VerseImageActivity.class);
			startActivity(i);
			return true;
		}
		// when clicking on night mode
		else if (id == R.id.menu_night) {
          	//Save event
            if (tracker != null)
            	tracker.logEvent(context, "Home menu", "Click", "Night");

            // Apply dark/light theme if user changes the setting
        	if (modType == 2)
    		{
        		// The toggle maps 2 to light/1 and 1 to dark/2; any other stored value, such as 0,
        		// falls to light/1 below.
        		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            	modType = 1;
    		}
    		else if (modType == 1)
    		{
    			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    			modType = 2;
    		}
    		else
    		{
    			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    			modType = 1;
    		}
    		// The new mode is saved before recreate(), so the rebuilt activity reads it back in
    		// onCreate and applies it again.
    		appPrefs.edit().putInt("modType", modType).apply();
    		HomeActivity.this.recreate();
            return true;
        }
		// when clicking on rate us
		else if (id == R.id.menu_rateus) {
			//Save event
            if (tracker != null)
            	tracker.logEvent(context, "Home menu", "Click", "Rate Us");
            //Get the rate dialog
            helper.openRateApp(context);
            return true;
		}
        // when clicking on more apps
        else if (id == R.id.menu_more) {
        	//Save event
            if (tracker != null)
            	tracker.logEvent(context, "Home menu", "Click", "More apps");            
            //Open the more apps link
    		i = new Intent(Intent.ACTION_VIEW);
    		// Uses the same link resource as the "more" button in the exit dialog.
    		i.setData(Uri.parse(getResources().getString(R.string.cpowerSelah)));
    		startActivity(i);
                        
            return true;
		}
        // when clicking on provide feedback
        else if (id == R.id.menu_feedback) {
        	//Save event
            if (tracker != null)
            	tracker.logEvent(context, "Home menu", "Click", "Feedback");
            //Send feedback by email
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.cogxiHanna)});
            email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.lstillMtrcp) + ": " + getPackageName());
            // The rfc822 type narrows the chooser to apps that can send email.
            email.setType("message/rfc822");
            i = Intent.createChooser(email, getResources().getString(R.string.vqsecvConnec));
            
            startActivity(i);
            
            return true;
		}
        // when clicking on settings
        else if (id == R.id.menu_settings) {
        	//Save event
            if (tracker != null)
            	tracker.logEvent(context, "Home menu", "Click", "Settings"); 
            i = new Intent(HomeActivity.this, SettingsActivity.class);
            startActivity(i);
			return true;
		}
        // when clicking on remove ads if not already purchased
        else if (id == R.id.menu_ads) {
        	//Save event
            if (tracker != null)
            	tracker.logEvent(context, "Home menu", "Click", "Remove ads");
            // Do nothing if a required string is empty
            if (getResources().getString(R.string.lbethgiZvfig).equals("")) {
                // RemoveAdsActivity opens only when both string resources are non-empty.
                return true;
            }
            if (getResources().getString(R.string.irtxUinbf).equals("")) {
                return true;
            }

            i = new Intent(HomeActivity.this, RemoveAdsActivity.class);
        	startActivity(i);
        	
        	return true;
		}
        // when clicking on share app
        else if (id == R.id.menu_share) {
        	//Save event
            if (tracker != null)
            	tracker.logEvent(context, "Home menu", "Click", "Share app");
            
            i = new Intent();
            i.setAction(Intent.ACTION_SEND);

            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mtakingDesire));
            // The share text is the resource message, a newline, then a store page URL built from
            // the package name.
            i.putExtra(Intent.EXTRA_TEXT, 
            		getResources().getString(R.string.dpcxSfqi)
            		+ "\n"
            		+ " " + "https://play.google.com/store/apps/details?id="
                    + getApplicationContext().getPackageName());
            i.setType("text/plain");

            // Start a chooser based on the intent
            i = Intent.createChooser(i, getResources().getString(R.string.iworkmFatheri));
        	
        	startActivity(i);
        	
        	return true;
		}
        // when clicking on store
        else if (id == R.id.menu_store) {
        	//Save event
            if (tracker != null)
            	tracker.logEvent(context, "Home menu", "Click", "Store");
         	// Check store
             helper.openFeature(context, "str");
        	return true;
		}
        // when clicking on video
        else if (id == R.id.menu_video) {
        	//Save event
            if (tracker != null)
            	tracker.logEvent(context, "Home menu", "Click", "Video");
         // Check video
             helper.openFeature(context, "vid");
        	return true;
		}

		// Every id, including unhandled ones, is reported as consumed, so
		// super.onOptionsItemSelected never runs.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancels the pending scroll when the screen leaves the foreground; a later tab change
		// posts a new one.
		if (gridView != null && scrollRunnable != null) {
			gridView.removeCallbacks(scrollRunnable);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(helper.shouldClose(this)) {
			// finish() does not return early, so the font scale and extraData routing below still
			// run.
			HomeActivity.this.finish();
    	}

        // Builds a scale string from the stored integer: fontSize 0 gives "1.0f", or 1.0, and
        // fontSize 3 gives "1.3f", or 1.3. parseFloat accepts the trailing f.
        String fontF = "1." + fontSize + "f";
		helper.applyFontScale(
	    		this, 
	    		this.getResources().getConfiguration(), 
	    		Float.parseFloat(fontF)
	    		);
		
		// extraData is read once in onCreate from "ExtraData"; each non-empty value is handled at
		// most once, because it is cleared after it starts a screen.
		if (extraData != null)
			if (!extraData.equals("")) {
				int address = 0;
				Intent i = null;
				switch (extraData) {
				case "Favorites":
					i = new Intent(context, FavoritesActivity.class);
					address = 1;
					break;
				case "Notes":
					i = new Intent(context, NotesActivity.class);
					address = 2;
					break;
				case "Daily":
					i = new Intent(context, VerseImageActivity.class);
		            // Retrieve daily data and put extras into Intent
		            ArrayList<String> dailyString = helper.getDailyVerseParts(context);
		        	// Same layout as the menu's daily branch, except that index 6 must parse here
		        	// as well, or parseInt throws.
		        	if (dailyString.size() > 0) {
		        		int dailyQuant = Integer.parseInt(dailyString.get(0));
		        		String dailyVerse = dailyString.get(1);
		        		int dailyId = Integer.parseInt(dailyString.get(2));
		        		String dailyName = dailyString.get(3);
		        		int nVers = Integer.parseInt(dailyString.get(4));
						int nChap = Integer.parseInt(dailyString.get(5));
		        		Integer.parseInt(dailyString.get(6));
		        		int dailyImg = Integer.parseInt(dailyString.get(7));
		        		i.putExtra("ChapQuant", dailyQuant);
		        		i.putExtra("v_text", dailyVerse);
		        		i.putExtra("b_name", dailyName);
		        		i.putExtra("v_number", nVers);
						i.putExtra("c_number", nChap);
		        		i.putExtra("b_id", dailyId);
		        		i.putExtra("imgBg", dailyImg);
		        		i.putExtra("from", "daily");            		
		        	}            		
		        	address = 3;
					break;
				case "Random":
					i = new Intent(context, VerseImageActivity.class);
					address = 4;
					break;
				case "Settings":
					i = new Intent(context, SettingsActivity.class);
					address = 5;
					break;
				default:
					// An unknown value leaves address 0: nothing is started, and extraData stays
					// set for the next onResume.
					address = 0;
					break;
				}
				
				// Clearing both the field and the preference before starting the activity keeps
				// the same request from firing again on the next resume.
				if(address != 0) {
					//Reset extraData
					extraData = null;
					//Reset pref extra data
					appPrefs.edit().putString("ExtraData", "").apply();
					//Start activity
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The same close check as in onResume, so a screen left behind after an exit finishes as
		// soon as it becomes visible.
		if(helper.shouldClose(this)) {
			HomeActivity.this.finish();
    	}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		// If no tab has set currentUri yet, the all-books URI is used; the id and args arguments
		// are ignored.
		if (currentUri == null)
			currentUri = BibleContentProvider.getInstance().booksUri;
        // Null projection, selection and sort order load every column of every row, in the
        // provider's default order.
        return new CursorLoader(
        		this.activity, 
        		currentUri,
        		null,
        		null,
        		null,
        		null
				);
	}
}
