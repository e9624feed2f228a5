/*
 * Handles taps on the toolbar notification buttons, each delivered as an intent whose action names
 * the target. On a worker thread it closes the notification shade where allowed, then logs the
 * action and stores it under "ExtraData". It then opens the matching screen, or LockActivity
 * carrying the action under "Action" when the lock is enabled and not unlocked. The Daily action
 * also copies the stored daily verse parts into extras for VerseImageActivity.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import easy.to.read.bible.with.audio.MainActivity;
import easy.to.read.bible.with.audio.activities.VerseImageActivity;
import easy.to.read.bible.with.audio.screens.FavoritesActivity;
import easy.to.read.bible.with.audio.activities.LockActivity;
import easy.to.read.bible.with.audio.screens.NotesActivity;

import java.util.ArrayList;

//Button actions to open activity from notification

public class ToolbarActionService extends IntentService {

    private final AppHelper prefs = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    public ToolbarActionService() {
        super("notificationIntentService");
    }

    @Override
    protected void
    onHandleIntent(Intent intent) {

        //***********Close notification curtain***********
        Context context=getApplicationContext();
        // The close-system-dialogs broadcast is sent only below Android 12; any exception from it
        // is logged so the action still runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Intent closeCurtain = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            try{
                context.sendBroadcast(closeCurtain);
            }catch (Exception e){
                analytics.logEvent(context,
                        "Tool service",
                        "Close notification",
                        "Error: "+e);
            }
        }
        //********************************************


        String action=null;
        // A null intent leaves action null, so nothing is logged and no activity is started.
        if(intent!=null){
            action=intent.getAction();
            analytics.logEvent(context,
                    "Toolbar",
                    "Action",
                    action);}

        // Written before the lock check, so the action is stored whether the screen opens directly
        // or through LockActivity.
        prefs.getPreferences(context).edit().putString("ExtraData", action).apply();

        Intent openActivity = null;

        if (action != null) {

            // Either condition lets the action open directly; an action outside the six names
            // leaves openActivity null, so nothing starts.
            if (prefs.isUnlocked(context)||!prefs.isLockEnabled(context)) {
                switch (action) {
                    case "Bible":
                        openActivity = new Intent(context, MainActivity.class);
                        break;
                    case "Random":
                        openActivity = new Intent(context, VerseImageActivity.class);
                        break;
                    case "Daily":

                        openActivity = new Intent(context, VerseImageActivity.class);
                        ArrayList<String> resArray = prefs.getDailyVerseParts(context);
                        // Expects at least eight entries: 0 chapter count, 1 text, 2 book id, 3
                        // book name, 4 verse, 5 chapter, 7 image; entry 6 is not read. An empty
                        // list opens VerseImageActivity with no extras.
                        if (resArray.size() > 0) {
                            // Numeric entries go through Integer.parseInt, so a non-numeric value
                            // throws NumberFormatException before any activity is started.
                            int chapQuant = Integer.parseInt(resArray.get(0));
                            String s_text = resArray.get(1);
                            int b_id = Integer.parseInt(resArray.get(2));
                            String b_name = resArray.get(3);
                            int s_numb = Integer.parseInt(resArray.get(4));
                            int ch_numb = Integer.parseInt(resArray.get(5));
                            int imgNumb = Integer.parseInt(resArray.get(7));

                            openActivity.putExtra("ChapQuant",chapQuant);
                            openActivity.putExtra("v_text", s_text);
                            openActivity.putExtra("b_name", b_name);
                            openActivity.putExtra("v_number", s_numb);
                            openActivity.putExtra("c_number", ch_numb);
                            openActivity.putExtra("b_id", b_id);
                            openActivity.putExtra("imgBg",imgNumb);
                            openActivity.putExtra("from", "daily");

                        }
                        break;
                    case "Favorites":
                        openActivity = new Intent(context, FavoritesActivity.class);
                        break;
                    case "Notes":
                        openActivity = new Intent(context, NotesActivity.class);
                        break;
                    case "Settings":
                        // Settings goes through NotificationSettingsActivity, which applies night
                        // mode before forwarding to SettingsActivity.
                        openActivity = new Intent(context, NotificationSettingsActivity.class);
                        break;
                }
            }

            else {
                openActivity =
                        new Intent(context, LockActivity.class);

                openActivity.putExtra("Action",action);
            }

            if (openActivity != null) {
                // NEW_TASK is required to start an activity from a service context; CLEAR_TOP
                // brings an existing copy of the target forward and removes the activities above
                // it.
                openActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(openActivity);
            }
        }
    }
}
