/*
 * Feeds Cursor rows into a list, leaving the copying of columns into views to SimpleCursorAdapter.
 * newView inflates a fixed row layout and stores a DetailHolder as the row's tag, holding its text
 * views and two image buttons. bindView then fills the mapped views through the parent class.
 * getItemId turns a failing cursor into an empty list instead of an exception, and the observer
 * overrides only pass through to the parent.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import easy.to.read.bible.with.audio.R;

public class DetailCursorAdapter extends SimpleCursorAdapter {

    public DetailCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    /**
     * Always inflates R.layout.street_undert, so the layout id given to the constructor does not
     * decide what a row looks like. The holder is built here, once per inflated row, and reused
     * each time the row is rebound.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.street_undert, parent, false);
        DetailHolder holder = new DetailHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
    }

    /**
     * After swapCursor(null) the adapter has no cursor, so its count becomes 0 and the list shows
     * empty instead of asking for more ids. The 0 returned here is only for the call that failed.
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
     * Finds the row's views once, right after inflation, and keeps them on the view's tag. A field
     * is null when the inflated layout lacks that id.
     */
    public static class DetailHolder {

        public final TextView text;
        public final TextView number;
        public final TextView commentary;
        public final TextView crossReference;
        public final TextView subheading;
        public final ImageView moreButton;
        public final ImageView shareButton;

        public DetailHolder(View view) {
            text = view.findViewById(R.id.kdeceitProduce);
            number = view.findViewById(R.id.cyourselRegular);
            commentary = view.findViewById(R.id.upillarsYftzj);
            crossReference = view.findViewById(R.id.hfightLambs);
            subheading = view.findViewById(R.id.vjosephCausin);
            moreButton = view.findViewById(R.id.gforgivChurche);
            shareButton = view.findViewById(R.id.ecnbqeUpright);
            LinearLayout verHolder = view.findViewById(R.id.ver_holder);
        }
    }

}
