/*
 * Runs the toolbar as a foreground service whose notification holds a custom view with six
 * shortcut buttons. onCreate and each onStartCommand call showForegroundNotification, which builds
 * the channel, view and notification until startForeground succeeds once. Every button sends its
 * own action to ToolbarActionService through a PendingIntent, and tapping the notification body
 * opens MainActivity. The running flag in AppHelper is set after each build attempt and cleared on
 * destroy or task removal.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import easy.to.read.bible.with.audio.MainActivity;
import easy.to.read.bible.with.audio.R;

/* Foreground service that shows a toolbar notification with shortcut buttons.
* */

public class ToolbarService extends Service {

    private final AppHelper prefs = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    private boolean foregroundStarted = false;
    public String channelId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotification(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        showForegroundNotification(this);

        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // start arrives with a null intent, and returning START_NOT_STICKY then stops any further
        // automatic restart.
        if(intent==null){
            return START_NOT_STICKY;
        }else{
            return START_STICKY;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        prefs.setToolbarServiceRunning(getApplicationContext(), false);
    }

    // callback when the user removes the app from the list of recently launched apps.
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Unlike onDestroy, this also turns the toolbar setting off, not only the running flag.
        prefs.setToolbarServiceRunning(getApplicationContext(), false);
        prefs.setToolbarEnabled(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
    }


    private void showForegroundNotification(Context context) {
        // foregroundStarted stays false if startForeground throws, so the next onStartCommand
        // rebuilds everything and tries again; once it is true, later calls do nothing.
        if(!foregroundStarted) {
            // channelId must be set before createNotificationChannel, which reads it, and the
            // builder below uses the same id.
            channelId = getPackageName() + ".toolbarService";
            createNotificationChannel();

            // Intent which runs in case of clicking notification
            Intent intent = new Intent(context, MainActivity.class);

            int layoutId;
            // Three different button layouts are chosen by API level: Android 12 and up, Lollipop
            // to Android 11, and older.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                layoutId=R.layout.towns_wrong;}
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layoutId=R.layout.himself_house;}
            else {layoutId=R.layout.everyon_agree;}

            RemoteViews customView = new RemoteViews(context.getPackageName(),
                    layoutId);

            //Intents for toolbar buttons
            Intent readIntent = new Intent(this, ToolbarActionService.class);
            Intent favoritesIntent = new Intent(this, ToolbarActionService.class);
            Intent notesIntent = new Intent(this, ToolbarActionService.class);
            Intent dailyIntent = new Intent(this, ToolbarActionService.class);
            Intent randomIntent = new Intent(this, ToolbarActionService.class);
            Intent settingsIntent = new Intent(this, ToolbarActionService.class);

            readIntent.setAction("Bible");
            favoritesIntent.setAction("Favorites");
            notesIntent.setAction("Notes");
            dailyIntent.setAction("Daily");
            randomIntent.setAction("Random");
            settingsIntent.setAction("Settings");

            int pendingFlag;
            // From Android 12 every PendingIntent must state its mutability, so FLAG_MUTABLE is
            // added there; older versions get FLAG_UPDATE_CURRENT alone.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                pendingFlag =PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_MUTABLE;
            } else {
                pendingFlag=PendingIntent.FLAG_UPDATE_CURRENT;}

            // Request codes 0 to 5 and the distinct actions keep the six PendingIntents separate,
            // so FLAG_UPDATE_CURRENT refreshes only the matching one.
            customView.setOnClickPendingIntent(R.id.sdwfIgc,
                    PendingIntent.getService(this, 0, readIntent,
                            pendingFlag));
            customView.setOnClickPendingIntent(R.id.osxejnSimon,
                    PendingIntent.getService(this, 1, favoritesIntent,
                            pendingFlag));
            customView.setOnClickPendingIntent(R.id.nartaxVgz,
                    PendingIntent.getService(this, 2, notesIntent,
                            pendingFlag));
            customView.setOnClickPendingIntent(R.id.dwzciqWsdre,
                    PendingIntent.getService(this, 3, dailyIntent,
                            pendingFlag));
            customView.setOnClickPendingIntent(R.id.hjiwgxMpn,
                    PendingIntent.getService(this, 4, randomIntent,
                            pendingFlag));
            customView.setOnClickPendingIntent(R.id.tptybiVineg,
                    PendingIntent.getService(this, 5, settingsIntent,
                            pendingFlag));

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                pendingIntent= PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_MUTABLE);} else {
                pendingIntent= PendingIntent.getActivity(context, 0, intent, 0);
            }

            Notification notification=new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources()
                            .getString(R.string.eitselfThcg))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(customView)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources()
                            .getString(R.string.eitselfThcg)))
                    .setContentIntent(pendingIntent)
                    .build();

            // Assigning bigContentView makes the expanded notification show the same button view
            // as the collapsed one.
            notification.bigContentView = customView;

            try{
                // startForeground needs a non-zero id; a failure here is logged and leaves
                // foregroundStarted false.
                startForeground(1, notification);
                foregroundStarted=true;
            }catch (Exception e){
                analytics.logEvent(context,
                        "Tool service",
                        "User country",
                        "Error: "+e);
            }
            // The running flag is set and BackgroundService is stopped on every attempt, even when
            // startForeground failed above.
            prefs.setToolbarServiceRunning(getApplicationContext(), true);
            stopService(new Intent(this, BackgroundService.class));
        }
    }

    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getPackageName()+".service";
            // IMPORTANCE_LOW posts the toolbar without sound on Android 8 and up, where channel
            // settings apply.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if(notificationManager != null){
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
