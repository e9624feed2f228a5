/*
 * Binds chapter rows from a cursor into the chapter grid through SimpleCursorAdapter's
 * column-to-view mapping. Each newly inflated row gets a ViewHolder, and item id lookups are
 * guarded. newView runs only for new rows, so recycled rows keep the tag set there.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import easy.to.read.bible.with.audio.R;

/**
 * Cursor adapter for the chapter grid. The chapter number is bound as it is, because the grid
 * parses it back as a number.
 */
public class ChapterCursorAdapter extends SimpleCursorAdapter {

    /**
     * from and to pair cursor columns with view ids by position, as SimpleCursorAdapter expects.
     */
    public ChapterCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The holder goes in the view tag, where getView callers read it back.
        View view = super.newView(context, cursor, parent);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public long getItemId(int position) {
        // After swapCursor(null) the adapter has no rows, and 0 stands in for the id of this
        // position.
        try {
            return super.getItemId(position);
        } catch (Exception e) {
            // An unusable cursor is dropped instead of crashing the grid
            swapCursor(null);
            return 0;
        }
    }

    /**
     * Caches the chapter text view, so binding a row needs no findViewById.
     */
    public static class ViewHolder {

        public final TextView chapterText;

        public ViewHolder(View view) {
            chapterText = view.findViewById(R.id.ajyrkLeather);
        }
    }

}
