/*
 * Watches phone-state broadcasts and opens the verse screen once a call has ended. The call mark
 * stored through AppHelper is the only state carried between broadcasts, and this class only ever
 * sets it.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import easy.to.read.bible.with.audio.activities.VerseImageActivity;

/**
 * Receives the phone's call state. A ringing or answered call is marked with setFromCall; when the
 * phone goes idle after a marked call and "Verse after a call" (pref_caller) is on, it opens the
 * verse screen in call mode, whose Back clears the mark.
 */
public class CallReceiver extends BroadcastReceiver {

    private final AppHelper prefs = AppHelper.INSTANCE;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing or unknown state matches no branch below, because equals is called on the
        // constants, so nothing happens.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            prefs.setFromCall(context, true);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && prefs.isFromCall(context)
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_caller", true)) {
            Intent openActivity = new Intent(context, VerseImageActivity.class);
            openActivity.putExtra("from", "call");
            // Needed because a receiver's Context is not an Activity, and starting an activity
            // from such a context requires a new task.
            openActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openActivity);
        }
    }
}
