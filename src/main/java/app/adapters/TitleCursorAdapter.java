/*
 * Binds Cursor rows into title rows, then rewrites each title through AppHelper.convertText using
 * the app-wide BibleApplication.textMode. newView inflates a fixed layout and tags it with a
 * TitleHolder, which bindView reads back to reach the title view. getItemId drops a failing cursor
 * instead of throwing.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import easy.to.read.bible.with.audio.BibleApplication;
import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;

public class TitleCursorAdapter extends SimpleCursorAdapter {

    public TitleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    /**
     * bindView casts the tag to TitleHolder, so every row it receives must have been inflated
     * here.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.destru_turned, parent, false);
        TitleHolder holder = new TitleHolder(view);
        view.setTag(holder);
        return view;
    }

    /**
     * The parent's column binding runs first, and the conversion comes second. If the title view
     * is one of the mapped targets, reversing the order would let the mapping overwrite the
     * converted text. textMode is read on each bind, so a change shows as rows are rebound.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        TitleHolder holder = (TitleHolder) view.getTag();
        TextView titleView = holder.titleView;
        String text = AppHelper.INSTANCE.convertText(titleView.getText().toString(), BibleApplication.textMode);
        titleView.setText(text);
    }

    /**
     * Clearing the cursor leaves the adapter with a count of 0, so the list redraws empty. The 0
     * returned covers only the call that failed.
     */
    @Override
    public long getItemId(int position) {
        try {
            return super.getItemId(position);
        } catch (Exception e) {
            // An unusable cursor is dropped instead of crashing the list
            swapCursor(null);
            return 0;
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    /**
     * Holds just the title view that bindView rewrites.
     */
    public static class TitleHolder {

        public final TextView titleView;

        public TitleHolder(View view) {
            titleView = view.findViewById(R.id.zpleasedJesse);
            ImageView imageView = view.findViewById(R.id.ymercysWounde);
        }
    }

}
