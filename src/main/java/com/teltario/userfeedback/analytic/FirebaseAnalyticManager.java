/*
 * Wraps one FirebaseAnalytics instance in a lazily created singleton that tags users with build
 * properties. initAnalytics must run before getAnalytics, which otherwise throws. Both the
 * instance and the singleton live in static fields, so the first context passed to initAnalytics
 * decides the instance and later calls reuse it.
 */
package com.teltario.userfeedback.analytic;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.uservoice.uservoicesdk.SystemProperties;

public class FirebaseAnalyticManager {
    private static final String TAG = "FirebaseAnalyticManager";

    private static FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseAnalyticManager mFirebaseAnalyticManager;

    private FirebaseAnalyticManager(Context context) {
        // User properties are set once, at construction, and then apply to all later events logged
        // through this instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        mFirebaseAnalytics.setUserProperty("build_model",Build.MODEL);
        mFirebaseAnalytics.setUserProperty("build_type",Build.TYPE);
        mFirebaseAnalytics.setUserProperty("build_device",Build.DEVICE);
        mFirebaseAnalytics.setUserProperty("build_product",Build.PRODUCT);
        mFirebaseAnalytics.setUserProperty("build_sku", SystemProperties.get("ro.build.asus.sku"));
        mFirebaseAnalytics.setUserProperty("app_version", "2.6.0.26_200714");
    }

    public void sendEvent(String event, String action, String label) {
        Log.d(TAG, "Event: " + event + ", " + action + ", " + label);

        // Each event carries its action and label as string parameters under fixed keys, with the
        // event argument used as the Firebase event name.
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public void setCurrentScreen (Activity activity, String screenName, String screenClassOverride) {
        Log.d(TAG, "sendCurrentScreen: " + activity + ", " + screenName + ", " + screenClassOverride);

        // A null activity is only logged, so the screen call is skipped instead of failing.
        if (activity != null) {
            mFirebaseAnalytics.setCurrentScreen(activity, screenName, screenClassOverride);
        }
    }

    public static FirebaseAnalyticManager initAnalytics(Context context) {
        if (mFirebaseAnalyticManager == null) {
            // Using the application context keeps the static singleton from holding a reference to
            // a short-lived activity.
            mFirebaseAnalyticManager = new FirebaseAnalyticManager(context.getApplicationContext());
        }
        return mFirebaseAnalyticManager;
    }

    public static FirebaseAnalyticManager getAnalytics() {
        if (mFirebaseAnalyticManager != null) {
            return  mFirebaseAnalyticManager;
        }
        throw new UnsupportedOperationException("Unable to get instance of Analytics - Did you missed to call Analytics.with(context) " + "in you application class or before using this method.");
    }
}
