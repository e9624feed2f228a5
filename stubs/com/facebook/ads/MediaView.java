// Stand-in for Facebook Audience Network: MediaView, the view the native ad layouts hold for an
// ad's image or icon.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows an ad's media. The stand-in ad has none, so the view stays empty.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Releases the media; the view holds none.
     */
    public void destroy() {
    }
}
