/*
 * Serves a Bible stored in one SQLite file, which is opened directly by path and, on first launch,
 * copied from the app's assets. It answers queries for verses, books, chapters, notes, bookmarks,
 * colour marks, subheadings, commentaries and a rotating "blessing" verse. Book lookups are cached
 * in SharedPreferences, and verse, book-name, subheading and commentary text from several methods
 * is passed through utils.convertText with the global AppState.textKey. Every query shares one
 * SQLiteDatabase handle that openDatabase and closeDatabase manage through a reference count, so
 * queries that do not open it themselves need an earlier openDatabase. loadDatabase starts things:
 * it either marks the data ready at once or runs UpgradeTask, which copies the asset or applies
 * bless.sql before setting AppState.databaseReady.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import easy.to.read.bible.with.audio.AppState;
import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.dzrmtacnq.AnalyticsTracker;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * The onCreate and onUpgrade overrides are empty, and every query uses the handle opened by path
 * in openDatabase, not getReadableDatabase or getWritableDatabase.
 */
public class BibleDatabase extends SQLiteOpenHelper {

    private final AppHelper utils = AppHelper.INSTANCE;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
    /**
     * Holds the per-book lookup caches (prefix plus id as the key) and the isUpgraded flag.
     * getVerses reassigns it on every call.
     */
    private SharedPreferences prefs;
    /**
     * Filled by getInstance. The constructor is public too, and each instance built with it has
     * its own handle and its own counter.
     */
    private static BibleDatabase instance;
    /**
     * The single handle used by all queries. It is null until an openDatabase succeeds. When
     * closeDatabase closes it, it is not set back to null, which is why several lookups test
     * isOpen() and not only null.
     */
    private SQLiteDatabase database;
    private Context context;
    /**
     * A copy of the isUpgraded preference. loadDatabase reads it, and applyUpdate and
     * getRandomBlessing refresh it before use.
     */
    private boolean upgraded;
    /**
     * Counts openDatabase calls not yet matched by closeDatabase. The file is opened when the
     * count goes from 0 to 1 and closed when it returns to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();

    public BibleDatabase(Context context) {
        // Version 1 with the default cursor factory. Because onCreate and onUpgrade do nothing,
        // the helper's versioning never builds or changes the schema.
        super(context, "bible.db", null, 1);
        this.context = context;
        prefs = utils.getPreferences(context);
        // Read once here. loadDatabase decides from this value whether the update step may be
        // skipped.
        upgraded = prefs.getBoolean("isUpgraded", false);
        // A process-wide static that every convertText call below reads. It falls back to
        // "DEFAULT" when the preference is missing.
        AppState.textKey = prefs.getString("hwingsWayside", "DEFAULT");
        // Creates the databases folder that the copy from the assets writes into.
        context.getDatabasePath("bible.db");
    }

    /**
     * Streams the bundled asset in 1 KB chunks to the same absolute path that openDatabase and
     * databaseFileExists use. Any file already at that path is overwritten.
     */
    private void copyDatabaseFromAssets() {
        try {
            InputStream in = context.getAssets().open("bible.db");
            OutputStream out = new FileOutputStream("data/data/easy.to.read.bible.with.audio/databases/bible.db");
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            in.close();
        } catch (IOException e) {
            logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
            // Error is unchecked, so it propagates out of UpgradeTask.doInBackground, and the
            // isUpgraded flag written after the copy is never reached.
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Synchronized so that two threads calling here at once cannot each build an instance. Only
     * the context from the first call is kept.
     */
    public static synchronized BibleDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BibleDatabase(context);
        }
        return instance;
    }

    /**
     * Decodes the whole stream as UTF-8 into one String, 2048 chars at a time. The stream is
     * closed in finally even when reading fails.
     */
    private static String readStream(InputStream is) throws IOException {
        Writer writer = new StringWriter();

        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        return writer.toString();
    }

