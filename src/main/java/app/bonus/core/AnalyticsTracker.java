/*
 * Sends Firebase Analytics events through a lazily created singleton. The FirebaseAnalytics handle
 * is static and set by the constructor, so only the context of the first getInstance call is used.
 * logEvent passes either the given bundle or no parameters along with the event name.
 */
package app.bonus.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    private static FirebaseAnalytics firebaseAnalytics;
    private static AnalyticsTracker instance;

    private AnalyticsTracker(Context context){
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static AnalyticsTracker getInstance(Context context){
        if(instance == null){
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    public void logEvent(Bundle bundle, String eventName){
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    public void logEvent(String eventName){
        firebaseAnalytics.logEvent(eventName, null);
    }

}
