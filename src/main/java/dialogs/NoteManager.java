/*
 * A shared instance opens an edit dialog for one verse's note and refreshes the caller after a
 * save or a delete. It reads the verse row for its book, chapter and number, maps the book to its
 * book_number, and loads any existing note and the title. It closes the database before the dialog
 * appears, and each button opens it again for its one write. The dialog is kept so closeNotes can
 * dismiss it.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import app.database.BibleDatabase;
import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.activities.ChapterActivity;

/**
 * Note editor for one verse. Mode 0 comes from the reader, which reloads through onNewIntent with
 * "From" 1 (saved) or 2 (deleted); any other mode recreates the list screen that opened it.
 */
public class NoteManager {

    public static final NoteManager instance = new NoteManager();

    private AlertDialog dialog;

    public void openNote(final Context context, int verseId, final int mode) {
        final BibleDatabase bibleDatabase = BibleDatabase.getInstance(context);
        // The note methods use the database without opening it, so each use is wrapped in an
        // open and close pair.
        bibleDatabase.openDatabase();
        // The cursor is read at once, so getVerse must return it already placed on its row.
        Cursor verse = bibleDatabase.getVerse(verseId);
        // The columns libro, capitulo and numero give the book id, chapter and verse number.
        final int bookId = verse.getInt(verse.getColumnIndexOrThrow("libro"));
        final int chapter = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
        final int number = verse.getInt(verse.getColumnIndexOrThrow("numero"));
        verse.close();
        // Notes are keyed by book_number, not by libros._id.
        final int bookNumber = bibleDatabase.getBookNumber(bookId);
        // Null means the verse has no note. For "Pray|d|7" the inner lastIndexOf finds 6, the
        // outer search from 5 finds 4, and the editor shows "Pray".
        String note = bibleDatabase.getNoteText(bookNumber, chapter, number);
        String title = bibleDatabase.getBookNameById(bookId) + " " + chapter + ":" + number;
        bibleDatabase.closeDatabase();

        final EditText editText = new EditText(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(R.string.helpers_note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        bibleDatabase.openDatabase();
                        // The text in the box is passed as it is, even when it is empty.
                        bibleDatabase.saveNote(bookNumber, chapter, number, editText.getText().toString());
                        bibleDatabase.closeDatabase();
                        reload(context, mode, 1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        // Delete is offered only when the verse already has a note.
        if (note != null) {
            // The note comes as "text|date|_id"; the text is everything before the last two fields.
            editText.setText(note.substring(0, note.lastIndexOf("|", note.lastIndexOf("|") - 1)));
            builder.setNeutralButton(R.string.helpers_note_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    bibleDatabase.openDatabase();
                    // The delete goes by the note's id, looked up again from the same book_number,
                    // chapter and verse.
                    bibleDatabase.deleteNote(bibleDatabase.getNoteId(bookNumber, chapter, number));
                    bibleDatabase.closeDatabase();
                    reload(context, mode, 2);
                }
            });
        }
        dialog = builder.show();
    }

    /**
     * The reader gets its own extras back with "From", so a later recreate still finds its chapter.
     */
    private void reload(Context context, int mode, int from) {
        if (mode == 0) {
            Intent intent = new Intent(context, ChapterActivity.class);
            // The context must be the Activity that opened the dialog, because its intent supplies
            // Book, Chap and the other extras.
            intent.putExtras(((Activity) context).getIntent());
            intent.putExtra("From", from);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } else {
            ((Activity) context).recreate();
        }
    }

    public void closeNotes() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
