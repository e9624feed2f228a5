/*
 * A screen with no layout that sends an ACTION_VIEW intent for the link in R.string.cpowerSelah
 * and closes at once, leaving the app that handles the link.
 */
package easy.to.read.bible.with.audio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the more-apps link, as the other "More" actions do, and finishes.
 */
public class MoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getResources().getString(R.string.cpowerSelah)));
		startActivity(intent);
		finish();
	}
}
