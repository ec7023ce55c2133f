/*
 * Opens the Settings app's running-services screen when the memory gauge is tapped. The analytics
 * click is logged only if an activity was found for the intent.
 */
package com.teltario.userfeedback.diagnosis;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.teltario.userfeedback.MyApplication;
import com.teltario.userfeedback.util.UserFeedbackUtil;

class MemoryGaugeClickListener implements View.OnClickListener {
    final Diagnosis diagnosis;

    MemoryGaugeClickListener(final Diagnosis diagnosis) {
        this.diagnosis = diagnosis;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = new Intent();
        // An explicit component targets the Settings activity directly; the action set below
        // travels on the same intent.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$RunningServicesActivity"));
        intent.setAction("Settings$ManageApplicationsActivity");
        // Checking for a handler first keeps startActivity from throwing on devices without that
        // activity.
        if (UserFeedbackUtil.hasHandleActivities(diagnosis, intent, PackageManager.GET_INTENT_FILTERS)) {
            diagnosis.startActivity(intent);
            MyApplication.sendEvent("MobileCare", "Click", "Memory", null);
        }
    }
}
