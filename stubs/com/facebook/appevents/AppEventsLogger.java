// Stand-in for Facebook app events: AppEventsLogger.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Writes each app event to the log under the tag "Analytics".
 */
public class AppEventsLogger {

    private AppEventsLogger() {
    }

    /**
     * Returns a new logger.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Logs an event with its parameters.
     */
    public void logEvent(String eventName, Bundle parameters) {
        // Unlike the real logger, nothing is sent to Facebook.
        Log.i("Analytics", "Facebook event " + eventName + " " + parameters);
    }
}
