// Stand-in for Facebook app events: AppEventsLogger, under the shortened names the app's code
// uses.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Writes each app event to the log under the tag "Analytics".
 */
public class g_2 {

    private g_2() {
    }

    /**
     * Returns a new logger.
     */
    public static g_2 h(Context context) {
        return new g_2();
    }

    /**
     * Logs an event with its parameters.
     */
    public void g(String eventName, Bundle parameters) {
        Log.i("Analytics", "Facebook event " + eventName + " " + parameters);
    }
}
