package com.teltario.push.analytics;

import android.content.Context;
import android.support.v4.app.d;

public final class AnalyticsSwitch {

    private static boolean enable = true;

    public static void setEnable(boolean isEnable) {
        enable = isEnable;
    }

    public static void logInfo(Context context, String message) {
        if (enable) {
            d.a(context, message);
        }
    }

    public static void logWarning(Context context, String message) {
        if (enable) {
            d.b(context, message);
        }
    }

    public static void logNotice(Context context, String message) {
        if (enable) {
            d.c(context, message);
        }
    }

    public static void logDebug(Context context, String message) {
        if (enable) {
            d.d(context, message);
        }
    }

    public static void logError(Context context, String message) {
        if (enable) {
            d.e(context, message);
        }
    }

}
