/*
 * A FavoritesActivity configured for verses with notes purely through four inherited fields.
 */
package easy.to.read.bible.with.audio.screens;

import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.dzrmtacnq.BibleContentProvider;

/**
 * Lists the verses that have a note, from the notes content URI. It is the favorites screen with
 * its own title and empty message, and with the notes menu item hidden in place of the favorites item.
 */
public class NotesActivity extends FavoritesActivity {

	/**
	 * Assigned in the constructor, so they are set before any inherited lifecycle method runs.
	 */
	public NotesActivity() {
		titleId = R.string.label_notes;
		emptyMessageId = R.string.nsanhedrSlippin;
		hiddenItemId = R.id.menu_notes;
		listUri = BibleContentProvider.getInstance().notsUri;
	}
}
