/*
 * Hosts the settings screen. It enables Up, places one SettingsFragment straight into the window's
 * content area, and blanks the ExtraData preference on every resume.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.permissions.SettingsFragment;
import easy.to.read.bible.with.audio.BaseActivity;

/**
 * Hosts the settings fragment, with Up in the action bar. The fragment handles Up by going back.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when the window's theme has no action bar; Up is then simply not shown.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Added once; after a re-creation the fragment manager restores it.
        if (savedInstanceState == null) {
            // Using android.R.id.content means this activity inflates no layout of its own.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears "ExtraData" as the favorites screen does, so HomeActivity does not open settings
        // again on its next creation.
        prefs.edit().putString("ExtraData", "").apply();
    }
}
