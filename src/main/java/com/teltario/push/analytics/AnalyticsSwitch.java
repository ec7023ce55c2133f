/*
 * Gates logging at five levels behind one static switch that defaults to on. Each method writes to
 * Logcat under the class's simple name only while the switch is enabled.
 */
package com.teltario.push.analytics;

import android.content.Context;
import android.util.Log;

public final class AnalyticsSwitch {

    private static final String TAG = AnalyticsSwitch.class.getSimpleName();

    /**
     * Held only in memory, so each new process starts with logging on until setEnable(false) is
     * called.
     */
    private static boolean enable = true;

    public static void setEnable(boolean isEnable) {
        enable = isEnable;
    }

    public static void logInfo(Context context, String message) {
        if (enable) {
            Log.i(TAG, message);
        }
    }

    public static void logWarning(Context context, String message) {
        if (enable) {
            Log.w(TAG, message);
        }
    }

    public static void logNotice(Context context, String message) {
        if (enable) {
            Log.v(TAG, message);
        }
    }

    public static void logDebug(Context context, String message) {
        if (enable) {
            Log.d(TAG, message);
        }
    }

    public static void logError(Context context, String message) {
        if (enable) {
            Log.e(TAG, message);
        }
    }

}
