/*
 * Receiving half of the completion callback: a subclass implements onBoostCompleted, and
 * onTransact turns incoming transaction 1 into a call to it. asInterface maps any IBinder to a
 * callback, giving back the local object itself when it lives in this process and a
 * BoostCallbackProxy otherwise.
 */
package com.teltario.boost;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BoostCallbackStub
        extends Binder
        implements IBoostCallback {
  private static final String DESCRIPTOR = "com.teltario.quickclean.IBoostCallback";
  static final int TRANSACTION_onBoostCompleted = 1;

  public BoostCallbackStub() {
    // Attaching this object under the descriptor is what lets queryLocalInterface in asInterface
    // return it directly for same-process binders, which skips marshalling.
    attachInterface(this, "com.teltario.quickclean.IBoostCallback");
  }

  public static IBoostCallback asInterface(IBinder binder) {
    IBoostCallback callback;
    if (binder == null) {
      callback = null;
    } else {
      IInterface localInterface = binder.queryLocalInterface("com.teltario.quickclean.IBoostCallback");
      if ((localInterface != null) && ((localInterface instanceof IBoostCallback))) {
        callback = (IBoostCallback) localInterface;
      } else {
        callback = new BoostCallbackProxy(binder);
      }
    }
    return callback;
  }

  public IBinder asBinder() {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
          throws RemoteException {
    boolean handled = true;
    switch (code) {
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.teltario.quickclean.IBoostCallback");
        break;
      // Reads in the order the proxy wrote: the token is checked first, then the long is read. No
      // break is needed because this is the last case.
      case 1:
        data.enforceInterface("com.teltario.quickclean.IBoostCallback");
        long result = data.readLong();
        onBoostCompleted(result);
        reply.writeNoException();
    }
    return handled;
  }
}
