/*
 * Calls UserFeedbackUtil.checkForceAppNameChange with a true flag for every broadcast this
 * receiver receives.
 */
package com.teltario.userfeedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.userfeedback.util.UserFeedbackUtil;

public class PackageReplacedReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		UserFeedbackUtil.checkForceAppNameChange(context, true);
	}

}
