/*
 * Starts background checks for new news articles and for a newer app version when a push message
 * arrives or when this app's own package is replaced. If UserFeedbackUtil.needToCheckCTA() is
 * false, the checks run unconditionally. Otherwise they run only when the stored cta_permission_16
 * value is 1. Every intent, filtered or not, is then passed on to the base push receiver.
 */
package com.teltario.userfeedback.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.teltario.push.receiver.PushNotificationReceiver;
import com.teltario.userfeedback.R;
import com.teltario.userfeedback.util.AsyncTaskUtil;
import com.teltario.userfeedback.util.CheckNewVersionTask;
import com.teltario.userfeedback.util.CheckNewsTask;
import com.teltario.userfeedback.util.NoticesCallback;
import com.teltario.userfeedback.util.UserFeedbackUtil;

public class UserFeedbackBroadcastReceiver extends PushNotificationReceiver {

	@Override
	public int getSmallIcon() {
		return R.mipmap.ic_push_notification_default;
	}

	@Override
	public int getLargeIcon() {
		return R.mipmap.app_icon_release;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())
				|| "android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction())) {

			if (!UserFeedbackUtil.needToCheckCTA()) {
				doInternetWork(context);
			} else {
				SharedPreferences sp = context.getSharedPreferences("asus.preference.userfeedback", Context.MODE_PRIVATE);
				// -1 is the default when nothing has been stored yet, so an undecided user is
				// handled like a denial.
				int ctaPermission = sp.getInt("cta_permission_16", -1);
				// Don't do anything when permission is denied or undecided.
				if (ctaPermission == 1) {
					doInternetWork(context);
				}
			}
		}

		// This runs for every intent, including actions filtered out above, and only after both
		// checks have been handed off.
		super.onReceive(context, intent);
	}
	
	private void doInternetWork(final Context context) {
		// The two tasks are independent. The news task's callback redraws the badge once the
		// new-article count is computed, ignoring the count itself, while the version task gets no
		// callback.
		AsyncTaskUtil.executeInParallel(new CheckNewsTask(context,
				new NoticesCallback() {
					
					@Override
					public void onNewArticlesCalcComplete(int new_newsnum) {
						UserFeedbackUtil.showBadge(context);
					}
				}, true));
		
		AsyncTaskUtil.executeInParallel(new CheckNewVersionTask(context, null));
	}
}
