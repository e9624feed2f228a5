/*
 * Shows a grid of chapter numbers for one book and opens ChapterActivity for the tapped chapter.
 * onCreate reads the book id, name and daily flag from the intent extras, starts a CursorLoader on
 * the content provider's chapter URI, builds the adapter and wires the click handlers.
 * onLoadFinished then hands the cursor to the adapter and records the chapter count that each
 * click forwards. The last chapter read, fetched through appHelper, is highlighted and scrolled
 * into view, and each click stores the new choice under "last" plus the book name. The options
 * menu opens other screens, toggles and saves night mode before recreating, and onRestart
 * relaunches the activity from its own intent.
 */
package easy.to.read.bible.with.audio.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.adapters.ChapterCursorAdapter;
import ads.AdManager;
import easy.to.read.bible.with.audio.AppState;
import easy.to.read.bible.with.audio.HomeActivity;
import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.dzrmtacnq.BibleContentProvider;
import easy.to.read.bible.with.audio.dzrmtacnq.SettingsActivity;
import easy.to.read.bible.with.audio.screens.FavoritesActivity;
import easy.to.read.bible.with.audio.screens.HighlightsActivity;
import easy.to.read.bible.with.audio.screens.NotesActivity;

import java.util.ArrayList;

public class ChaptersActivity extends easy.to.read.bible.with.audio.BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private GridView gridView;
    private TextView titleView;

    /**
     * Set on each grid click to the text view of the tapped cell, which holds the chapter number.
     */
    private TextView selectedText;

    /**
     * 1 for day mode and 2 for night mode, read from "modType" with default 1 and flipped by the
     * night menu item.
     */
    private int modType;
    /**
     * Read from "fontSize" with default 0 and turned into a font scale in onResume.
     */
    private int fontSize;

    private ChapterCursorAdapter cursorAdapter;
    /**
     * Compared as text with each cell's label in getView and parsed as a number for the scroll in
     * onCreate, so it must hold a plain chapter number such as "3".
     */
    private String lastChapter;

    /**
     * bookId goes into both the loader query and the ChapterActivity intent; dailyFlag is unboxed
     * in the click handler, where any nonzero value finishes this screen.
     */
    private Integer bookId, dailyFlag;
    private String bookName;
    private Integer chapterCount;

    /**
     * Overwritten by every getView call, so it holds the holder of the cell bound most recently,
     * not of the checked cell; cleared in onDestroy.
     */
    private ChapterCursorAdapter.ViewHolder selectedHolder;

    /**
     * Set once the title has been tapped to show an ad, so onStop and onDestroy call
     * AdManager.release only in that case.
     */
    private boolean adRequested;
    /**
     * The rate dialog, if one was shown in onCreate; dismissed in onDestroy.
     */
    private Dialog dialog;

    /**
     * Maps the cursor column "capitulo" to the cell's text view; the click handler reads the
     * chapter number back from that same view id.
     */
    String[] columns = new String[]{"capitulo"};//columnas a obtener en la consulta
    int[] viewIds = new int[]{R.id.ajyrkLeather};

    /**
     * Detaches the cursor from the adapter and closes the one swapCursor hands back, so the
     * adapter never holds a cursor the loader has dropped.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            Cursor cursor = cursorAdapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // chapterCount stays null until a live cursor arrives. It is later passed to
        // ChapterActivity as "ChapQuant".
        if ((cursor != null) && (!cursor.isClosed())) {
            // The CursorLoader owns the cursors it delivers and closes the previous one itself, so
            // the old cursor returned here is not closed.
            cursorAdapter.swapCursor(cursor);
            chapterCount = cursor.getCount();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twentyf_ephrai);
        appHelper.applyWindowStyle(context, getWindow());
        AppState.counter = 0;

        ActionBar actionBar = getSupportActionBar();

        if (analyticsTracker != null) {
            analyticsTracker.logScreenView(this, "Chapters");
        }

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // bookId is assigned before initLoader runs below, because onCreateLoader reads it to
            // build the query; getInt yields 0 for a missing key, so a missing "Daily" extra
            // counts as the normal flow.
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");

            //Inicialización del cargador
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

            //capitulo leido ultimamente.
            lastChapter = appHelper.getLastChapter(context, bookName);
            // Stored display mode and font size, used later by the options menu and onResume.
            modType = preferences.getInt("modType", 1);
            fontSize = preferences.getInt("fontSize", 0);

            int shoIns = preferences.getInt("ShorcutInstalled", 0);
            int numrun = preferences.getInt("numRun", 0);
            int rateMeCall = preferences.getInt("rateMeCall", 0);

            // From the second run on, even run counts show the rate dialog while "rateMeCall" is
            // 0; otherwise the shortcut is created when its stored state differs from appHelper's
            // and creation is possible. Example: numRun 4 with rateMeCall 0 shows the dialog,
            // numRun 3 or numRun 4 with rateMeCall 1 takes the shortcut path, numRun 1 does
            // neither.
            if (numrun >= 2) {
                if ((numrun % 2 == 0) && (rateMeCall == 0)) {
                    dialog = appHelper.showRateDialog(context, "dial");
                } else {
                    // instalar atajo
                    if (shoIns != appHelper.getShortcutState(context) && appHelper.canCreateShortcut(context)) {
                        appHelper.createShortcut(context);
                    }
                }
            }

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                // A custom action bar view replaces the built-in title so the book name can be
                // shown and tapped.
                View mCustomView = LayoutInflater.from(this).inflate(R.layout.armie_thirty, null);
                titleView = mCustomView.findViewById(R.id.wiksdjAddit);

                actionBar.setCustomView(mCustomView);
                actionBar.setDisplayShowCustomEnabled(true);

                titleView.setText(bookName);
            }

            gridView = findViewById(R.id.gvineTxmy);
            // Single choice mode keeps at most one checked cell, so setItemChecked in getView
            // leaves only the last-read chapter checked.
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            //cursor adapter que se ocupará para comunicar el cursor con las vistas del gridview
            cursorAdapter = new ChapterCursorAdapter(ChaptersActivity.this, R.layout.meeting_israe, null,
                    columns, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

                // Restyles each cell after the base adapter binds it: the cell whose text equals
                // lastChapter, for example "3" when chapter 3 was read last, is checked and drawn
                // with the highlight drawable and white text. The match is exact on the text, so a
                // stored "03" would highlight nothing.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // The holder comes from the view's tag; a view without one is returned without
                    // restyling.
                    selectedHolder = (ViewHolder) view.getTag();

                    if (selectedHolder != null) {

                        TextView textView = selectedHolder.chapterText;

                        if (textView.getText().toString().equals(lastChapter)) {
                            gridView.setItemChecked(position, true);
                            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.aoecq_takim));
                            textView.setTextColor(getResources().getColor(android.R.color.white));
                        } else {

                            //here we also reset the background color of all the view to
                            // the default background because gridView reassign the view when we scroll
                            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.jesus_greate));
                            textView.setTextColor(getResources().getColor(R.color.omonHating));
                        }
                    }
                    return view;
                }
            };


            //asignación de adaptador al control gridview
            gridView.setAdapter(cursorAdapter);

            //evento en el que se devolverá el valor del capítulo seleccionado
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The chapter number is read from the cell's label rather than from position;
                    // Integer.valueOf throws NumberFormatException if the label is not numeric.
                    selectedText = view.findViewById(R.id.ajyrkLeather);
                    Integer selectedChap = Integer.valueOf(selectedText.getText().toString());

                    // get seelcted view
                    view.setSelected(true);

                    //set selected background and change text color
                    selectedText.setBackgroundResource(R.drawable.regula_mytdu);
                    selectedText.setTextColor(getResources().getColor(android.R.color.white));

                    SharedPreferences.Editor editor = preferences.edit();
                    // Keyed by book name, so tapping chapter 5 of a book named X stores "5" under
                    // "lastX"; apply writes it in the background.
                    editor.putString("last" + bookName, String.valueOf(selectedChap));
                    editor.apply();

                    //envía un valor a través de intent
                    Intent intentNextView = new Intent(ChaptersActivity.this, ChapterActivity.class);
                    intentNextView.putExtra("Book", bookId);
                    intentNextView.putExtra("Chap", selectedChap);
                    // Cells exist only after onLoadFinished has swapped in a cursor, and
                    // chapterCount is set in the same step, so it holds the row count by the time
                    // a cell can be tapped.
                    intentNextView.putExtra("ChapQuant", chapterCount);
                    intentNextView.putExtra("BookName", bookName);

                    // When opened from the daily flow, this screen is finished before
                    // ChapterActivity starts, so Back does not return to the chapter grid.
                    if (dailyFlag != 0) {
                        ChaptersActivity.this.finish();
                    }

                    startActivity(intentNextView);
                }
            });
        }

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the book title shows an ad for this book and marks adRequested so the ad
                // is released when the screen stops or is destroyed.
                AdManager.INSTANCE.show(context, bookId);
                adRequested = true;
            }
        });

        if (lastChapter != null) {
            // Posted so it runs after the grid has been laid out with its adapter. Chapter n sits
            // at position n - 1, and parseInt throws if the stored value is not numeric.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });
        }

    }

    //crea el menú
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds the menu with group dividers; Home is forced visible and the store and video
        // items appear only when appHelper reports those features as enabled.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.midia_generat, menu);
        MenuItem itemNight, itemHome, itemStore, itemVideo;
        itemNight = menu.findItem(R.id.menu_night);
        itemHome = menu.findItem(R.id.menu_home);
        itemStore = menu.findItem(R.id.menu_store);
        itemVideo = menu.findItem(R.id.menu_video);

        itemHome.setVisible(true);

        if (!appHelper.isFeatureEnabled(context, "str")) {
            itemStore.setVisible(false);
        }

        if (!appHelper.isFeatureEnabled(context, "vid")) {
            itemVideo.setVisible(false);
        }

        // In night mode the night item takes its alternative title, since tapping it switches
        // back.
        if (modType == 2) {
            itemNight.setTitle(getResources().getString(R.string.gmarriedOvertur));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching the cursor without closing it leaves cleanup of the loader's cursor to the
        // loader manager.
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }

        if (gridView != null) {
            gridView.setAdapter(null);
        }

        if (selectedHolder != null) {
            selectedHolder = null;
        }

        // Releases the ad only if one was requested from the title tap.
        if (adRequested) {
            AdManager.INSTANCE.release();
        }

        // Dismisses the rate dialog so it does not outlive the activity window.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    //eventos de los botones del menú
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Branches that set intent fall through to the single startActivity at the end; branches
        // that handle the click themselves return early.
        Intent intent = null;

        int id = item.getItemId();

        if (id == R.id.menu_home) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Home");
            }
            intent = new Intent(this, HomeActivity.class);

        } else if (id == R.id.menu_fav) {

            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);

        } else if (id == R.id.menu_notes) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);

        } else if (id == R.id.menu_high) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightsActivity.class);

        } else if (id == R.id.menu_daily) {

            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Daily");
            }

            intent = new Intent(this, VerseImageActivity.class);
            // An empty list opens VerseImageActivity without extras. Otherwise the list must hold at
            // least eight entries, since index 7 is read and index 6 is skipped.
            ArrayList<String> verse = appHelper.getDailyVerseParts(context);

            if (verse.size() > 0) {
                // The daily verse parts are read by position: 0 chapter count, 1 verse text, 2
                // book id, 3 book name, 4 verse number, 5 chapter number, 7 background; each
                // parseInt throws if that entry is not numeric.
                int chaQ = Integer.parseInt(verse.get(0));
                String vTxt = verse.get(1);
                int dailyBookId = Integer.parseInt(verse.get(2));
                String dailyBookName = verse.get(3);
                int vNumber = Integer.parseInt(verse.get(4));
                int cNumber = Integer.parseInt(verse.get(5));
                int imgBg = Integer.parseInt(verse.get(7));

                intent.putExtra("ChapQuant", chaQ);
                intent.putExtra("v_text", vTxt);
                intent.putExtra("b_name", dailyBookName);
                intent.putExtra("v_number", vNumber);
                intent.putExtra("c_number", cNumber);
                intent.putExtra("b_id", dailyBookId);
                intent.putExtra("imgBg", imgBg);
                // "from" set to "daily" tells VerseImageActivity how it was opened.
                intent.putExtra("from", "daily");
            }

        } else if (id == R.id.menu_random) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Random");
            }
            // The random item opens VerseImageActivity with no extras at all.
            intent = new Intent(this, VerseImageActivity.class);
        } else if (id == R.id.menu_night) {

            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Night");
            }

            // Any stored value other than 1 switches to day mode. The new value is saved before
            // recreate() so the rebuilt activity reads it.
            if (modType == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            }

            preferences.edit().putInt("modType", modType).apply();
            recreate();

            return true;
        } else if (id == R.id.menu_rateus) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Rate Us");
            }
            appHelper.openRateApp(context);

            return true;
        } else if (id == R.id.menu_more) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            // Opens the address held in a string resource in whatever app handles ACTION_VIEW for
            // it.
            intent.setData(Uri.parse(this.getResources().getString(R.string.cpowerSelah)));
        } else if (id == R.id.menu_feedback) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Feedback");
            }
            Intent sendMail = new Intent(Intent.ACTION_SEND);
            sendMail.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.cogxiHanna)});
            sendMail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.lstillMtrcp) + ": " + this.getPackageName());
            // The "message/rfc822" type narrows the chooser to apps that handle mail, with the
            // package name appended to the subject.
            sendMail.setType("message/rfc822");
            intent = Intent.createChooser(sendMail, this.getResources().getString(R.string.vqsecvConnec));
        } else if (id == R.id.menu_settings) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Settings");
            }
            intent = new Intent(this, SettingsActivity.class);
        } else if (id == R.id.menu_ads) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Remove ads");
            }
            // If either of these string resources is empty the click is consumed and
            // RemoveAdsActivity is not opened.
            if (context.getResources().getString(R.string.lbethgiZvfig).equals("") || context.getResources().getString(R.string.irtxUinbf).equals(""))
                return true;
            intent = new Intent(this, RemoveAdsActivity.class);
        } else if (id == R.id.menu_share) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Share app");
            }
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.mtakingDesire));
            // The share text ends with a store listing link built from this app's package name.
            intent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.dpcxSfqi) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            intent.setType("text/plain");
            intent = Intent.createChooser(intent, this.getResources().getString(R.string.iworkmFatheri));
        } else if (id == R.id.menu_store) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Store");
            }
            // Store and video open through appHelper with the same keys that decide their menu
            // visibility.
            appHelper.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Video");
            }
            appHelper.openFeature(context, "vid");
            return true;
        } else if (id == android.R.id.home) {
            // Up navigation behaves like Back, then lets the superclass report the result.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        // Each return from the stopped state replaces this instance with a fresh one from the same
        // intent, so the grid, the last chapter and the preferences are read again.
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        // The saved font size becomes the digits after "1.", and parseFloat accepts the trailing
        // "f": 0 gives 1.0, 2 gives 1.2, 15 gives 1.15, and a negative value makes parseFloat
        // throw.
        super.onResume();

        //tamaño de la fuente guardada en preferencias
        String finalString = "1." + fontSize + "f";

        float dimension = Float.parseFloat(finalString);
        appHelper.applyFontScale(this, getResources().getConfiguration(), dimension);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the ad when leaving the foreground, as well as in onDestroy, when one was
        // requested.
        if (adRequested) {
            AdManager.INSTANCE.release();
        }

    }

    /**
     * bookId travels in the sortOrder argument, the only one set; projection, selection and
     * arguments are null, so which chapter rows come back depends on how the provider handles that
     * URI and value.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        BibleContentProvider provider = BibleContentProvider.getInstance();
        Uri uri = provider.chapsUri;

        return new CursorLoader(this, uri, null, null, null, String.valueOf(bookId));
    }

}
