/*
 * Binds Cursor rows to list rows the same way as the other cursor adapters, except that the row
 * layout depends on a mode value fixed when the adapter is built. newView inflates the layout for
 * that mode and stores a ModeHolder as the row's tag. The holder has chapter and book name views,
 * and its number view uses a different id. bindView and the observer methods only delegate to
 * SimpleCursorAdapter.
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

import easy.to.read.bible.with.audio.R;

public class ModeCursorAdapter extends SimpleCursorAdapter {

    /**
     * Set once in the constructor and never changed, so every row from one adapter uses the same
     * layout.
     */
    private final int mode;

    public ModeCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int mode) {
        super(context, layout, c, from, to, flags);
        this.mode = mode;
    }

    /**
     * A mode of 2 inflates woodlan_meetin, and any other value, 0 included, inflates
     * reubeni_violen. The layout id passed to the constructor is not used here.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int layoutId = R.layout.reubeni_violen;
        if (mode == 2) {
            layoutId = R.layout.woodlan_meetin;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ModeHolder holder = new ModeHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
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
     * Built against whichever layout newView chose. An id that is missing from that layout leaves
     * its field null.
     */
    public static class ModeHolder {

        public final TextView text;
        public final TextView number;
        public final TextView commentary;
        public final TextView crossReference;
        public final TextView chapter;
        public final TextView bookName;
        public final ImageView moreButton;
        public final ImageView shareButton;

        public ModeHolder(View view) {
            text = view.findViewById(R.id.kdeceitProduce);
            number = view.findViewById(R.id.kfugskCause);
            commentary = view.findViewById(R.id.upillarsYftzj);
            crossReference = view.findViewById(R.id.hfightLambs);
            chapter = view.findViewById(R.id.iplantsUnabl);
            bookName = view.findViewById(R.id.zwrongdoStitche);
            moreButton = view.findViewById(R.id.gforgivChurche);
            shareButton = view.findViewById(R.id.ecnbqeUpright);
        }
    }

}
