/*
 * Handles two broadcast actions. The set action stores a debug flag, reports the stored mode by
 * toast and log, cancels pending registration tasks and restarts token registration with a forced
 * refresh. The checking action only reports the current mode and logs the cached token when one is
 * present.
 */
package com.teltario.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.teltario.push.util.SharedPreferencesUtil;
import com.teltario.push.service.RegistrationGcmTaskService;

public class DebugModeReceiver extends BroadcastReceiver {
    private static final String TAG = DebugModeReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(action.equals("com.teltario.push.ACTION_SET_DEBUG_MODE")){
            // setup debug mode
            boolean enableDebugMode = intent.getBooleanExtra("EXTRA_DEBUG_MODE", false);
            SharedPreferencesUtil.setDebugMode(context, enableDebugMode);
            // The mode is read back from preferences after the write, so the toast and log show
            // the value actually stored.
            String modeStatus = SharedPreferencesUtil.isDebugMode(context) ? "Dev mode" :
                    "Release mode";
            String packageName = context.getPackageName();
            Toast.makeText(context, "Set " + packageName +
                    " in " + modeStatus, Toast.LENGTH_SHORT).show();
            Log.d(TAG, packageName + " - debug mode: " +
                    SharedPreferencesUtil.isDebugMode(context));

            // cancel all previous tasks
            Log.d(TAG, "Cancel all previous tasks");
            // Pending tasks are cancelled first, then the refresh flag is set before register is
            // called, so the new registration starts under the new mode and asks for a fresh
            // token.
            RegistrationGcmTaskService.cancelAll(context);

            // start token register process
            SharedPreferencesUtil.setNeedRefreshToken(context, true);
            RegistrationGcmTaskService.register(context, false);
        }
        else if(action.equals("com.teltario.push.ACTION_CHECKING_DEBUG_MODE")){
            // show checking log
            String packageName = context.getPackageName();
            String modeStatus = SharedPreferencesUtil.isDebugMode(context) ? "Dev mode": "Release mode";
            Toast.makeText(context, packageName + ": " + modeStatus,
                    Toast.LENGTH_LONG).show();
            Log.d(TAG, packageName + ": " + modeStatus);

            // print GCM token
            String gcmToken = SharedPreferencesUtil.getGcmTokenCache(context);
            // The token is logged only when the cache holds something other than an empty string.
            if(!gcmToken.equals("")){
                Log.w(TAG, "Gcm Token: " + gcmToken);
            }
        }
    }
}
