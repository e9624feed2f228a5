/*
 * A FavoritesActivity configured for highlighted verses purely through four inherited fields.
 */
package easy.to.read.bible.with.audio.screens;

import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.dzrmtacnq.BibleContentProvider;

/**
 * Lists the highlighted (colored) verses, from the highlights content URI. It is the favorites
 * screen with its own title and empty message, and with the highlights menu item hidden in place of the favorites
 * item.
 */
public class HighlightsActivity extends FavoritesActivity {

	/**
	 * Set in the constructor, so the values are in place before any lifecycle method of the
	 * superclass runs.
	 */
	public HighlightsActivity() {
		titleId = R.string.label_highlighted;
		emptyMessageId = R.string.screens_no_highlights;
		hiddenItemId = R.id.menu_high;
		listUri = BibleContentProvider.getInstance().highUri;
	}
}
