/*
 * Lists saved verses read by cursor loader 112 from listUri, draws each row with its book name,
 * mark color and optional commentary and cross reference, and offers per-verse actions. Rows come
 * from an anonymous ModeCursorAdapter whose getView fills the views through bibleDatabase lookups.
 * Tapping a row opens its chapter. The more button or a long press opens a context menu that
 * onContextItemSelected handles. Picking a color there goes through saveColorAndShowSheet, which
 * parks the verse in prefs, and then through onBottomMenuClick, which reads it back. Bookmark and
 * mark changes restart loader 112, so the list is requeried from the database.
 */
package easy.to.read.bible.with.audio.screens;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.adapters.ModeCursorAdapter;
import easy.to.read.bible.with.audio.AppState;
import easy.to.read.bible.with.audio.BaseActivity;
import easy.to.read.bible.with.audio.MainActivity;
import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.activities.RemoveAdsActivity;
import easy.to.read.bible.with.audio.activities.VerseImageActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.BibleContentProvider;
import easy.to.read.bible.with.audio.dzrmtacnq.SettingsActivity;
import dialogs.NoteManager;

public class FavoritesActivity extends BaseActivity
		implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Paired by index with toViews: column "texto" binds to the first view id, "numero" to the
	 * second and "capitulo" to the third, so both arrays must keep the same length and order.
	 */
	String[] fromColumns = {"texto", "numero", "capitulo"};
	int[] toViews = {R.id.kdeceitProduce, R.id.kfugskCause, R.id.iplantsUnabl};
	private ModeCursorAdapter adapter;
	private Cursor cursor;
	private ListView listView;
	private TextView headerText;
	/**
	 * Holder of the row most recently built by getView. It is overwritten on every call, so it
	 * says nothing about any particular row.
	 */
	private ModeCursorAdapter.ModeHolder lastHolder;
	private AppCompatActivity activity;

	private int defaultBackgroundColor;
	/**
	 * Set once a note has been opened from this screen. onDestroy reads it to decide whether to
	 * close the note editor.
	 */
	private boolean noteChanged;
	private ViewGroup rootView;

	private BottomSheetDialog colorSheet;

	private int fontSize;
	private RelativeLayout loadingContainer;

	/**
	 * Taken from the "Ver" extra and used as a list position. The header is position 0, so it
	 * counts the header. A value of 0 means no scroll.
	 */
	private int initialVerse;

	/**
	 * What the notes and highlights lists, which reuse this screen, set to their own: the title, the
	 * message of an empty list, the menu item of the list itself (hidden) and the URI that loader
	 * 112 reads.
	 */
	protected int titleId = R.string.rskinmarHbdki;
	protected int emptyMessageId = R.string.ycedartrGakep;
	protected int hiddenItemId = R.id.menu_fav;
	protected Uri listUri = BibleContentProvider.getInstance().favsUri;

	// Stores the selected verse and shows the color sheet
	public void saveColorAndShowSheet(String verseId, final int position, final int color, final String verseNumber, final String verseText, final String BookName, final int unChapterNum, final int BookId) {
		// The stored keys are the only channel to onBottomMenuClick. The sheet's buttons carry no
		// verse data, so every value the handler needs is written here first.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("ver_id_color", verseId);
				editor.putInt("ver_position_color", position);
				editor.putInt("ver_prior_color", color);
				editor.putInt("ver_capitulo", unChapterNum);
				editor.putInt("ver_id_libro", BookId);
				editor.putString("kfugskCauseber", verseNumber);
				editor.putString("ver_text", verseText);
				editor.putString("ver_nombre_libro", BookName);
				// apply writes to disk in the background but updates the in-memory values at once,
				// so onBottomMenuClick reads these keys back right away.
				editor.apply(); //Do not commit

				// Picks the sheet layout by platform level. Both layouts must contain the button
				// ids handled in onBottomMenuClick.
				int sheetLayout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.solomo_gentile : R.layout.father_ephod;

				// The sheet is created again on each call. The previous one is released in
				// onBottomMenuClick, onPause or onDestroy.
				View sheetView = getLayoutInflater().inflate(sheetLayout, null);
				colorSheet = new BottomSheetDialog(FavoritesActivity.this);
				colorSheet.setContentView(sheetView);
				// The Runnable may run after the activity has begun finishing, and showing a
				// dialog then would fail, so the show is skipped.
				if (activity != null && !activity.isFinishing()) {
					colorSheet.show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		setContentView(R.layout.wasted_vinega);

		// Resets shared app state that other screens read. It is not used anywhere else in this
		// screen.
		AppState.selectedIndex = 0;

		activity = this;

		appHelper.applyWindowStyle(baseContext, getWindow());

		ActionBar tb = getSupportActionBar();
		if (tb != null) {
			tb.setDisplayHomeAsUpEnabled(true);
			tb.setDisplayShowHomeEnabled(true);
			tb.setDisplayShowTitleEnabled(false);
			View mCustomView = LayoutInflater.from(this).inflate(R.layout.armie_thirty, null);
			headerText = mCustomView.findViewById(R.id.wiksdjAddit);
			tb.setCustomView(mCustomView);
			tb.setDisplayShowCustomEnabled(true);
		}

		if (analytics != null) {
			analytics.logScreenView(FavoritesActivity.this, "Favorites");
		}
		// The custom view is inflated only when there is an action bar, and headerText is assigned
		// from it.
		headerText.setText(getResources().getString(titleId));

		fontSize = prefs.getInt("fontSize", 0);
		// AppState.textKey is passed to appHelper.convertText for every row in getView, so it must
		// be set before the loader delivers rows.
		AppState.textKey = prefs.getString("hwingsWayside", "DEFAULT");

		// initLoader reuses an existing loader with id 112 if there is one. forceLoad starts the
		// query now. Every later refresh in this class calls restartLoader with the same id 112.
		LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

		// Rows with mark "0" get this color, and the context menu compares row backgrounds against
		// it to tell marked rows from unmarked ones.
		defaultBackgroundColor = getResources().getColor(R.color.fherdsZginr);

		rootView = findViewById(android.R.id.content);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			initialVerse = extras.getInt("Ver");
		}

		listView = findViewById(R.id.jgvaquWhoever);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		loadingContainer = new RelativeLayout(this);
		loadingContainer.setBackgroundColor(getResources().getColor(R.color.fherdsZginr));

		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar.setIndeterminate(true);
		// The same ProgressBar is both the list's empty view and the child of loadingContainer.
		// The addView below replaces its MATCH_PARENT params with a centered 100 by 100 pixel box.
		listView.setEmptyView(progressBar);

		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(100, 100);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingContainer.addView(progressBar, progressBarParams);
		// The overlay covers the content root until onLoadFinished hides it.
		rootView.addView(loadingContainer);

		TextView cs = new TextView(this);
		cs.setText(getResources().getString(titleId));
		cs.setTextSize(34);
		cs.setTextColor(getResources().getColor(R.color.bcdtParcels));
		int padding = appHelper.dpToPx(baseContext, 15);
		int top_ = appHelper.dpToPx(baseContext, 15);
		int bottom_ = appHelper.dpToPx(baseContext, 15);
		// Pads 15 dp on the start, top and bottom, with no end padding.
		cs.setPadding(padding, top_, 0, bottom_);
		cs.setGravity(Gravity.START);

		// A freshly built TextView has no layout params yet, so the else branch normally runs.
		// AbsListView params are required for a list header.
		AbsListView.LayoutParams param = (AbsListView.LayoutParams) cs.getLayoutParams();
		if (param != null) {
			param.width = AbsListView.LayoutParams.MATCH_PARENT;
			param.height = AbsListView.LayoutParams.WRAP_CONTENT;
		} else {
			param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		}
		cs.setLayoutParams(param);

		// Passing false makes the header unselectable. It still takes adapter position 0, so every
		// list position is one more than the cursor row.
		listView.addHeaderView(cs, null, false);

		// Built with a null cursor. Rows appear only once onLoadFinished swaps in the loader's
		// cursor.
		adapter = new ModeCursorAdapter(this, R.layout.reubeni_violen, null, fromColumns, toViews, 0, 0) {

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Keeps the field pointed at the adapter's current cursor, so onDestroy can close
				// it. The mark and libro reads below rely on super.getView having positioned this
				// cursor at the row.
				cursor = getCursor();
				// get a view and the ViewHolder
				View v = super.getView(position, view, parent);
				// The holder is stored as the row view's tag. onCreateContextMenu and
				// onContextItemSelected read the same tag back from the target row.
				lastHolder = (ModeHolder) v.getTag();

				// Get all the views that needs to be manipulate in this holder or row view.
				final TextView titleText = lastHolder.text;
				final TextView verseNumberText = lastHolder.number;
				final TextView chapterText = lastHolder.chapter;
				final TextView textBookName = lastHolder.bookName;
				final TextView commentaryText = lastHolder.commentary;
				final TextView noteText = lastHolder.crossReference;
				final ImageView moreButton = lastHolder.moreButton;
				final ImageView fbShare = lastHolder.shareButton;

				// These reads use the text super.getView just bound, taken before chapterText is
				// rewritten as "N:". If the order changed, parseInt would see the colon and throw.
				String fechaFormato = chapterText.getText().toString();
				String capituloFormato = verseNumberText.getText().toString();
				String textoFormato = appHelper.convertText(titleText.getText().toString(), AppState.textKey);
				String markString = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				final int chapterNumber = Integer.parseInt(fechaFormato);
				final int verseNumber = Integer.parseInt(capituloFormato);
				final int book_id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				// The stored libro id opens chapters and counts chapters. The derived book number
				// keys the commentary and note lookups.
				final int bookNumber = bibleDatabase.getBookNumber(book_id);
				final String bookName = bibleDatabase.getBookNameById(book_id);

				titleText.setText(Html.fromHtml(textoFormato));
				textBookName.setText(bookName);
				chapterText.setText(String.format("%s:", fechaFormato));

				// A mark of "0" means no highlight. Any other value maps through getColorName to a
				// row color. For example, a mark of 3 paints the row with the color named for 3,
				// and in modType 2 it also recolors the icons and labels for contrast.
				int markInt = Integer.parseInt(markString);
				if (!markString.equals("0")) {
					v.setBackgroundColor(appHelper.getColorByName(baseContext, appHelper.getColorName(markInt)));
					if (prefs.getInt("modType", 1) == 2) {
						fbShare.setColorFilter(baseContext.getResources().getColor(R.color.omonHating));
						moreButton.setColorFilter(baseContext.getResources().getColor(R.color.cujdefSouls));
						chapterText.setTextColor(baseContext.getResources().getColor(R.color.cujdefSouls));
						verseNumberText.setTextColor(baseContext.getResources().getColor(R.color.cujdefSouls));
						textBookName.setTextColor(baseContext.getResources().getColor(R.color.cujdefSouls));
					}
				} else {
					// The unmarked branch resets every color, because a recycled row may still
					// carry a marked row's tint.
					v.setBackgroundColor(defaultBackgroundColor);
					fbShare.setColorFilter(baseContext.getResources().getColor(R.color.trollinSkins));
					moreButton.setColorFilter(baseContext.getResources().getColor(R.color.bcdtParcels));
					chapterText.setTextColor(baseContext.getResources().getColor(R.color.omonHating));
					verseNumberText.setTextColor(baseContext.getResources().getColor(R.color.omonHating));
					textBookName.setTextColor(baseContext.getResources().getColor(R.color.omonHating));
				}

				// Commentary, when enabled
				if (getResources().getString(R.string.nhcxzkMinute).equals("1")) {
					String commentary = bibleDatabase.getCommentary(bookNumber, chapterNumber, verseNumber);
					if (commentary != null) {
						commentaryText.setVisibility(View.VISIBLE);
						commentaryText.setText(Html.fromHtml(commentary));
					} else {
						commentaryText.setVisibility(View.GONE);
						commentaryText.setText("");
					}
				} else {
					commentaryText.setVisibility(View.GONE);
					commentaryText.setText("");
				}

				// Cross references, when enabled
				if (getResources().getString(R.string.erfuxhFreel).equals("1")) {
					String crossReference = bibleDatabase.getNoteText(bookNumber, chapterNumber, verseNumber);
					if (crossReference != null) {
						noteText.setVisibility(View.VISIBLE);
						// Only the text before the first "|" is shown. For example, "A|B|C"
						// displays as "A".
						String[] strarr = crossReference.split("\\|");
						noteText.setText(strarr[0]);
					} else {
						noteText.setVisibility(View.GONE);
						noteText.setText("");
					}
				} else {
					noteText.setVisibility(View.GONE);
					noteText.setText("");
				}

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The verse's chapter count is passed along with the book, chapter and
						// verse.
						appHelper.openChapter(baseContext, bookName, chapterNumber, book_id, verseNumber, bibleDatabase.getChapterCount(book_id), 0);
					}
				});

				moreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The list was registered for context menus and looks up which row holds
						// the button. The menu info therefore carries that row's position, id and
						// view, just as a long press would.
						openContextMenu(v);
					}
				});

				fbShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String copiableText = appHelper.buildShareText(baseContext, "FB", bookName, fechaFormato, capituloFormato, textoFormato);

						if (analytics != null) {
							analytics.logEvent(baseContext, "Verse", "Menu", "Facebook");
						}

						// Quotes the share text and links to this package's store listing through
						// the Facebook share dialog.
						ShareLinkContent content = new ShareLinkContent.Builder()
								.setQuote(copiableText)
								.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
								.build();
						new ShareDialog(FavoritesActivity.this).show(content);
					}
				});

				return v; //Return the view when finish
			}
		};

		listView.setAdapter(adapter);

		// Register the list for the context menu
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.setSelected(true);

				// Reload the list
				LoaderManager.getInstance(activity).restartLoader(112, null, FavoritesActivity.this);
			}
		});

		if (initialVerse != 0) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					// Posted so the selection is applied after the list has laid out its rows.
					listView.setSelection(initialVerse);
				}
			});
		}
	}

	// Handles the buttons of the verse bottom sheet
	public void onBottomMenuClick(View v) {
		// dismiss and cancel both run, and the field is cleared, so a later call or lifecycle step
		// does not touch a closed sheet.
		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}

		// These defaults are used only when no verse has been stored yet.
		String truIdVer = prefs.getString("ver_id_color", "1");
		String number = prefs.getString("kfugskCauseber", "1");
		String verse_text = prefs.getString("ver_text", "");
		String nombreLibro = prefs.getString("ver_nombre_libro", "");
		int truPos = prefs.getInt("ver_position_color", 0);
		int previousColor = prefs.getInt("ver_prior_color", defaultBackgroundColor);
		int unChapterNum = prefs.getInt("ver_capitulo", 0);
		int BookId = prefs.getInt("ver_id_libro", 0);

		// truPos is the context-menu position, which includes the header, so it fits the list's
		// own indexing.
		View view = appHelper.getListItemView(truPos, listView);
		String copiableText = appHelper.buildShareText(baseContext, "Other", nombreLibro, String.valueOf(unChapterNum), number, verse_text);

		// Only the ten color buttons set colorName. The other buttons act right away, and
		// colorName stays null, so the highlight step below is skipped.
		String colorName = null;
		int id = v.getId();
		if (id == R.id.gray) {
			colorName = "SoftGray";
		} else if (id == R.id.blue) {
			colorName = "SoftBlue";
		} else if (id == R.id.pink) {
			colorName = "SoftPink";
		} else if (id == R.id.skyblue) {
			colorName = "SoftSkyblue";
		} else if (id == R.id.marineblue) {
			colorName = "SoftMarineblue";
		} else if (id == R.id.yellow) {
			colorName = "SoftYellow";
		} else if (id == R.id.orange) {
			colorName = "SoftOrange";
		} else if (id == R.id.violet) {
			colorName = "SoftViolet";
		} else if (id == R.id.green) {
			colorName = "SoftGreen";
		} else if (id == R.id.brown) {
			colorName = "SoftBrown";
		} else if (id == R.id.osxejnSimon) {
			if (analytics != null) {
				analytics.logEvent(baseContext, "Chapter", "Bottom menu", "Favorites");
			}
			// toggleBookmark's result picks between the two messages.
			if (bibleDatabase.toggleBookmark(truIdVer)) {
				appHelper.showMessage(baseContext, rootView, String.valueOf(getResources().getText(R.string.ysixtyPresen)), "SHORT", 1);
			} else {
				appHelper.showMessage(baseContext, rootView, String.valueOf(getResources().getText(R.string.rkpsocNarro)), "SHORT", 1);
			}
		} else if (id == R.id.kiqhdaGlorie) {
			if (analytics != null) {
				analytics.logEvent(baseContext, "Chapter", "Bottom menu", "Notes");
			}
			NoteManager.instance.openNote(baseContext, Integer.parseInt(truIdVer), 1);
			noteChanged = true;
		} else if (id == R.id.ddeutxFhucq) {
			if (analytics != null) {
				analytics.logEvent(baseContext, "Chapter", "Menu", "Copy");
			}
			ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (copy != null) {
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verse_text);
				copy.setPrimaryClip(clip);
				appHelper.showMessage(baseContext, rootView, String.valueOf(getResources().getText(R.string.emonthPrivat)), "SHORT", 0);
			}
		} else if (id == R.id.hoverquMzy) {
			if (analytics != null) {
				analytics.logEvent(baseContext, "Chapter", "Menu", "Share");
			}
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gusivkApcen));
			sendIntent.putExtra(Intent.EXTRA_TEXT, copiableText);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.vvyguzMoved)));
		} else if (id == R.id.titwsvAsrbg) {
			if (analytics != null) {
				analytics.logEvent(baseContext, "Chapter", "Menu", "Share as img");
			}
			Intent shareIMG = new Intent(baseContext, VerseImageActivity.class);
			shareIMG.putExtra("ChapQuant", bibleDatabase.getChapterCount(BookId));
			shareIMG.putExtra("v_text", verse_text);
			shareIMG.putExtra("b_name", nombreLibro);
			shareIMG.putExtra("v_number", Integer.parseInt(number));
			shareIMG.putExtra("c_number", unChapterNum);
			shareIMG.putExtra("b_id", BookId);
			shareIMG.putExtra("imgBg", appHelper.getRandomBackgroundId(baseContext));
			shareIMG.putExtra("ref", "Verses");
			shareIMG.putExtra("from", "verse");
			shareIMG.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(shareIMG);
		}

		// Apply or remove the picked color and animate the row
		if (colorName != null) {
			// When toggleMark returns true, the row animates from its previous color to the picked
			// one over 300 ms and a message shows. When it returns false, the row animates back
			// from the picked color to the previous one.
			if (bibleDatabase.toggleMark(truIdVer, appHelper.getColorIdByName(colorName))) {
				appHelper.animateHighlight(baseContext, view, previousColor, appHelper.getColorByName(baseContext, colorName), 300, 0);
				appHelper.showMessage(baseContext, rootView, String.valueOf(getResources().getText(R.string.uqdkonBrta)), "SHORT", 3);
			} else {
				appHelper.animateHighlight(baseContext, view, appHelper.getColorByName(baseContext, colorName), previousColor, 300, 0);
			}
		}

		// Every sheet button ends with a reload, so the list reflects the database after any
		// action.
		v.setSelected(true);
		LoaderManager.getInstance(activity).restartLoader(112, null, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Shows dividers between the menu's item groups.
		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.joshua_comfort, menu);
		MenuItem hiddenItem = menu.findItem(hiddenItemId);

		MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem vids = menu.findItem(R.id.menu_video);
		// Store and video items show only when their feature keys are enabled. The favorites item
		// (the notes or highlights item, in those lists) is always hidden.
		if (!appHelper.isFeatureEnabled(baseContext, "str")) {
			store.setVisible(false);
		}
		if (!appHelper.isFeatureEnabled(baseContext, "vid")) {
			vids.setVisible(false);
		}

		// hiddenItemId defaults to the favorites item, so the current list's own entry is hidden.
		hiddenItem.setVisible(false);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Detaching the cursor first keeps the adapter from reading it once it is closed below.
		if (adapter != null) {
			adapter.swapCursor(null);
		}

		if (cursor != null) {
			cursor.close();
		}

		if (listView != null) {
			listView.setAdapter(null);
		}

		if (lastHolder != null) {
			lastHolder = null;
		}

		// The note editor is closed only if it was opened from this screen.
		if (noteChanged) {
			NoteManager.instance.closeNotes();
		}

		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bptyq_jerus, menu);

		MenuItem fav = menu.findItem(R.id.fav);
		MenuItem mark = menu.findItem(R.id.mark);
		MenuItem whats = menu.findItem(R.id.whats);
		MenuItem note = menu.findItem(R.id.note);
		MenuItem copy = menu.findItem(R.id.copycom);
		MenuItem listen = menu.findItem(R.id.listen);

		AdapterView.AdapterContextMenuInfo adpm = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row root must be a LinearLayout whose tag holds the ModeHolder. The cast and later
		// reads depend on both.
		LinearLayout lv = (LinearLayout) adpm.targetView;
		final ModeCursorAdapter.ModeHolder holder = (ModeCursorAdapter.ModeHolder) lv.getTag();
		// The names are swapped from their contents: verse_text holds the commentary view's text
		// and cross_ref holds the cross-reference view's text.
		final TextView mverse_string = holder.commentary;
		final TextView mcross_ref = holder.crossReference;

		// adpm.id is the adapter's row id for the cursor row. It is used as the verse id for the
		// bookmark lookup below.
		final String verseId = String.valueOf(adpm.id);
		final String verse_text = String.valueOf(mverse_string.getText());
		String cross_ref = String.valueOf(mcross_ref.getText());

		// The listen item is always hidden on this screen.
		listen.setVisible(false);

		// The copy commentary item depends on the commentary being enabled
		if (getResources().getString(R.string.nhcxzkMinute).equals("0")) {
			copy.setVisible(false);
		}

		// Copying commentary is also hidden when the commentary view is empty or shows that
		// message text.
		if (verse_text.equals("") || verse_text.contentEquals(baseContext.getResources().getText(R.string.emonthPrivat))) {
			copy.setVisible(false);
		}

		if (getResources().getString(R.string.erfuxhFreel).equals("0")) {
			note.setVisible(false);
		} else {
			if (!cross_ref.equals("") && !cross_ref.contentEquals(baseContext.getResources().getText(R.string.flooseOrdere))) {
				note.setTitle(getResources().getText(R.string.udovesRnawk));
				// Extra item 7777 at order 9 is added only when a cross reference is shown.
				// onContextItemSelected handles it by copying cross_ref.
				menu.add(Menu.NONE, 7777, 9, baseContext.getResources().getText(R.string.pdeeperJibwf));
			}
		}

		whats.setVisible(appHelper.isWhatsAppInstalled(baseContext));

		if (bibleDatabase.isVerseBookmarked(verseId)) {
			fav.setTitle(getResources().getText(R.string.pxhbgBaal));
		}

		// getView always calls setBackgroundColor on the row, which leaves a ColorDrawable as its
		// background, so this cast holds for rows this adapter built.
		ColorDrawable colortoCompare = (ColorDrawable) lv.getBackground();
		int color = colortoCompare.getColor();

		// A row in the default color gets the add-mark title, and any other color gets the
		// remove-mark title.
		mark.setTitle(color == defaultBackgroundColor ? getResources().getText(R.string.cburnedSeein) : getResources().getText(R.string.zcoloureFourth));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The position includes the header row, so the cursor row is position minus one. For
		// example, the first verse is at position 1 and cursor row 0.
		int position = info.position;
		cursor = adapter.getCursor();
		cursor.moveToPosition(position - 1);
		if (cursor.getCount() != 0 && cursor != null) {
			LinearLayout lv = (LinearLayout) info.targetView;
			final ModeCursorAdapter.ModeHolder holder = (ModeCursorAdapter.ModeHolder) lv.getTag();
			final TextView mchapter_string = holder.number;
			final TextView mverse_string = holder.text;
			final TextView mverse_story = holder.commentary;
			final TextView mcross_ref = holder.crossReference;
			final TextView mtextbook = holder.chapter;
			final TextView verseTitle = holder.bookName;

			final String verseId = String.valueOf(info.id);
			final String verse_string = String.valueOf(mchapter_string.getText());
			// Removes the colon that getView appends. For example, "3:" becomes "3", ready for
			// parseInt below.
			final String chapter_string = String.valueOf(mtextbook.getText()).replace(":", "");
			final String verse_text = String.valueOf(mverse_string.getText());
			final String BookName = String.valueOf(verseTitle.getText());
			final String verse_story = String.valueOf(mverse_story.getText());
			final String cross_ref = String.valueOf(mcross_ref.getText());
			// The three texts differ only in the target passed to buildShareText: "FB", "Other" or
			// "WA".
			final String copiableText = appHelper.buildShareText(baseContext, "FB", BookName, chapter_string, verse_string, verse_text);
			final String copiableTextOther = appHelper.buildShareText(baseContext, "Other", BookName, chapter_string, verse_string, verse_text);
			final String copiableTextWhatsApp = appHelper.buildShareText(baseContext, "WA", BookName, chapter_string, verse_string, verse_text);

			//Click sobre que accion se desea hacer
			int itemId = item.getItemId();
			if (itemId == R.id.fav) {
				if (bibleDatabase.toggleBookmark(verseId)) {
					appHelper.showMessage(baseContext, rootView, String.valueOf(getResources().getText(R.string.ysixtyPresen)), "SHORT", 1);
				} else {
					appHelper.showMessage(baseContext, rootView, String.valueOf(getResources().getText(R.string.rkpsocNarro)), "SHORT", 1);
				}
				LoaderManager.getInstance(activity).restartLoader(112, null, this); //Reload the lv
				return true;
			} else if (itemId == R.id.share) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gusivkApcen));
				sendIntent.putExtra(Intent.EXTRA_TEXT, copiableTextOther);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.vvyguzMoved)));
				return true;
			} else if (itemId == R.id.whats) {
				// The share targets one specific package. If no activity handles it, the exception
				// is caught and nothing happens.
				if (appHelper.isWhatsAppInstalled(baseContext)) {
					try {
						if (analytics != null) {
							analytics.logEvent(baseContext, "Chapter", "Menu", "Whatsapp");
						}
						Intent send = new Intent();
						send.setAction(Intent.ACTION_SEND);
						send.setPackage("com.whatsapp");
						send.putExtra(Intent.EXTRA_TEXT, copiableTextWhatsApp);
						send.setType("text/plain");
						startActivity(send);
					} catch (android.content.ActivityNotFoundException ex) {
					}
				}
				return true;
			} else if (itemId == R.id.face) {
				if (analytics != null) {
					analytics.logEvent(baseContext, "Chapter", "Menu", "Facebook");
				}

				ShareLinkContent content = new ShareLinkContent.Builder()
						.setQuote(copiableText)
						.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
						.build();
				new ShareDialog(this).show(content);
				return true;
			} else if (itemId == R.id.note) {
				// The verse id must be numeric, because parseInt throws otherwise.
				NoteManager.instance.openNote(baseContext, Integer.parseInt(verseId), 1);
				noteChanged = true;
				return true;
			} else if (itemId == R.id.copy) {
				ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (copy != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), copiableTextOther);
					copy.setPrimaryClip(clip);
					appHelper.showMessage(baseContext, rootView, String.valueOf(getResources().getText(R.string.emonthPrivat)), "SHORT", 0);
				}
				return true;
			} else if (itemId == R.id.copycom) {
				if (!verse_story.equals("")) {
					ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (copy != null) {
						ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verse_story);
						copy.setPrimaryClip(clip);
						appHelper.showMessage(baseContext, rootView, String.valueOf(getResources().getText(R.string.emonthPrivat)), "SHORT", 0);
					}
				}
				return true;
			} else if (itemId == 7777) {
				ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (copy != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), cross_ref);
					copy.setPrimaryClip(clip);
					appHelper.showMessage(baseContext, rootView, String.valueOf(getResources().getText(R.string.emonthPrivat)), "SHORT", 0);
				}
				return true;
			} else if (itemId == R.id.mark) {
				ColorDrawable colortoCompare = (ColorDrawable) lv.getBackground();
				int color = colortoCompare.getColor();

				// The cursor was moved to this row above, so mark and libro come from the same
				// verse as the menu.
				String markString = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

				final int BookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

				// An unmarked verse opens the color sheet, passing the current background as the
				// prior color for the animation. A marked verse has its mark cleared to 0 right
				// away and fades back to the default color.
				if (markString.equals("0")) {
					saveColorAndShowSheet(verseId, position, color, verse_string, verse_text, BookName, Integer.parseInt(chapter_string), BookId);
				} else {
					bibleDatabase.toggleMark(verseId, 0);
					appHelper.animateHighlight(baseContext, lv, color, defaultBackgroundColor, 300, 0);
					appHelper.showMessage(baseContext, rootView, String.valueOf(getResources().getText(R.string.famalekJerem)), "SHORT", 3);
				}

				LoaderManager.getInstance(activity).restartLoader(112, null, this); //Reload the listview
				return true;
			} else if (itemId == R.id.share_as_img) {
				if (analytics != null) {
					analytics.logEvent(baseContext, "Chapter", "Menu", "Share with img");
				}
				int BookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				Intent shareIMG = new Intent(baseContext, VerseImageActivity.class);
				shareIMG.putExtra("ChapQuant", bibleDatabase.getChapterCount(BookId));
				shareIMG.putExtra("v_text", verse_text);
				shareIMG.putExtra("b_name", BookName);
				shareIMG.putExtra("v_number", Integer.parseInt(verse_string));
				shareIMG.putExtra("c_number", Integer.parseInt(chapter_string));
				shareIMG.putExtra("b_id", BookId);
				shareIMG.putExtra("imgBg", appHelper.getRandomBackgroundId(baseContext));
				shareIMG.putExtra("ref", "Verses");
				shareIMG.putExtra("from", "verse");
				// Each intent gets its own action string from the current time.
				shareIMG.setAction(Long.toString(System.currentTimeMillis()));
				startActivity(shareIMG);
				return true;
			} else {
				return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		} //Cursor doesn't have items
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_notes) {
			if (analytics != null) {
				analytics.logEvent(baseContext, "Fav menu", "Click", "Notes");
			}
			Intent notes = new Intent(this, NotesActivity.class);
			startActivity(notes);
		} else if (itemId == R.id.menu_fav) {
			// Shown only in the notes and highlights lists.
			if (analytics != null) {
				analytics.logEvent(baseContext, "Fav menu", "Click", "Favorites");
			}
			Intent favorites = new Intent(this, FavoritesActivity.class);
			startActivity(favorites);
		} else if (itemId == R.id.menu_feedback) {
			if (analytics != null) {
				analytics.logEvent(baseContext, "Fav menu", "Click", "Feedback");
			}
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.cogxiHanna)});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.lstillMtrcp) + ": " + getPackageName());
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.vqsecvConnec)));
		} else if (itemId == R.id.menu_home) {
			if (analytics != null) {
				analytics.logEvent(baseContext, "Fav menu", "Click", "Home");
			}
			Intent home = new Intent(this, MainActivity.class);
			startActivity(home);
		} else if (itemId == R.id.menu_settings) {
			if (analytics != null) {
				analytics.logEvent(baseContext, "Fav menu", "Click", "Settings");
			}
			Intent settings = new Intent(this, SettingsActivity.class);
			startActivity(settings);
		} else if (itemId == R.id.menu_high) {
			if (analytics != null) {
				analytics.logEvent(baseContext, "Fav menu", "Click", "Marked");
			}
			Intent highlights = new Intent(this, HighlightsActivity.class);
			startActivity(highlights);
		} else if (itemId == R.id.menu_ads) {
			if (analytics != null) {
				analytics.logEvent(baseContext, "Fav menu", "Click", "Remove ads");
			}
			// The remove-ads screen opens only when both configured strings have content.
			// Otherwise the click does nothing visible.
			if (!baseContext.getResources().getString(R.string.lbethgiZvfig).equals("") && !baseContext.getResources().getString(R.string.irtxUinbf).equals("")) {
				Intent ads = new Intent(this, RemoveAdsActivity.class);
				startActivity(ads);
			}
		} else if (itemId == R.id.menu_store) {
			if (analytics != null) {
				analytics.logEvent(baseContext, "Fav menu", "Click", "Store");
			}
			appHelper.openFeature(baseContext, "str");
		} else if (itemId == R.id.menu_video) {
			if (analytics != null) {
				analytics.logEvent(baseContext, "Fav menu", "Click", "Video");
			}
			appHelper.openFeature(baseContext, "vid");
		} else if (itemId == android.R.id.home) {
			// Goes back first, then also lets the superclass handle the home item.
			onBackPressed();
			return super.onOptionsItemSelected(item);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause(); // Always call the superclass method first

		// The sheet belongs to the activity's window, so it is released before the activity leaves
		// the foreground.
		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Builds the scale from the stored setting. For example, fontSize 2 gives "1.2f", which
		// parses to 1.2, and the default 0 gives 1.0.
		String fontScale = "1." + fontSize + "f";
		appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
		// Clears the "ExtraData" preference each time this screen resumes.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Marks, bookmarks and notes changed on another screen show once the list is back.
		LoaderManager.getInstance(activity).restartLoader(112, null, this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// With null projection, selection and sort order, every column comes back in the
		// provider's default order.
		return new CursorLoader(baseContext, listUri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
		// The overlay is hidden even when the cursor is null or closed. In that case the adapter
		// keeps its previous cursor.
		loadingContainer.setVisibility(View.INVISIBLE);
		if (newCursor != null && !newCursor.isClosed()) {
			// swapCursor returns the old cursor without closing it. The CursorLoader owns the
			// cursors it delivers.
			adapter.swapCursor(newCursor);
			// An empty list shows a long message in place of rows.
			if (newCursor.getCount() == 0) {
				appHelper.showMessage(baseContext, rootView, String.valueOf(getResources().getText(emptyMessageId)), "LONG", 0);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
			// The adapter's last cursor is detached and closed here, so no row reads it after the
			// loader resets.
			Cursor oldCursor = adapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}
}
