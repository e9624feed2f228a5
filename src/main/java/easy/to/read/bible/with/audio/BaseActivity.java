/*
 * Every field is filled right after the platform's onCreate, so a subclass may use the fields only
 * in its own onCreate after calling super, not in initializers or constructors. The aliases point
 * to the same objects, so a change made through one name shows through all of them.
 */
package easy.to.read.bible.with.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.database.BibleDatabase;
import easy.to.read.bible.with.audio.dzrmtacnq.AnalyticsTracker;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;

/**
 * Base of every screen. The screens use the same few objects under different names, so each
 * object is held once under every name they use. They are set in onCreate, before the subclass
 * body runs after its super.onCreate call.
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * The activity itself, so dialogs can be shown from it.
	 */
	protected Context context, appContext, baseContext;
	protected AppHelper helper, appHelper;
	/**
	 * The app store, "BiblePreferences" (AppHelper.getPreferences).
	 */
	protected SharedPreferences appPrefs, preferences, prefs, sharedPreferences;
	protected AnalyticsTracker analytics, analyticsTracker, tracker;
	protected BibleDatabase bibleDatabase, dataStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = appContext = baseContext = this;
		helper = appHelper = AppHelper.INSTANCE;
		// The store is looked up through this activity, while the database is obtained with the
		// application context.
		appPrefs = preferences = prefs = sharedPreferences = appHelper.getPreferences(this);
		analytics = analyticsTracker = tracker = AnalyticsTracker.INSTANCE;
		bibleDatabase = dataStore = BibleDatabase.getInstance(getApplicationContext());
	}
}
