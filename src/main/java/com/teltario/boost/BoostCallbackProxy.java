/*
 * Client half of the completion callback: onBoostCompleted packs its long into a Parcel and sends
 * it as transaction 1 to the remote binder, then rethrows any exception the far side wrote into
 * the reply.
 */
package com.teltario.boost;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class BoostCallbackProxy
        implements IBoostCallback {
  private IBinder remote;

  BoostCallbackProxy(IBinder remote) {
    this.remote = remote;
  }

  public final IBinder asBinder() {
    return this.remote;
  }

  public final void onBoostCompleted(long result)
          throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.teltario.quickclean.IBoostCallback");
      data.writeLong(result);
      // Flag 0 makes this a blocking two-way call, which is why readException can see a failure
      // raised by the callee.
      this.remote.transact(1, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
}
