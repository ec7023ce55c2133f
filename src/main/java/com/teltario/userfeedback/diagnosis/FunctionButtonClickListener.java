/*
 * Handles taps on the boost, auto-start manager and power saver buttons of the Diagnosis screen,
 * choosing the branch by view id. Each branch sends an analytics event and may hide the tip
 * overlay and mark that tip as shown. Boost then asks the bound service for pre-boost memory. The
 * other two buttons open another package's screen, but only when an activity can handle the
 * intent.
 */
package com.teltario.userfeedback.diagnosis;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.view.View;

import com.teltario.userfeedback.MyApplication;
import com.teltario.userfeedback.R;
import com.teltario.userfeedback.util.UserFeedbackUtil;

/**
* OnClickListener for the boost, power saver and auto-start manager icons
*/
class FunctionButtonClickListener implements View.OnClickListener {
    final Diagnosis diagnosis;

    FunctionButtonClickListener(final Diagnosis diagnosis) {
        this.diagnosis = diagnosis;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.boost_image:
            MyApplication.sendEvent("MobileCare", "Click", "Boost", null);
            // On boost, any visible tip is hidden, whichever tip it is.
            if (diagnosis.tipDialog != null && diagnosis.tipDialog.isShown()) {
                diagnosis.tipDialog.setVisibility(View.GONE);
            }
            if (diagnosis.isBoostServiceBind() && diagnosis.boostServer != null) {
                try {
                    // The boosting flag is set before the remote call, so the resume refresh in
                    // BatteryChangedReceiver and BoostServiceConnection can tell a boost started.
                    // It stays set even if the call throws.
                    diagnosis.setBoosting(true);
                    diagnosis.boostServer.getMemoryBefore();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            break;

        case R.id.autostart_image:
            MyApplication.sendEvent("MobileCare", "Click", "Auto-startManager", null);
            if (diagnosis.tipDialog != null && diagnosis.tipDialog.isShown()) {
                // Only the auto-start tip is hidden and flagged in showTip here; a different
                // visible tip stays on screen.
                if (diagnosis.currentTip == Diagnosis.TIP_INDEX_AUTOSTART) {
                    diagnosis.tipDialog.setVisibility(View.GONE);
                    diagnosis.showTip[Diagnosis.TIP_INDEX_AUTOSTART] = true;
                }
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.teltario.mobilemanager", "com.teltario.mobilemanager.MainActivity"));
            if (UserFeedbackUtil.hasHandleActivities(diagnosis, intent, PackageManager.GET_INTENT_FILTERS)) {
                diagnosis.startActivity(intent);
            }
            break;

        case R.id.powersaver_image:
            MyApplication.sendEvent("MobileCare", "Click", "PowerSaver", null);
            // Below the battery warning threshold, a tap records the check time and flags the
            // power saver tip, hiding it only if it is the tip currently shown.
            if (diagnosis.getBatteryUsage() < Diagnosis.BATTERY_WARNING_THRESHOLD){
                if(diagnosis.tipDialog != null && diagnosis.tipDialog.isShown()){
                    if (diagnosis.currentTip == Diagnosis.TIP_INDEX_POWERSAVER){
                        diagnosis.tipDialog.setVisibility(View.GONE);
                    }
                }
                // commit() writes synchronously, so the timestamp is stored before the screen
                // launch below.
                diagnosis.getSharedPreferences("asus.preference.userfeedback", Context.MODE_PRIVATE)
                            .edit().putLong("last_time_check_power", System.currentTimeMillis()).commit();

                diagnosis.showTip[Diagnosis.TIP_INDEX_POWERSAVER] = true;
            }
            // The power saver screen opens whatever the battery level.
            Intent powerSaver = new Intent().setClassName("com.teltario.powersaver", "com.teltario.powersaver.PowerSaverSettings");
            if (UserFeedbackUtil.hasHandleActivities(diagnosis, powerSaver, PackageManager.GET_INTENT_FILTERS)) {
                diagnosis.startActivity(powerSaver);
            }
            break;
        }
    }
}
