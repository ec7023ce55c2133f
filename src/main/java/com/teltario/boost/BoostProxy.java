/*
 * Client side of the boost service. Each IBoost method writes the interface token and any
 * argument, sends a fixed transaction code over the held binder, rethrows a remote exception and
 * reads the typed reply. The codes are 1 for memory before, 2 for after, 3 for freed, 4 for freed
 * size, 5 for is-boosting, 6 for register and 7 for unregister. They must match the case labels in
 * BoostStub.onTransact. Both parcels come from the pool and are recycled in finally, even when
 * transact throws.
 */
package com.teltario.boost;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class BoostProxy
        implements IBoost {
  private IBinder remote;

  BoostProxy(IBinder remote) {
    this.remote = remote;
  }

  public final IBinder asBinder() {
    return this.remote;
  }

  public final long getMemoryBefore()
          throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    long result;
    try {
      // The token must equal the string BoostStub checks with enforceInterface; it is not taken
      // from this Java package name.
      data.writeInterfaceToken("com.teltario.quickclean.IBoost");
      this.remote.transact(1, data, reply, 0);
      // readException must come before readLong, because the stub writes the no-exception header
      // first and the value after it.
      reply.readException();
      result = reply.readLong();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  public final long getMemoryAfter()
          throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    long result;
    try {
      data.writeInterfaceToken("com.teltario.quickclean.IBoost");
      this.remote.transact(2, data, reply, 0);
      reply.readException();
      result = reply.readLong();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  public final long getMemoryFreed()
          throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    long result;
    try {
      data.writeInterfaceToken("com.teltario.quickclean.IBoost");
      this.remote.transact(3, data, reply, 0);
      reply.readException();
      result = reply.readLong();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  public final boolean isBoosting()
          throws RemoteException {
    boolean boosting = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.teltario.quickclean.IBoost");
      this.remote.transact(5, data, reply, 0);
      reply.readException();
      // Booleans travel as ints, and any nonzero value reads as true, which matches the stub's 1/0
      // encoding.
      if (reply.readInt() != 0) {
        boosting = true;
      }
    } finally {
      reply.recycle();
      data.recycle();
    }
    return boosting;
  }

  public final long getFreedSize(boolean flag)
          throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    long result;
    try {
      data.writeInterfaceToken("com.teltario.quickclean.IBoost");
      // The flag goes out as 1 or 0, and BoostStub decodes it back with readInt() != 0.
      int i = 0;
      if (flag) {
        i = 1;
      }
      data.writeInt(i);
      this.remote.transact(4, data, reply, 0);
      reply.readException();
      result = reply.readLong();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  public final void registerCallback(IBoostCallback callback)
          throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.teltario.quickclean.IBoost");
      // A null callback is sent as a null binder; on the service side readStrongBinder and
      // asInterface turn that back into null.
      IBinder binder = null;
      if (callback != null) {
        binder = callback.asBinder();
      }
      data.writeStrongBinder(binder);
      this.remote.transact(6, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  public final void unregisterCallback(IBoostCallback callback)
          throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.teltario.quickclean.IBoost");
      // Sends the same binder object that registerCallback sent for this callback, so both calls
      // refer to one identity on the remote side.
      IBinder binder = null;
      if (callback != null) {
        binder = callback.asBinder();
      }
      data.writeStrongBinder(binder);
      this.remote.transact(7, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
}
