/*
 * Sends app events to Firebase Analytics and the Facebook app-events logger from one enum
 * instance. Each backend is used only after its init method has set it, and until then its part of
 * every call is skipped. logEvent also does nothing while AppHelper reports analytics disabled,
 * whereas logScreenView is not gated and goes to Firebase only.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
    INSTANCE;

    private FirebaseAnalytics firebaseAnalytics;
    private static AppEventsLogger facebookLogger;

    public void initFirebase(Context context){
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void initFacebook(Context context){
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void logEvent(Context context, String category, String action, String label) {

        if (AppHelper.INSTANCE.isAnalyticsEnabled(context)) {
            if (null != firebaseAnalytics) {
                Bundle params = new Bundle();
                params.putString("Action", action);
                params.putString("Label", label);
                // Firebase gets the category as the event name with spaces replaced by
                // underscores, so "Facebook Ads" becomes "Facebook_Ads".
                firebaseAnalytics.logEvent(category.replaceAll(" ", "_"), params);
            }

            if (facebookLogger != null) {
                Bundle params = new Bundle();
                // Facebook instead gets the category unchanged, with the action as the key of the
                // label.
                params.putString(action, label);
                facebookLogger.logEvent(category, params);
            }
        }
    }

    public void logScreenView(Activity activity, String className) {
        if (null != firebaseAnalytics) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, className);
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }
}
