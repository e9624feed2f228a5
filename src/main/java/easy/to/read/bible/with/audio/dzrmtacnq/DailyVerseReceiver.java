/*
 * Turns each daily alarm into a notification. It clears the stored verse, asks AppHelper for a
 * fresh one as string parts, builds a verse-screen intent from them, wraps it in a PendingIntent
 * and posts it on a per-package channel. The clear comes before getDailyVerseParts, and an empty
 * result ends the work before any channel or notification is touched.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.activities.VerseImageActivity;

import java.util.ArrayList;

/**
 * Receives the daily verse alarm set by AppHelper.scheduleVerse, takes a new daily verse and posts
 * it as notification 3010, which opens the verse screen. ChapterActivity cancels it when the verse is
 * opened in the reader.
 */
public class DailyVerseReceiver extends BroadcastReceiver {

    private final AppHelper prefs = AppHelper.INSTANCE;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each alarm takes a new verse: the kept one is dropped, so getDailyVerseParts takes and
        // keeps the next. 0 chapter count, 1 text, 2 book id, 3 book name, 4 verse, 5 chapter, 7
        // image; an empty list means no verse could be taken, and nothing is posted.
        prefs.getPreferences(context).edit().remove("dailyVerse").apply();
        ArrayList<String> parts = prefs.getDailyVerseParts(context);
        if (parts.size() == 0) {
            return;
        }

        // The same extras as the toolbar's "Daily" button.
        Intent openActivity = new Intent(context, VerseImageActivity.class);
        // parseInt throws NumberFormatException if a numeric part is not a whole number, which
        // would end the receiver before anything is posted.
        openActivity.putExtra("ChapQuant", Integer.parseInt(parts.get(0)));
        openActivity.putExtra("v_text", parts.get(1));
        openActivity.putExtra("b_name", parts.get(3));
        openActivity.putExtra("v_number", Integer.parseInt(parts.get(4)));
        openActivity.putExtra("c_number", Integer.parseInt(parts.get(5)));
        openActivity.putExtra("b_id", Integer.parseInt(parts.get(2)));
        openActivity.putExtra("imgBg", Integer.parseInt(parts.get(7)));
        openActivity.putExtra("from", "daily");
        openActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 3010 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // kept but gets today's extras; FLAG_IMMUTABLE is required from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3010, openActivity,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = context.getPackageName() + ".daily";
        // Channels exist only on API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Creating a channel that already exists does not reset the importance the user chose,
            // so this runs on every alarm without undoing their settings.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Book name, then chapter, then verse: parts "John", "3" and "16" give "John 3:16".
        String reference = parts.get(3) + " " + parts.get(5) + ":" + parts.get(4);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(reference)
                .setContentText(parts.get(1))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(parts.get(1)))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Reusing id 3010 replaces the previous verse notification if it is still shown;
        // setAutoCancel above removes it when tapped.
        NotificationManagerCompat.from(context).notify(3010, builder.build());
    }
}
