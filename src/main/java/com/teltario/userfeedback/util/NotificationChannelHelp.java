/*
 * Registers an Android notification channel only when it is missing, and only for two known
 * channel IDs, each mapped to its own importance level. obtainNotificationChannel chooses the
 * importance and checks whether the channel exists. For a missing channel it takes the app label
 * as the name, falling back to a string resource. createNotificationChannel then builds and
 * registers the channel. A separate helper turns a notification ID string into an int through its
 * hash code.
 */
package com.teltario.userfeedback.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;

import com.teltario.userfeedback.R;

public class NotificationChannelHelp {
    private static String TAG = "NotificationChannelHelp";

    public static void obtainNotificationChannel(Context context,
                                                  String channelID) {
        // Every path that reaches channel creation overwrites this value, because unknown IDs
        // return first.
        int importance = 0;
        NotificationManager notificationManager =
                       (NotificationManager) context.getSystemService(
                          Context.NOTIFICATION_SERVICE);
        // A null channelID does nothing, not even logging.
        if (channelID != null) {
            if (channelID.equals( "push_emergency_channel")) {
                importance = NotificationManager.IMPORTANCE_HIGH;
            } else if (channelID.equals("logtoolservice_channel")) {
                importance = NotificationManager.IMPORTANCE_NONE;
            } else {
                Log.d(TAG, "unknown channelID: " + channelID);
                return;
            }
            NotificationChannel notificationChannel =
                          notificationManager.getNotificationChannel(channelID);
            // An existing channel is left untouched, so its name and importance are never updated
            // here.
            if (notificationChannel == null) {
                String channelName = getAppName(context);
                // getAppName yields null when the package lookup fails. The name then comes from
                // the userfb_name resource.
                if (channelName == null) {
                    Log.d(TAG, "getAppName return null");
                    channelName = context.getResources().
                            getString(R.string.userfb_name);
                }
                Log.d(TAG, "channelName: " + channelName);
                createNotificationChannel(context, channelID,
                               channelName, importance);
            }
        }
    }

    /**
     * A null notificationId throws, since hashCode is called on it directly. Example: a hash code
     * of -42 gives 42.
     */
    public static int getNotificationIntegerHash(String notificationId) {
        return Math.abs(notificationId.hashCode());
    }

    private static String getAppName(Context context) {
        String appName = null;
        PackageManager packageManager = context.getApplicationContext()
                .getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                                       context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {}
        appName = (String) (applicationInfo != null ?
                packageManager.getApplicationLabel(applicationInfo) : null);
        return appName;
    }

    private static void createNotificationChannel(Context context,
                                    String channelID, String channelName,
                                    int importance) {
        NotificationManager notificationManager =
                       (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel =
                        new NotificationChannel(channelID,
                            channelName, importance);
        // Configure the notification channel.
        notificationChannel.enableLights(true);
        // The channel enables lights with a red color, turns vibration off and does not bypass Do
        // Not Disturb.
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(false);
        notificationChannel.setBypassDnd(false);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
