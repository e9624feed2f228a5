/*
 * A Preference subclass that adds no behaviour; each of its three constructors passes its
 * arguments straight to the matching Preference constructor.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class CustomPreference extends Preference {
    public CustomPreference(Context context) {
        super(context);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
