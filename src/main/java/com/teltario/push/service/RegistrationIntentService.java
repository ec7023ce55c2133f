/*
 * Keeps the device's backend registration current through flags kept in shared preferences. A
 * missing cached token or the refresh flag leads to fetching a fresh token and a full register;
 * otherwise the update flag leads to an update using the cached token. Flags are cleared only on
 * an HTTP 200 answer, so a failed run leaves them set for the next run. schedule_register only
 * sets the update flag and arms an alarm that later starts a plain register.
 */
package com.teltario.push.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.push.backend.AsusMessageBackend;
import com.teltario.push.backend.PushBackend;
import com.teltario.push.util.SharedPreferencesUtil;
import com.teltario.push.util.Util;

import java.net.HttpURLConnection;
import java.util.Random;

/**
 * Registers the GCM token with the message backend, or updates the device's fields there.
 * Actions: register, reboot_register, token_refresh_register, schedule_register (extra max_random_time).
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = RegistrationIntentService.class.getName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers each intent on its worker thread, one at a time, so the network
        // calls below do not run on the main thread.
        String action = intent == null ? null : intent.getAction();
        if ("schedule_register".equals(action)) {
            // nextDouble lies in [0,1), so the delay lies in [0, max). The default max is
            // 604800000 ms, which is 7 days; for example, 0.5 gives 302400000 ms, or 3.5 days.
            long delay = (long) (new Random().nextDouble() * intent.getIntExtra("max_random_time", 604800000));
            SharedPreferencesUtil.setNeedUpdate(this, true);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // An RTC alarm does not wake the device; it fires at the next wake after the time.
            // Because registerIntent is reused, arming it replaces any earlier scheduled register.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, registerIntent(this));
            return;
        }
        if ("token_refresh_register".equals(action)) {
            // The flag is set and control falls through, so the branch below fetches a new token
            // in this same run.
            SharedPreferencesUtil.setNeedRefreshToken(this, true);
        }

        PushBackend backend = new AsusMessageBackend();
        try {
            String cachedToken = SharedPreferencesUtil.getGcmTokenCache(this);
            // Register path: there is no token yet, or a refresh was asked for. A successful
            // register also covers a pending update, so all three preferences are settled
            // together.
            if (TextUtils.isEmpty(cachedToken) || SharedPreferencesUtil.isNeedRefreshToken(this)) {
                String token = Util.getGcmToken(this);
                if (backend.register(this, token) == HttpURLConnection.HTTP_OK) {
                    SharedPreferencesUtil.setGcmTokenCache(this, token);
                    SharedPreferencesUtil.setNeedRefreshToken(this, false);
                    SharedPreferencesUtil.setNeedUpdate(this, false);
                }
            } else if (SharedPreferencesUtil.isNeedUpdate(this)) {
                // Update path: this reuses the already registered token. A non-200 answer keeps
                // the update flag so the next run retries.
                if (backend.update(this, cachedToken) == HttpURLConnection.HTTP_OK) {
                    SharedPreferencesUtil.setNeedUpdate(this, false);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Registration failed: " + e.getMessage());
        }
    }

    /**
     * The pending start of a registration, as alarms hold it.
     */
    static PendingIntent registerIntent(Context context) {
        Intent intent = new Intent(context, RegistrationIntentService.class).setAction("register");
        // The same component, action and request code 0 yield the same PendingIntent every time.
        // That lets a new alarm replace the old one and lets RegistrationGcmTaskService.cancelAll
        // cancel it.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
