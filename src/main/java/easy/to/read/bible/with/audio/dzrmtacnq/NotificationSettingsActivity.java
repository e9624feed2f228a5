/*
 * Opened from the notification's settings button: applies the saved night mode, logs the visit,
 * starts SettingsActivity with FLAG_ACTIVITY_NO_HISTORY and finishes itself at once.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import easy.to.read.bible.with.audio.BaseActivity;

//Settings from notification
public class NotificationSettingsActivity extends BaseActivity {

    int modType;

    @Override
    public void onBackPressed()
    {
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // modType defaults to 1 when nothing is stored and is passed straight to AppCompatDelegate
        // as the night-mode constant.
        modType= sharedPreferences.getInt("modType", 1);
        AppCompatDelegate.setDefaultNightMode(modType);

        AnalyticsTracker.INSTANCE.logEvent(this,
                "Settings",
                "Open",
                "From notification");

        Intent settingsIntent= new Intent(this, SettingsActivity.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(settingsIntent);
        finish();

    }
}
