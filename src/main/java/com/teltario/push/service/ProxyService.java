/*
 * Each start is handled in one pass on the main thread, and then only that start is stopped. A
 * failure to fire the action intent is logged rather than thrown, so the service still stops.
 */
package com.teltario.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.push.analytics.AnalyticsSwitch;
import com.teltario.push.analytics.PushHashTracker;

/**
 * Runs when a push is opened: reports it, then fires the push's own intent with the original push in it.
 * Extras: action_intent, action_type (activity, service or broadcast), message_id, original_intent.
 */
public class ProxyService extends Service {
    private static final String TAG = ProxyService.class.getName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Intent originalIntent = intent.getParcelableExtra("original_intent");
            PushHashTracker.sendPushHash(this, originalIntent);
            AnalyticsSwitch.logDebug(this, intent.getStringExtra("message_id"));

            Intent actionIntent = intent.getParcelableExtra("action_intent");
            if (actionIntent != null) {
                // The opened push travels on to the target as well, so the target can read it from
                // the same extra.
                actionIntent.putExtra("original_intent", originalIntent);
                String actionType = intent.getStringExtra("action_type");
                try {
                    if (TextUtils.equals(actionType, "service")) {
                        startService(actionIntent);
                    } else if (TextUtils.equals(actionType, "broadcast")) {
                        sendBroadcast(actionIntent);
                    } else {
                        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(actionIntent);
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, "Unable to fire the push's intent", e);
                }
            }
        }
        // stopSelf(startId) stops the service only if no newer start has arrived, so a later push
        // still being handled is not cut off.
        stopSelf(startId);
        // After the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
