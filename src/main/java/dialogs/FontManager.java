/*
 * A shared instance shows a single-choice list of ten scale labels and keeps the dialog, so
 * closeFontDialog can dismiss it. A pick writes the index under "fontSize" at once, dismisses the
 * dialog and restarts the calling screen with CLEAR_TOP so that it rebuilds at the new size. The
 * reader gets back every extra it needs to reopen at the same place.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.activities.ChapterActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;
import easy.to.read.bible.with.audio.dzrmtacnq.SettingsActivity;

/**
 * Text size picker. The choice is stored as "fontSize" (0 to 9, read as the scale "1.<fontSize>")
 * and the caller is opened again, since screens read the size when they are created. A dailyFlag
 * of 7 means the caller is the settings screen; otherwise it is the reader at the given verse.
 */
public class FontManager {

    public static final FontManager instance = new FontManager();

    private AlertDialog dialog;

    public void showFontDialog(final Context context, final int verseNumber, final int bookId, final int chapterNumber,
                               final int chapterCount, final String bookName, final int dailyFlag) {
        final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(context);
        // The labels run from "1.0" to "1.9", so the list index and the stored value match:
        // picking the fourth row stores 3, which shows as "1.3".
        String[] scales = new String[10];
        for (int i = 0; i < scales.length; i++) {
            scales[i] = "1." + i;
        }
        // The stored index is preselected; with nothing stored it is 0, so a new install shows
        // "1.0" checked.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.label_text_size)
                .setSingleChoiceItems(scales, prefs.getInt("fontSize", 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        prefs.edit().putInt("fontSize", which).apply();
                        dialogInterface.dismiss();
                        Intent intent;
                        // The value 7 is tested before any extras are added, so the settings
                        // screen opens without them.
                        if (dailyFlag == 7) {
                            intent = new Intent(context, SettingsActivity.class);
                        } else {
                            intent = new Intent(context, ChapterActivity.class);
                            // These keys match the ones AppHelper.openChapter sends, so the reader
                            // reopens at the same verse.
                            intent.putExtra("Ver", verseNumber);
                            intent.putExtra("Book", bookId);
                            intent.putExtra("Chap", chapterNumber);
                            intent.putExtra("ChapQuant", chapterCount);
                            intent.putExtra("BookName", bookName);
                            intent.putExtra("Daily", dailyFlag);
                        }
                        // Without SINGLE_TOP the caller on top is finished and created again.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    public void closeFontDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
