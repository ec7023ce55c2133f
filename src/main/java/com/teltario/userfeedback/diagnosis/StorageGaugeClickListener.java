/*
 * Opens the system internal-storage settings when the storage gauge is tapped, provided some
 * activity can handle that action. The analytics event is sent only when the screen actually
 * opens.
 */
package com.teltario.userfeedback.diagnosis;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.teltario.userfeedback.MyApplication;
import com.teltario.userfeedback.util.UserFeedbackUtil;

class StorageGaugeClickListener implements View.OnClickListener {
    final Diagnosis diagnosis;

    StorageGaugeClickListener(final Diagnosis diagnosis) {
        this.diagnosis = diagnosis;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        // Skipping the launch when no handler exists avoids an ActivityNotFoundException.
        if (UserFeedbackUtil.hasHandleActivities(diagnosis, intent, PackageManager.GET_INTENT_FILTERS)) {
            diagnosis.startActivity(intent);
            MyApplication.sendEvent("MobileCare", "Click", "Storage", null);
        }
    }
}
