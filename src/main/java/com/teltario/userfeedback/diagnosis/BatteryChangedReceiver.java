/*
 * Listens for battery-changed broadcasts, turns the reported level into a percentage, and stores
 * it on the Diagnosis screen. It then decides whether to refresh the progress display and the
 * battery status. The first progress refresh needs two things: battery info has arrived and the
 * boost service is bound. BoostServiceConnection runs the same check from the other side, so
 * whichever event comes second triggers the refresh.
 */
package com.teltario.userfeedback.diagnosis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
* Receiver for battery change broadcasts.
*/
class BatteryChangedReceiver extends BroadcastReceiver {
    final Diagnosis diagnosis;

    BatteryChangedReceiver(final Diagnosis diagnosis) {
        this.diagnosis = diagnosis;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer percentage that truncates. For example, level 45 with scale 50 gives
            // 45*100/50 = 90.
            int percent = level * 100 / scale;
            diagnosis.setBattery(percent);
            diagnosis.setReceiveBatteryInfo(true);
            // Refreshes only once the boost service is also bound. On first launch it then clears
            // isFirstLaunch. On resume it also needs a boost in progress, and afterwards it clears
            // both the resume and boosting flags.
            if ((diagnosis.isOnResume == true || diagnosis.isFirstLaunch == true) && diagnosis.isBoostServiceBind() == true) {
                if (diagnosis.isFirstLaunch) {
                    diagnosis.refreshProgress();
                    diagnosis.isFirstLaunch = false;
                } else if (diagnosis.isOnResume == true && diagnosis.isBoosting() == true) {
                    diagnosis.refreshProgress();
                    diagnosis.isOnResume = false;
                    diagnosis.setBoosting(false);
                }
            }

            // The status refresh runs only when Diagnosis.mBattery differs from the value recorded
            // on the previous broadcast, and not while the first launch is still pending.
            if(diagnosis.lastBatteryUsage != Diagnosis.mBattery && !diagnosis.isFirstLaunch) {
                diagnosis.refreshBatteryStatus();
            }
            diagnosis.lastBatteryUsage = Diagnosis.mBattery;

        }
    }
}