    /**
     * This is a one-time step gated by isUpgraded, which is read fresh from preferences. The flag
     * is written only after every statement has run, so a failed step is attempted again.
     */
    private void applyUpdate() {
        // Re-read here and not taken from the field, because another path may have written the
        // preference since construction.
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (!upgraded) {
            try {
                // Raises openCount. The closeDatabase in finally lowers it again, so the handle is
                // closed afterwards only if no other caller still holds it open.
                openDatabase();
                // Non-exclusive, so under the WAL mode set in openDatabase, readers can continue
                // while the rows are inserted.
                database.beginTransactionNonExclusive();

                // The column order id, book, chapter, verse, sent matters: getRandomBlessing reads
                // these by position 0 to 4.
                String createTable = "CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);";

                database.execSQL(createTable);

                InputStream is = context.getResources().getAssets().open("bless.sql");
                // Scanner splits on lines and execSQL runs one statement per call, so each line of
                // bless.sql must hold exactly one complete statement.
                Scanner sc = new Scanner(readStream(is));

                while (sc.hasNextLine()) {
                    String ln = sc.nextLine();
                    // A SQL error here is unchecked and is not caught by the IOException handler.
                    // The finally block still ends the transaction without success, rolling back
                    // the rows, and the exception continues upward.
                    database.execSQL(ln);
                }
                sc.close();
                // Only a complete run is committed and marked done; a failed one is rolled back
                // and tried again at the next start.
                database.setTransactionSuccessful();
                // apply() updates the in-memory preference at once and writes it to disk later.
                prefs.edit().putBoolean("isUpgraded", true).apply();

            } catch (IOException e) {
                logger.logEvent(context, "DB Helper", "Add update", "Error: " + e);
                e.printStackTrace();
            } finally {
                // Commits only if setTransactionSuccessful was reached; otherwise everything since
                // beginTransactionNonExclusive is rolled back.
                database.endTransaction();
                closeDatabase();
            }
        }
    }

