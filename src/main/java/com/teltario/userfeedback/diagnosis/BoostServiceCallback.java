/*
 * BoostServiceConnection registers this callback with the boost service. It holds a reference back
 * to that connection, and its completion hook receives the boosted memory amount.
 */
package com.teltario.userfeedback.diagnosis;

import android.os.RemoteException;

import com.teltario.boost.BoostCallbackStub;

/**
* BoostService Callback
*/
class BoostServiceCallback extends BoostCallbackStub {
    final BoostServiceConnection connection;

    BoostServiceCallback(final BoostServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onBoostCompleted(final long memBooested) throws RemoteException {

    }
}
