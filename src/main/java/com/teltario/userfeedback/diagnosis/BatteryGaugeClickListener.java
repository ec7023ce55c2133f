/*
 * Opens the system power-usage summary when the battery gauge is tapped, but only if some activity
 * can handle that intent. The analytics click event is sent only after the launch.
 */
package com.teltario.userfeedback.diagnosis;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.teltario.userfeedback.MyApplication;
import com.teltario.userfeedback.util.UserFeedbackUtil;

class BatteryGaugeClickListener implements View.OnClickListener {
    final Diagnosis diagnosis;

    BatteryGaugeClickListener(final Diagnosis diagnosis) {
        this.diagnosis = diagnosis;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_POWER_USAGE_SUMMARY);
        // Checking for a handler first avoids an ActivityNotFoundException on devices without that
        // screen.
        if (UserFeedbackUtil.hasHandleActivities(diagnosis, intent, PackageManager.GET_INTENT_FILTERS)) {
            diagnosis.startActivity(intent);
            MyApplication.sendEvent("MobileCare", "Click", "Battery", null);
        }
    }
}
