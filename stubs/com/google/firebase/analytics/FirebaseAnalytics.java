/*
 * Stand-in for Firebase Analytics: not served. Records nothing beyond a log line.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    public static FirebaseAnalytics getInstance(Context context) {
        // A new object on each call, unlike the library, which returns one shared instance.
        return new FirebaseAnalytics();
    }

    public void setUserProperty(String name, String value) {
        Log.v(TAG, "user property " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        Log.v(TAG, "event " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.v(TAG, "screen " + screenName);
    }
}
