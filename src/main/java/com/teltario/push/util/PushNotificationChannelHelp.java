/*
 * Creates the app's notification channels on demand. obtainNotificationChannel maps one of two
 * known channel ids to an importance. Only when the system has no channel with that id yet does it
 * build one, named after the app's label, with red lights and no vibration.
 * getNotificationIntegerHash turns a notification string into the absolute value of its hashCode.
 */
package com.teltario.push.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;

public class PushNotificationChannelHelp {
	private static String TAG = "PushNotifyChannelHelp";

	public static final String NOTIFICATION_CHANNEL_ID = "push_normal_channel";
	public static final String PROXYSERVER_NOTIFICATION_CHANNEL_ID = "push_proxyserver_channel";
	public static final int NOTIFICATION_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
	/**
	 * IMPORTANCE_NONE means notifications posted to the proxy server channel are not shown, while
	 * the normal channel uses IMPORTANCE_HIGH.
	 */
	public static final int PROXYSERVER_NOTIFICATION_IMPORTANCE = NotificationManager.IMPORTANCE_NONE;

	/**
	 * A null or unknown id creates nothing. An existing channel is left untouched, so later calls
	 * never change its importance or other settings.
	 */
	public static void obtainNotificationChannel(Context context, String channelID) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(channelID != null) {
			int IMPORTANCE = 0;
			if(channelID.equals(NOTIFICATION_CHANNEL_ID)) {
				IMPORTANCE = NOTIFICATION_IMPORTANCE;
			} else if(channelID.equals(PROXYSERVER_NOTIFICATION_CHANNEL_ID)){
				IMPORTANCE = PROXYSERVER_NOTIFICATION_IMPORTANCE;
			} else {
				Log.d(TAG, "unknown channelID: " + channelID);
				return;
			}

			NotificationChannel channel = manager.getNotificationChannel(channelID);
			if (channel == null) {
				String channelName = getAppName(context);
				Log.d(TAG, "channelName: " + channelName);
				createNotificationChannel(context, channelID, channelName, IMPORTANCE);
			}
		}
	}

	public static int getNotificationIntegerHash(String notification) {
		return Math.abs(notification.hashCode());
	}

	/**
	 * Falls back to the literal "PushSDK" when the package lookup throws and leaves
	 * applicationInfo null.
	 */
	private static String getAppName(Context context) {
		PackageManager packageManager = context.getApplicationContext().getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {}

		return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "PushSDK");
	}

	/**
	 * The importance is fixed here at creation, and the lights, colour, vibration and Do Not
	 * Disturb settings are set before the channel is registered.
	 */
	private static void createNotificationChannel(Context context, String channelId, String channelName, int IMPORTANCE) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel(channelId, channelName, IMPORTANCE);
		channel.enableLights(true);
		channel.setLightColor(Color.RED);
		channel.enableVibration(false);
		channel.setBypassDnd(false);
		manager.createNotificationChannel(channel);
	}
}
