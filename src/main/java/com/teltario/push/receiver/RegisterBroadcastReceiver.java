/*
 * Each handled broadcast starts RegistrationIntentService with an action string saying why
 * registration should run, but only when Google Play services is not reported missing. Boot
 * completion registers only on a provisioned device. Package replacement, locale and timezone
 * changes first mark an update as needed in SharedPreferencesUtil. A delete broadcast logs the
 * message id through AnalyticsSwitch, and a schedule request forwards its random-time bound.
 */
package com.teltario.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.teltario.push.analytics.AnalyticsSwitch;
import com.teltario.push.service.RegistrationIntentService;
import com.teltario.push.util.SharedPreferencesUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Broadcast Receiver that reacts to system and push broadcasts
 * and starts the matching registration work in {@link RegistrationIntentService}.
 */
public class RegisterBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = RegisterBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only SERVICE_MISSING stops the work; other non-success codes, such as an out-of-date
        // version, still let registration start.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SERVICE_MISSING) {
            // Shared plain "register" intent, started by the locale, timezone and setup-wizard
            // cases.
            Intent serviceIntent = new Intent(context, RegistrationIntentService.class);
            serviceIntent.setAction("register");
            // getAction() must be non-null here, because switching on a null String throws
            // NullPointerException; unmatched actions do nothing.
            switch (intent.getAction()) {
                case Intent.ACTION_BOOT_COMPLETED:
                    Log.d(TAG, "ACTION_BOOT_COMPLETED");

                    // Only a value of 1 counts as provisioned; a missing setting reads as 0 and
                    // skips the reboot registration.
                    int provisioned = getDeviceProvisioned(context);
                    if (provisioned == 1) {
                        Intent rebootIntent = new Intent(context, RegistrationIntentService.class);
                        rebootIntent.setAction("reboot_register");
                        context.startService(rebootIntent);
                    }

                    break;
                case "android.intent.action.MY_PACKAGE_REPLACED":
                    //After APP had upgraded, register again
                    Log.d(TAG, "ACTION_MY_PACKAGE_REPLACED");

                    // The needUpdate flag is written before the service is started, so it is
                    // already stored when the service runs.
                    SharedPreferencesUtil.setNeedUpdate(context, true);
                    Intent refreshIntent = new Intent(context, RegistrationIntentService.class);
                    refreshIntent.setAction("token_refresh_register");
                    context.startService(refreshIntent);
                    break;
                case "android.intent.action.LOCALE_CHANGED":
                    Log.d(TAG, "ACTION_LOCALE_CHANGED");

                    SharedPreferencesUtil.setNeedUpdate(context, true);
                    context.startService(serviceIntent);
                    break;
                case "android.intent.action.TIMEZONE_CHANGED":
                    Log.d(TAG, "ACTION_TIMEZONE_CHANGED");

                    SharedPreferencesUtil.setNeedUpdate(context, true);
                    context.startService(serviceIntent);
                    break;
                case "com.teltario.setupwizard.Finished":
                    context.startService(serviceIntent);
                    break;
                case "com.teltario.push.intent.DELETE":
                    // A missing extra gives a null messageId, which is passed on unchanged.
                    String messageId = intent.getStringExtra("message_id");
                    AnalyticsSwitch.logError(context, messageId);
                    break;
                case "com.teltario.push.action.SCHEDULE_UPDATE":
                    Log.d(TAG, "ACTION_SCHEDULE_UPDATE");
                    // Falls back to 604800000 when the broadcast carries no max_random_time int
                    // extra, and forwards the value under the same key.
                    int updateInterval = intent.getIntExtra("max_random_time", 604800000);
                    Intent scheduleIntent = new Intent(context, RegistrationIntentService.class);
                    scheduleIntent.setAction("schedule_register");
                    scheduleIntent.putExtra("max_random_time", updateInterval);
                    context.startService(scheduleIntent);
                    break;
            }
        }
    }

    /**
     * Reads device_provisioned from Settings.System below API 17 and from Settings.Global from API
     * 17 on; returns 0 when the setting is absent.
     */
    private static int getDeviceProvisioned(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return Settings.System.getInt(context.getContentResolver(), "device_provisioned");
            } else {
                return Settings.Global.getInt(context.getContentResolver(), "device_provisioned");
            }
        } catch (Settings.SettingNotFoundException e) {
            return 0;
        }
    }
}
