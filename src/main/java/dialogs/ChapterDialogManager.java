/*
 * A shared instance builds a list dialog of the chapter numbers for a book and keeps it, so
 * closeChapters can dismiss it later. A pick writes the chapter under "last" plus the book name,
 * which AppHelper.getLastChapter reads back. It then starts ChapterActivity with the book id,
 * chapter, chapter count and name.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import easy.to.read.bible.with.audio.activities.ChapterActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;

/**
 * Chapter picker for one book. A pick is stored as the last chapter read and opens the reader
 * there.
 */
public class ChapterDialogManager {

    public static final ChapterDialogManager instance = new ChapterDialogManager();

    private AlertDialog dialog;

    public void showChapters(final Context context, final int bookId, final int chapterCount, final String bookName) {
        // A chapterCount of 3 gives the labels "1", "2" and "3". Zero gives an empty list, and a
        // negative count throws NegativeArraySizeException.
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setItems(chapters, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which counts from zero, so the first row is chapter 1.
                        int chapter = which + 1;
                        AppHelper.INSTANCE.getPreferences(context).edit()
                                .putString("last" + bookName, String.valueOf(chapter)).apply();
                        Intent intent = new Intent(context, ChapterActivity.class);
                        intent.putExtra("Book", bookId);
                        intent.putExtra("Chap", chapter);
                        intent.putExtra("ChapQuant", chapterCount);
                        intent.putExtra("BookName", bookName);
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    public void closeChapters() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