    // True only when the database file exists and can be opened
    private boolean databaseFileExists() {
        SQLiteDatabase testDb = null;
        try {
            File f = new File("data/data/easy.to.read.bible.with.audio/databases/bible.db");
            // A missing path, or a directory at that path, returns false without trying to open
            // it.
            if (!f.exists() || f.isDirectory()) {
                return false;
            }
            // Opening read-write checks that the file is a usable SQLite database. A corrupt or
            // locked file throws, and testDb stays null.
            testDb = SQLiteDatabase.openDatabase("data/data/easy.to.read.bible.with.audio/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);
            testDb.setLocale(Locale.getDefault());
            testDb.setLockingEnabled(true);
            // Writes user_version 1, the version this helper was built with.
            testDb.setVersion(1);
        } catch (SQLiteException e) {
            logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
        }
        // Closes the test handle at once; the shared handle is opened separately.
        if (testDb != null) testDb.close();
        return testDb != null;
    }

    /**
     * The cache key "cguestsZntwi_" plus the book number holds the already converted name. Null
     * means not cached. The result is still null if there is no matching row or the database
     * cannot be opened.
     */
    public String getBookName(int bookNumber) {
        String bookName = prefs.getString("cguestsZntwi_" + bookNumber, null);
        if (bookName == null) {
            if (database == null || !database.isOpen()) {
                // This raises openCount with no matching closeDatabase in this method, so the
                // handle stays open for later queries.
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery(
                        "SELECT nombre FROM libros WHERE book_number = " + bookNumber, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookName = cursor.getString(0);
                    bookName = utils.convertText(bookName, AppState.textKey);
                    prefs.edit().putString("cguestsZntwi_" + bookNumber, bookName).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookName;
    }

    /**
     * For each note, builds one row that joins the verse's columns with the note's text (as
     * "notas") and its formatted date. Requires the handle to be open already.
     */
    public Cursor getNotes() {
        MatrixCursor resultCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"});
        String[] cols = new String[]{"_id", "book_number", "chapter", "verse", "text", "date"};
        // Ordered by the notes' _id.
        Cursor c = database.query("notas", cols, null, null, null, null, "_id");
        Cursor verse = null;

        if (c != null) {
            // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped
            // and an empty cursor is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                int book = c.getInt(c.getColumnIndexOrThrow("book_number"));
                int chapter = c.getInt(c.getColumnIndexOrThrow("chapter"));
                int number = c.getInt(c.getColumnIndexOrThrow("verse"));
                // Notes store a book number. getVerseByNumber translates it to the libros _id that
                // versiculos uses.
                verse = getVerseByNumber(book, chapter, number);
                int _id = verse.getInt(verse.getColumnIndexOrThrow("_id"));
                int numero2 = verse.getInt(verse.getColumnIndexOrThrow("numero"));
                int capitulo = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
                int libro = verse.getInt(verse.getColumnIndexOrThrow("libro"));
                String texto = verse.getString(verse.getColumnIndexOrThrow("texto"));
                int bis = verse.getInt(verse.getColumnIndexOrThrow("bis"));
                int mark = verse.getInt(verse.getColumnIndexOrThrow("mark"));
                verse.close();
                String date = c.getString(c.getColumnIndexOrThrow("date"));
                // The formatted date is wrapped in parentheses, so a formatted value X becomes
                // "(X)".
                date = "(" + (utils.formatDate(date)) + ")";
                resultCursor.addRow(new Object[]{_id, numero2, capitulo, libro, texto, bis, mark, c.getString(c.getColumnIndexOrThrow("text")), date});
                c.moveToNext();
            }
            c.close();
        }
        return resultCursor;
    }

    /**
     * Copies one chapter into an in-memory cursor with the same column names as the query. Only
     * texto is converted; the other columns are copied unchanged. The returned cursor no longer
     * depends on the database handle.
     */
    public Cursor getVerses(int book, int chapter) {
        prefs = utils.getPreferences(context);
        MatrixCursor resultCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        String[] cols = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        // libro here is the libros _id, not the book number. No ORDER BY is given, so rows come in
        // the order SQLite returns them.
        Cursor c = database.query("versiculos", cols, "libro = " + book + " AND capitulo = " + chapter, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String texto = c.getString(c.getColumnIndexOrThrow("texto"));
                texto = utils.convertText(texto, AppState.textKey);
                int _id = c.getInt(c.getColumnIndexOrThrow("_id"));
                int numero2 = c.getInt(c.getColumnIndexOrThrow("numero"));
                int capitulo = c.getInt(c.getColumnIndexOrThrow("capitulo"));
                int libro = c.getInt(c.getColumnIndexOrThrow("libro"));
                int bis = c.getInt(c.getColumnIndexOrThrow("bis"));
                int mark = c.getInt(c.getColumnIndexOrThrow("mark"));
                resultCursor.addRow(new Object[]{_id, numero2, capitulo, libro, texto, bis, mark});
                c.moveToNext();
            }
            c.close();
        }
        return resultCursor;
    }

    /**
     * Cached under "fstomaBarthol_" plus the id. Zero doubles as "not cached", so a book with no
     * verses is queried again on every call.
     */
    public int getChapterCount(int bookId) {
        int chapterCount = prefs.getInt("fstomaBarthol_" + bookId, 0);
        if (chapterCount == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery(
                        "SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + bookId, null);
                if (cursor != null && cursor.moveToFirst()) {
                    chapterCount = cursor.getInt(0);
                    prefs.edit().putInt("fstomaBarthol_" + bookId, chapterCount).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return chapterCount;
    }

    /**
     * Any non-zero mark counts. Returns the raw database cursor on its first row, with texto not
     * converted; the caller must close it.
     */
    public Cursor getMarkedVerses() {
        String[] cols = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor c = database.query("versiculos", cols, "mark != 0", null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Synchronized together with closeDatabase so that the counter and the real open and close
     * stay in step. For example, open, open, close leaves the count at 1 and the handle open. If
     * the open throws, the count still rises and database keeps its earlier value.
     */
    public synchronized void openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            try {
                database = SQLiteDatabase.openDatabase("data/data/easy.to.read.bible.with.audio/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);
                // Write-ahead logging lets reads proceed alongside a write transaction.
                database.execSQL("PRAGMA journal_mode=WAL;");  // Enable Write-Ahead Logging (WAL)
            } catch (SQLiteException e) {
                logger.logEvent(context, "DB Helper", "Open db", "Error: " + e);
            }
        }
    }

    public Cursor searchVerses(int book, int chapter, String searchText) {
        // Masking with 0xFFFFFF drops the alpha byte to get an RGB value for the markup. For
        // example, 0xFFFFEB3B becomes "ffeb3b".
        String highlightColor = Integer.toHexString(
                ContextCompat.getColor(context, R.color.searchHighlightText) & 0xFFFFFF
        );
        String backgroundColor = Integer.toHexString(
                0xFFFFFF & ContextCompat.getColor(context, R.color.searchHighlightBackground)
        );
        MatrixCursor resultCursor = new MatrixCursor(
                new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        // Searches the converted text that getVerses produces, so matches are found in what the
        // reader sees.
        Cursor c = getVerses(book, chapter);
        if (c != null) {
            c.moveToFirst();
            int ayasFound = 0;
            while (!c.isAfterLast()) {
                String texto = c.getString(c.getColumnIndexOrThrow("texto"));
                // searchText is quoted, so it is matched as plain text, case-insensitively by
                // (?i). $0 puts the matched text back inside the markup.
                String highLightedText = texto.replaceAll(
                        "(?i)" + Pattern.quote(searchText),
                        "<span style='background-color: #" + backgroundColor + "'><font color='#" + highlightColor + "'>$0</font></span>"
                );
                int _id = c.getInt(c.getColumnIndexOrThrow("_id"));
                int numero2 = c.getInt(c.getColumnIndexOrThrow("numero"));
                int capitulo = c.getInt(c.getColumnIndexOrThrow("capitulo"));
                int libro = c.getInt(c.getColumnIndexOrThrow("libro"));
                int bis = c.getInt(c.getColumnIndexOrThrow("bis"));
                int mark = c.getInt(c.getColumnIndexOrThrow("mark"));
                // A verse is kept only when the replacement changed its text, meaning at least one
                // match. An empty searchText matches at every position, so every verse would be
                // kept.
                if (!highLightedText.equals(texto)) {
                    resultCursor.addRow(new Object[]{_id, numero2, capitulo, libro, highLightedText, bis, mark});
                    ayasFound++;
                }
                c.moveToNext();
            }
            c.close();
            // When nothing matched, the caller gets a closed, empty cursor, not null.
            if (ayasFound == 0)
                resultCursor.close();
        }
        return resultCursor;
    }

    /**
     * Deletes by the note's own _id inside a transaction. Nothing changes if no row has that id.
     */
    public void deleteNote(int _id) {
        try {
            database.beginTransaction();
            database.delete("notas", "_id = " + _id, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * bis is read as text and compared with "1". A missing verse gives false. The id is bound as
     * an argument, not concatenated into the SQL.
     */
    public boolean isVerseBookmarked(String _id) {
        boolean bis = false;
        String[] cols = new String[]{"bis"};
        String selectionArgs[] = {_id};
        Cursor c = database.query("versiculos", cols, "_id = ?", selectionArgs, null, null, null);
        if (c != null && c.moveToFirst()) {
            bis = c.getString(0).equals("1");
        }
        if (c != null)
            c.close();
        return bis;
    }

    /**
     * Unlike the other verse queries, this one does not select mark. The cursor is positioned on
     * its first row and the caller must close it.
     */
    public Cursor getVerse(int _id) {
        String[] cols = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis"};
        Cursor c = database.query("versiculos", cols, "_id = " + _id, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Keeps at most one note per book number, chapter and verse. It updates the existing row if
     * getNoteId finds one and inserts otherwise, both with a fresh local timestamp in yyyy-MM-dd
     * HH:mm:ss form.
     */
    public void saveNote(int book, int chapter, int number, String texto) {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date myDate = new Date();
        String fecha = timeStampFormat.format(myDate);
        int _id = getNoteId(book, chapter, number);
        ContentValues values = new ContentValues();
        values.put("book_number", book);
        values.put("chapter", chapter);
        values.put("verse", number);
        values.put("text", texto);
        values.put("date", fecha);
        // getNoteId returns 0 when no note exists, which selects the insert branch.
        if (_id == 0) {
            try {
                database.beginTransaction();
                database.insert("notas", null, values);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } else {
            try {
                database.beginTransaction();
                // Replaces both the text and the date of the existing note.
                database.update("notas", values, "_id = " + _id, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    @Override
    public synchronized void close() {
        // Closes the shared handle directly, regardless of openCount.
        if (database != null)
            database.close();
        super.close();
    }

    /**
     * Returns 0 when the handle was never opened. Otherwise counts the distinct book ids in
     * libros.
     */
    public int getBookCount() {
        int bookCount = 0;
        if (database == null)
            return bookCount;
        Cursor cursor = database.rawQuery(
                "SELECT count(DISTINCT _id) FROM libros", null);
        if (cursor != null && cursor.moveToFirst()) {
            bookCount = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return bookCount;
    }

    /**
     * Empty: the schema arrives inside the copied asset file, not from this callback.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * BETWEEN is inclusive, so 1 and 39 return ids 1 to 39. Returns null if the database cannot be
     * opened. Names are not converted here.
     */
    public Cursor getBooks(int firstBookId, int lastBookId) {
        Cursor c = null;
        String[] cols = new String[]{"_id", "nombre"};
        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        if (database != null && database.isOpen()) {
            c = database.query("libros", cols, "_id BETWEEN " + firstBookId + " AND " + lastBookId, null, null, null, null);
            if (c != null)
                c.moveToFirst();
        }
        return c;
    }

    public String getSubheading(int book, int chapter, int verse) {
        // Runs on every call, so a database without this table gives null and not an SQL error.
        database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");
        Cursor cursor = database.rawQuery(
                "SELECT subheading FROM cabezales WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);
        String cabecera = null;
        if (cursor != null && cursor.moveToFirst()) {
            cabecera = cursor.getString(0);
            cabecera = utils.convertText(cabecera, AppState.textKey);
        }
        if (cursor != null) {
            cursor.close();
        }
        return cabecera;
    }

    /**
     * versiculos.libro holds the libros _id, so the book number is first mapped through getBookId.
     * If the book is unknown, that id is 0 and the query matches no rows.
     */
    public Cursor getVerseByNumber(int book, int chapter, int number) {
        Cursor c = null;
        int bookId = getBookId(book);
        String[] cols = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        c = database.query("versiculos", cols, "libro = " + bookId + " AND capitulo = " + chapter + " AND numero = " + number, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    public Cursor getChapters(int bookId) {
        Cursor c = null;
        String[] cols = new String[]{"_id", "capitulo"};
        // Grouping by capitulo gives one row per chapter. _id is a bare column, so SQLite takes it
        // from one row of each group.
        c = database.query("versiculos", cols, "libro = " + bookId, null, "capitulo", null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    public String getCommentary(int book, int chapter, int verse) {
        String cursorStr = null;
        // Checks for the table first, so a database without commentaries returns null.
        if (tableExists(database, "comentarios")) {
            // Only the starting chapter and verse of a commentary are matched.
            Cursor cursor = database.rawQuery("SELECT text FROM comentarios WHERE book_number = " + book + " AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse, null);
            if (cursor != null && cursor.moveToFirst()) {
                cursorStr = cursor.getString(0);
                cursorStr = utils.convertText(cursorStr, AppState.textKey);
            }
            if (cursor != null)
                cursor.close();
        }
        return cursorStr;
    }

    /**
     * Empty: the blessing table is added by applyUpdate through the isUpgraded flag, not through
     * the helper's versioning.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public String getNoteText(int book, int chapter, int number) {
        String text = null;
        Cursor cursor = database.rawQuery(
                "SELECT _id,text,date FROM notas WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + number, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Packs three fields as "text|date|_id". For example, text "Amen", date D and id 5
            // give "Amen|D|5". Returns null when no note exists.
            text = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(0);
        }
        if (cursor != null)
            cursor.close();
        return text;
    }

    /**
     * The returned list holds five strings in order: verse number, libros id, chapter, book name
     * and converted verse text. It is empty when the table or the verse is unavailable.
     */
    public ArrayList<String> getRandomBlessing() {
        ArrayList<String> bless = new ArrayList<>();
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (database != null) {
            if (upgraded && tableExists(database, "bless")) {
                try {
                    // Takes a random row from the least-sent group. For example, with sent counts
                    // 0, 0 and 1, one of the two zero rows is chosen, so every blessing is shown
                    // before any repeats.
                    Cursor blessCursor = database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
                    if (blessCursor != null && blessCursor.moveToFirst()) {
                        int blessId = blessCursor.getInt(0);
                        int book = blessCursor.getInt(1);
                        int chapter = blessCursor.getInt(2);
                        int verse = blessCursor.getInt(3);
                        int sent = blessCursor.getInt(4);
                        // bless.book holds a book number, which getVerseByNumber maps to the
                        // libros id.
                        Cursor cursor = getVerseByNumber(book, chapter, verse);
                        if (cursor != null && cursor.moveToFirst()) {
                            bless.add(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
                            bless.add(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                            bless.add(cursor.getString(cursor.getColumnIndexOrThrow("capitulo")));
                            // The cursor's libro is already the libros id, so the name comes from
                            // getBookNameById, not getBookName.
                            bless.add(getBookNameById(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")))));
                            String texto = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                            texto = utils.convertText(texto, AppState.textKey);
                            bless.add(texto);
                            // Raising sent moves this row behind the unsent ones on the next draw.
                            sent++;
                            ContentValues values = new ContentValues();
                            values.put("sent", sent);
                            String[] args = new String[]{String.valueOf(blessId)};
                            try {
                                database.beginTransaction();
                                database.update("bless", values, "id=?", args);
                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                        }
                        if (cursor != null)
                            cursor.close();
                    }
                    if (blessCursor != null)
                        blessCursor.close();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if (bless.isEmpty()) {
                    // The retry counter lives in AppState and is not reset in this class, so the
                    // limit of ten retries is shared by every call in the process.
                    AppState.blessingRetryCount++;
                    if (AppState.blessingRetryCount < 10) {
                        bless = getRandomBlessing();
                    }
                }
            } else if (!tableExists(database, "bless")) {
                // Builds the table on the calling thread and returns the empty list this time. A
                // later call can then find rows.
                applyUpdate();
            }
        }

        return bless;
    }

    /**
     * Returns 0 when the verse has no note; saveNote relies on this value.
     */
    public int getNoteId(int book, int chapter, int number) {
        int _id = 0;
        Cursor cursor = database.rawQuery(
                "SELECT _id FROM notas WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + number, null);
        if (cursor != null && cursor.moveToFirst()) {
            _id = cursor.getInt(0);
        }
        if (cursor != null)
            cursor.close();
        return _id;
    }

    public int getBookId(int bookNumber) {
        // Cached under "qtophetLazarus_" plus the book number. A number with no row returns 0 and
        // is not cached, so it is queried again each time.
        int bookId = prefs.getInt("qtophetLazarus_" + bookNumber, 0);
        if (bookId == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery(
                        "SELECT _id FROM libros WHERE book_number = " + bookNumber, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookId = cursor.getInt(0);
                    prefs.edit().putInt("qtophetLazarus_" + bookNumber, bookId).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookId;
    }

    public String getBookNameById(int bookId) {
        // Same caching pattern as getBookName, but keyed by the libros _id under its own prefix.
        String bookName = prefs.getString("rquestiJeysr_" + bookId, null);
        if (bookName == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery(
                        "SELECT nombre FROM libros WHERE _id = " + bookId, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookName = cursor.getString(0);
                    bookName = utils.convertText(bookName, AppState.textKey);
                    prefs.edit().putString("rquestiJeysr_" + bookId, bookName).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookName;
    }

    public Cursor getBookmarks() {
        String[] cols = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        // Returns the raw cursor of bookmarked verses, with texto not converted. The caller must
        // close it.
        Cursor c = database.query("versiculos", cols, "bis = 1", null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Each call must pair with an earlier openDatabase. The real close happens only when the last
     * holder releases the handle.
     */
    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            if (database != null)
                database.close();
        }
    }

    public boolean tableExists(SQLiteDatabase db, String tblName) {
        // Parameterised lookup in sqlite_master. Any schema entry whose tbl_name matches counts as
        // existing.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tblName});
        boolean created = false;
        if (cursor != null) {
            created = cursor.getCount() > 0;
            cursor.close();
        }
        return created;
    }

    /**
     * Marking stores the given colour id in mark, and unmarking stores "0".
     */
    public boolean toggleMark(String _id, int colorId) {
        boolean toggled;
        ContentValues values = new ContentValues();
        // Decides the direction from the current state. It returns true when the verse ends up
        // marked and false when it ends up cleared.
        if (!isMarked(_id)) {
            values.put("mark", colorId);
            toggled = true;
        } else {
            values.put("mark", "0");
            toggled = false;
        }
        String selectionArgs[] = {_id};
        try {
            database.beginTransaction();
            database.update("versiculos", values, "_id = ?", selectionArgs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return toggled;
    }

    public int getBookNumber(int bookId) {
        // The reverse of getBookId: it maps a libros _id to its book number, cached under
        // "tdanieUsed_" plus the id. A result of 0 is not cached.
        int bookNumber = prefs.getInt("tdanieUsed_" + bookId, 0);
        if (bookNumber == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery(
                        "SELECT book_number FROM libros WHERE _id = " + bookId, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookNumber = cursor.getInt(0);
                    prefs.edit().putInt("tdanieUsed_" + bookId, bookNumber).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookNumber;
    }

    /**
     * Runs the first-launch work off the main thread. onPostExecute then runs on the main thread
     * after doInBackground returns.
     */
    private class UpgradeTask extends AsyncTask<Void, Void, Void> {
        UpgradeTask(BibleDatabase bibleDatabase) {
            WeakReference<BibleDatabase> weakAct = new WeakReference<BibleDatabase>(bibleDatabase);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A missing or unopenable file is replaced by the asset copy. Setting the flag
            // afterwards means applyUpdate will not run on the copied file.
            if (!databaseFileExists()) {
                copyDatabaseFromAssets();
                //Save to sharedpreferences
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                // For an existing file, applyUpdate does nothing when isUpgraded is already true.
                applyUpdate();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            prefs.edit().putBoolean("tgbfwdLands", true).apply();
            // Set only after the copy or update has finished. In the fast path of loadDatabase it
            // is set at once.
            AppState.databaseReady = true;
            int bookTotal = prefs.getInt("bookTotal", 0);
            if (bookTotal == 0) {
                // getBookCount does not open the handle itself, so it is wrapped in its own open
                // and close pair. The total is computed once and then kept in preferences.
                openDatabase();
                bookTotal = getBookCount();
                prefs.edit().putInt("bookTotal", bookTotal).apply();
                closeDatabase();
            }
        }
    }

    public void loadDatabase() {
        // Runs databaseFileExists on the calling thread, which opens and closes the file once.
        // Both checks must pass to skip the background task.
        boolean dbReady = databaseFileExists() && upgraded;
        if (!dbReady) {
            new UpgradeTask(this).execute();
        } else {
            prefs.edit().putBoolean("tgbfwdLands", true).apply();
            AppState.databaseReady = true;
        }
    }

    public boolean isDatabaseOpen() {
        // Reflects the shared handle only. It can return false even while openCount is above zero
        // if an open failed.
        return database != null && database.isOpen();
    }

    /**
     * Flips bis between "1" and "0" in a transaction. It returns true when the verse ends up
     * bookmarked and false when it ends up cleared.
     */
    public boolean toggleBookmark(String _id) {
        boolean bookmarked;
        ContentValues values = new ContentValues();
        if (!isVerseBookmarked(_id)) {
            values.put("bis", "1");
            bookmarked = true;
        } else {
            values.put("bis", "0");
            bookmarked = false;
        }
        String selectionArgs[] = {_id};
        try {
            database.beginTransaction();
            database.update("versiculos", values, "_id = ?", selectionArgs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return bookmarked;
    }

    public boolean isMarked(String _id) {
        boolean mark = false;
        String[] cols = new String[]{"mark"};
        String selectionArgs[] = {_id};
        // The id is bound as an argument. A missing row leaves the result false.
        Cursor c = database.query("versiculos", cols, "_id = ?", selectionArgs, null, null, null);
        if (c != null && c.moveToFirst()) {
            // Any non-zero mark (the colour id) counts as marked, as in getMarkedVerses.
            mark = !c.getString(0).equals("0");
        }
        if (c != null)
            c.close();
        return mark;
    }

}
