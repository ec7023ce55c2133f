package com.uservoice.uservoicesdk.babayaga;

import com.uservoice.uservoicesdk.util.LogUtils;

/**
 * UserVoice's usage tracking: the tracking service is not part of this build, so each event is a log line.
 */
public class Babayaga {
    private static final String TAG = "Babayaga";

    public enum Event {
        SUBMIT_TICKET
    }

    public static void track(Event event) {
        LogUtils.d(TAG, "Track", event);
    }
}
