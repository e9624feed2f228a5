/*
 * Writes, edits and deletes a verse note from the chapter reader, handing every reload intent back
 * to the same activity. press fills the latest alert dialog's EditText when given text, clicks a
 * button, takes the started intent, which must target ChapterActivity, delivers it with
 * controller.newIntent, waits for the verses and one second of main-looper time, and returns all
 * visible text of the window. The test and press share the controller, so each reload reaches the
 * reader that was built.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import easy.to.read.bible.with.audio.activities.ChapterActivity;
import easy.to.read.bible.with.audio.dzrmtacnq.BibleContentProvider;

/**
 * A note written, edited and deleted from the reader, which reloads through onNewIntent.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderNotesTest {

    /**
     * The controller is kept so that press delivers newIntent to this same activity instead of
     * starting another.
     */
    private ActivityController<ChapterActivity> controller;

    /** Presses a button of the note dialog and hands the reader the intent NoteManager sends. */
    private String press(int button, String text) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null leaves the dialog's text as it is, as the delete step needs.
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(button).performClick();
        Jobs.idle();
        // Nothing relaunches the reader here, so the intent it starts is taken and handed back
        // through newIntent.
        Intent reload = Jobs.nextStarted();
        assertEquals(ChapterActivity.class.getName(), reload.getComponent().getClassName());
        controller.newIntent(reload);
        ReaderTest.settle(controller.get());
        // One second of looper time lets delayed work from the reload run before the window's text
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The whole window is read, not only the list, so messages outside the rows are part of
        // the result.
        return ReaderTest.text(controller.get().getWindow().getDecorView());
    }

    @Test
    public void writesEditsAndDeletesANoteFromTheReader() throws Exception {
        ReaderTest.install();
        controller = Robolectric.buildActivity(ChapterActivity.class, ReaderTest.chapter(1, 1, 2, "Genesis")).setup();
        ChapterActivity reader = ReaderTest.settle(controller.get());
        ListView list = reader.findViewById(android.R.id.list);

        // write: the verse's sheet has a note button
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // Row 1 is tapped, and the note button sits in the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.kiqhdaGlorie).performClick();
        String shown = press(DialogInterface.BUTTON_POSITIVE, "Light before the sun");
        assertTrue(shown.contains("Note saved"));
        assertTrue(ReaderTest.rows(reader).contains("Light before the sun"));
        // The reload keeps the reader on chapter 1.
        assertEquals(1, reader.getIntent().getIntExtra("Chap", 0));
        // The first click hides notes and the second shows them again; each rebuild is settled
        // before the rows are read.
        reader.findViewById(R.id.notes).performClick();
        assertFalse(ReaderTest.rows(ReaderTest.settle(reader)).contains("Light before the sun"));
        reader.findViewById(R.id.notes).performClick();
        ReaderTest.settle(reader);

        // edit: the note under the verse opens it with its text
        list.getChildAt(1).findViewById(R.id.hfightLambs).performClick();
        // The edit dialog's view is its EditText, prefilled with the saved note.
        EditText edit = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Light before the sun", edit.getText().toString());
        press(DialogInterface.BUTTON_POSITIVE, "Darkness first");
        assertTrue(ReaderTest.rows(reader).contains("Darkness first"));
        // The old text is gone, so the edit replaced the note rather than adding a second one.
        assertFalse(ReaderTest.rows(reader).contains("Light before"));

        // delete
        list.getChildAt(1).findViewById(R.id.hfightLambs).performClick();
        // The neutral button deletes, and no text is typed.
        shown = press(DialogInterface.BUTTON_NEUTRAL, null);
        assertTrue(shown.contains("Note deleted"));
        assertFalse(ReaderTest.rows(reader).contains("Darkness first"));
        // The provider then holds no notes, so the delete reached storage and not only the screen.
        assertEquals(0, Jobs.app().getContentResolver()
                .query(BibleContentProvider.getInstance().notsUri, null, null, null, null).getCount());
    }
}
