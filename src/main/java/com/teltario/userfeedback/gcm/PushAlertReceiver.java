/*
 * Forwards broadcasts flagged with the boolean extra "is_alert" to NotificationDialogActivity. It
 * reuses the received Intent, so every extra it carries reaches the dialog. Any other broadcast is
 * only logged as a warning.
 */
package com.teltario.userfeedback.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.userfeedback.NotificationDialogActivity;
import com.uservoice.uservoicesdk.util.LogUtils;

public class PushAlertReceiver extends BroadcastReceiver {

    private static final String TAG = PushAlertReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to false, so a broadcast without the flag falls to the warning
        // branch.
        boolean isAlertDialog = intent.getBooleanExtra("is_alert", false);

        if (isAlertDialog) {
            LogUtils.d(TAG, "Start NotificationDialogActivity...");
            // 把收到的 Intent 交給我們自己寫的 NotificationDialogActivity 去處理
            intent.setClass(context, NotificationDialogActivity.class);
            context.startActivity(intent);
        } else {
            LogUtils.w(TAG, "Not an alert push, need to check this broadcast!");
        }
    }
}
