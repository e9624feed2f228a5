/*
 * An Android Service with no work of its own; onBind returns null, so binding clients get no
 * binder.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service that the toolbar service stops once its own notification is up.
 */
public class BackgroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
