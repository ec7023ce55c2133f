/*
 * Connects Diagnosis to the remote boost service. On connect it wraps the binder, registers the
 * callback, and marks the service bound. If battery info has already arrived, it then does the
 * same first-launch or resume progress refresh as BatteryChangedReceiver, so the refresh runs
 * after whichever of the two events comes last. On disconnect it unregisters the callback if a
 * server is held, then clears the server and the bound flag.
 */
package com.teltario.userfeedback.diagnosis;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.teltario.boost.BoostStub;
import com.teltario.boost.IBoostCallback;

/**
* BoostService Connection
*/
class BoostServiceConnection implements ServiceConnection {
    final Diagnosis diagnosis;
    IBoostCallback iBoostCallback;

    BoostServiceConnection(final Diagnosis diagnosis) {
        this.diagnosis = diagnosis;
        // One callback object is made per connection, so register and unregister both use the same
        // instance.
        iBoostCallback = new BoostServiceCallback(this);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        if (diagnosis.boostServer != null) {
            try {
                diagnosis.boostServer.unregisterCallback(iBoostCallback);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Cleared even if unregistering threw, so later code sees no server and the bound flag
        // goes false.
        diagnosis.boostServer = null;
        diagnosis.setBoostServiceBind(false);
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        diagnosis.boostServer = BoostStub.asInterface(service);
        try {
            if (diagnosis.boostServer != null) {
                diagnosis.boostServer.registerCallback(iBoostCallback);
                diagnosis.setBoostServiceBind(true);
                // The refresh waits for battery info as well, mirroring the receiver's check from
                // the other side.
                if ((diagnosis.isOnResume == true || diagnosis.isFirstLaunch == true) && diagnosis.isReceiveBatteryInfo() == true) {
                    if (diagnosis.isFirstLaunch) {
                        diagnosis.refreshProgress();
                        diagnosis.isFirstLaunch = false;
                    } else if (diagnosis.isOnResume == true && diagnosis.isBoosting() == true) {
                        diagnosis.refreshProgress();
                        diagnosis.isOnResume = false;
                        diagnosis.setBoosting(false);
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
