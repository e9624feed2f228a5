// Stand-in for the Facebook share SDK: ShareDialog.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/**
 * Shares a link. The stand-in hands the quote and the link to the system share sheet.
 */
public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the system share sheet with the quote and the link as plain text.
     */
    public void show(ShareLinkContent content) {
        String text = content.getQuote() == null ? "" : content.getQuote() + "\n";
        if (content.getContentUrl() != null) {
            text = text + content.getContentUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
