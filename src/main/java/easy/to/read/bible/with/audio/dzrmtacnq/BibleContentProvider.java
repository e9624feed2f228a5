/*
 * Serves read-only queries. The constructor maps each path under the authority to a code, onCreate
 * binds the database, and query opens it if needed and dispatches on the matched code to one
 * BibleDatabase getter. Chapter and verse queries carry their numbers as text in sortOrder and
 * selection rather than in selection arguments. Insert, update, delete and getType do nothing and
 * return null or 0.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import easy.to.read.bible.with.audio.BibleApplication;
import easy.to.read.bible.with.audio.R;
import app.database.BibleDatabase;

//Provides books, chapters, verses, bookmarks, notes and highlights as cursors
public class BibleContentProvider extends ContentProvider {

    /**
     * Static and overwritten from a string resource on every query; it is the split point between
     * the old and new book lists.
     */
    public static int bookLimit=0;
    BibleDatabase database;
    /**
     * These public URIs match the paths registered in the constructor, so passing one to query
     * selects the matching case.
     */
    public final Uri booksUri= Uri.parse("content://easy.to.read.bible.with" +
            ".audio/books");
    public final Uri chapsUri= Uri.parse("content://easy.to.read.bible.with" +
            ".audio/chaps");
    public final Uri versUri= Uri.parse("content://easy.to.read.bible.with" +
            ".audio/vers");
    public final Uri favsUri= Uri.parse("content://easy.to.read.bible.with" +
            ".audio/favs");
    public final Uri notsUri= Uri.parse("content://easy.to.read.bible.with" +
            ".audio/nots");
    public final Uri highUri= Uri.parse("content://easy.to.read.bible.with" +
            ".audio/high");
    public final Uri booksOldUri= Uri.parse("content://easy.to.read.bible.with" +
            ".audio/books_old");
    public final Uri booksNewUri= Uri.parse("content://easy.to.read.bible.with" +
            ".audio/books_new");

    private static final String AUTHORITY = "easy.to.read.bible.with.audio";
    private static final int BOOKS=1;
    private static final int CHAPS=2;
    private static final int VERS=3;
    private static final int FAVS=4;
    private static final int NOTS=5;
    private static final int BOOKS_OLD=6;
    private static final int BOOKS_NEW=7;
    private static final int HIGH=8;

    /**
     * Unregistered paths get NO_MATCH (-1), fall through the switch and leave the cursor null.
     */
    private final UriMatcher uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);

    public BibleContentProvider(){
        uriMatcher.addURI(AUTHORITY,"books",BOOKS);
        uriMatcher.addURI(AUTHORITY,"chaps",CHAPS);
        uriMatcher.addURI(AUTHORITY,"vers",VERS);
        uriMatcher.addURI(AUTHORITY,"favs",FAVS);
        uriMatcher.addURI(AUTHORITY,"nots",NOTS);
        uriMatcher.addURI(AUTHORITY,"high",HIGH);
        uriMatcher.addURI(AUTHORITY,"books_old",BOOKS_OLD);
        uriMatcher.addURI(AUTHORITY,"books_new",BOOKS_NEW);
    }

    private static BibleContentProvider instance = null;
    /**
     * Builds an instance directly, so this method never runs onCreate for it and its database
     * stays null; query on such an instance returns null until onCreate is called.
     */
    public static synchronized BibleContentProvider getInstance(){
        if (null == instance){
            instance = new BibleContentProvider();}
        return instance;
    }


    @Override
    public boolean onCreate() {
        // database is assigned only here; before this has run, query skips the switch and returns
        // null.
        database=BibleDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        int match=uriMatcher.match(uri);

        bookLimit=Integer.parseInt(BibleApplication.getInstance().getString(R.string.ekjxgqUnpeop));

        if (database != null) {
            // Opens the database first whenever it is not open, so every matched query runs
            // against an open database.
            if (!database.isDatabaseOpen()) {
                database.openDatabase();}
        }

        if(database!=null) {
            switch (match) {
                case BOOKS:
                    cursor = database.getBooks(0, 100);
                    break;
                case CHAPS:
                    // The book id travels in sortOrder as a decimal string; Integer.parseInt
                    // throws NumberFormatException on null or non-numeric text, and the exception
                    // goes to the caller.
                    int bookId = Integer.parseInt(sortOrder);
                    cursor = database.getChapters(bookId);
                    break;
                case VERS:
                    int bookId2 = Integer.parseInt(sortOrder);
                    // The chapter number comes from selection the same way, so a verses query
                    // needs both: sortOrder "2" with selection "5" gives getVerses(2, 5).
                    int chapterNumber = Integer.parseInt(selection);
                    cursor = database.getVerses(bookId2, chapterNumber);
                    break;
                case FAVS:
                    cursor = database.getBookmarks();
                    break;
                case HIGH:
                    cursor = database.getMarkedVerses();
                    break;
                case NOTS:
                    cursor = database.getNotes();
                    break;
                case BOOKS_OLD:
                    // The old and new lists split at bookLimit without overlap: with bookLimit 5
                    // they request getBooks(0, 5) and getBooks(6, 100).
                    cursor = database.getBooks(0, bookLimit);
                    break;
                case BOOKS_NEW:
                    cursor = database.getBooks(bookLimit+1, 100);
                    break;
            }
        }
        return cursor;
    }


    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }
}
