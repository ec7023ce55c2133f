/*
 * Reacts to each incoming push message by starting background checks for news articles and, where
 * supported, for a new app version. It then hands the message on to the base PushListenerService.
 * When UserFeedbackUtil.needToCheckCTA() is true, the checks run only if the stored
 * "cta_permission_16" value equals 1; otherwise they run on every message. The small and large
 * notification icons are given to the base service through the two getter overrides.
 */
package com.teltario.userfeedback.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.teltario.push.service.PushListenerService;
import com.teltario.userfeedback.R;
import com.teltario.userfeedback.util.AsyncTaskUtil;
import com.teltario.userfeedback.util.CheckNewVersionTask;
import com.teltario.userfeedback.util.CheckNewsTask;
import com.teltario.userfeedback.util.NoticesCallback;
import com.teltario.userfeedback.util.UserFeedbackUtil;

public class PushMessageReceiver extends PushListenerService {
    @Override
    public int getSmallIcon() {
        return R.mipmap.ic_push_notification_default;
    }

    @Override
    public int getLargeIcon() {
        return R.mipmap.app_icon_release;
    }

    @Override
    public void onMessageReceived(String action, Bundle bundle) {
        // The superclass call below runs whether or not the checks were started, so the permission
        // gate only blocks the network work, not the message handling.
        if (UserFeedbackUtil.needToCheckCTA()) {
            // Get cta permission
            SharedPreferences sp = getSharedPreferences("asus.preference.userfeedback", Context.MODE_PRIVATE);
            // -1 is the default when nothing has been stored; only 1 counts as granted, so both -1
            // and 0 skip the checks.
            int ctaPermission = sp.getInt("cta_permission_16", -1);

            // Only go online when the permission has been granted
            if (ctaPermission == 1) {
                doInternetWork(this);
            }
        } else {
            doInternetWork(this);
        }
        super.onMessageReceived(action, bundle);
    }

    /**
     * Both tasks are handed to AsyncTaskUtil.executeInParallel. The news callback refreshes the
     * badge once the new-article count is computed and ignores the count value itself.
     */
    private void doInternetWork(final Context context) {
        // Start a AsynTask for checking news.
        AsyncTaskUtil.executeInParallel(new CheckNewsTask(context, new NoticesCallback() {
            @Override
            public void onNewArticlesCalcComplete(int newArticlesCount) {
                UserFeedbackUtil.showBadge(context);
            }
        }, true));

        // Start another AsyncTask for checking new version.
        if (CheckNewVersionTask.isSupported(context)) {
            // A null callback is passed, so no version-check result is reported back to this
            // receiver.
            AsyncTaskUtil.executeInParallel(new CheckNewVersionTask(context, null));
        }
    }
}
