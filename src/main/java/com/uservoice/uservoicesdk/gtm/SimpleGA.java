package com.uservoice.uservoicesdk.gtm;

import android.content.Context;

import com.uservoice.uservoicesdk.util.LogUtils;

/**
 * Google Analytics events: the tracker is not part of this build, so each event is a log line.
 */
public class SimpleGA {
    private static final String TAG = "SimpleGA";

    public static void sendEvent(Context context, String trackerId, String category, String action, String label) {
        LogUtils.d(TAG, "Event", trackerId, category, action, label);
    }
}
