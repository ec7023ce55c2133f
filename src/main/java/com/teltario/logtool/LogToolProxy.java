/*
 * Client side of a Binder interface to a remote log tool. Each call packs its arguments into a
 * Parcel after the interface token and sends them under a transaction code: start 1, update 2,
 * terminate 3, queryLogTool 4. It then reads any exception the remote side reported and, after
 * that, the result. The order of writes has to match what the receiving stub reads for that code.
 * Every call is a two-way call that blocks until the reply arrives.
 */
package com.teltario.logtool;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class LogToolProxy
        implements ILogTool {
  private IBinder remote;

  LogToolProxy(IBinder remote) {
    this.remote = remote;
  }

  public final IBinder asBinder() {
    return this.remote;
  }

  public final int start(String trackingNumber, String[] profile, String beginTime, String endTime)
          throws RemoteException {
    // start and update send the same four arguments and differ only in transaction code, so both
    // go through sendTask.
    return sendTask(1, trackingNumber, profile, beginTime, endTime);
  }

  public final int update(String trackingNumber, String[] profile, String beginTime, String endTime)
          throws RemoteException {
    return sendTask(2, trackingNumber, profile, beginTime, endTime);
  }

  private int sendTask(int code, String trackingNumber, String[] profile, String beginTime, String endTime)
          throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(LogToolStub.DESCRIPTOR);
      data.writeString(trackingNumber);
      data.writeStringArray(profile);
      data.writeString(beginTime);
      data.writeString(endTime);
      // Flag 0 makes this a blocking two-way transaction, so the reply parcel is filled before
      // transact returns.
      this.remote.transact(code, data, reply, 0);
      // Rethrows an exception that the remote side wrote into the reply; the result int is only
      // valid to read after this check.
      reply.readException();
      return reply.readInt();
    } finally {
      // Both parcels go back to the pool on every path, including when transact or readException
      // throws.
      reply.recycle();
      data.recycle();
    }
  }

  public final boolean terminate(String trackingNumber, int reason)
          throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(LogToolStub.DESCRIPTOR);
      data.writeString(trackingNumber);
      data.writeInt(reason);
      this.remote.transact(3, data, reply, 0);
      reply.readException();
      // The boolean comes back as an int, and any nonzero value counts as true.
      return reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  public final String queryLogTool(String trackingNumber, int flag)
          throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(LogToolStub.DESCRIPTOR);
      data.writeString(trackingNumber);
      data.writeInt(flag);
      this.remote.transact(4, data, reply, 0);
      reply.readException();
      return reply.readString();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
}
