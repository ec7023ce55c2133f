/*
 * Client side of the binder interface, used when the binder lives in another process. Each method
 * writes the interface token and its arguments into a pooled Parcel, makes a blocking transact
 * call with a fixed code and decodes the reply. The codes and the argument order must match what
 * RemineServerStub.onTransact reads.
 */
package com.teltario.logtoolservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RemineServerProxy
  implements RedmineServerInterface
{
  private IBinder remoteBinder;

  RemineServerProxy(IBinder binder)
  {
    this.remoteBinder = binder;
  }

  @Override
  public final IBinder asBinder()
  {
    return this.remoteBinder;
  }

  @Override
  public final RequestResponse cancelTask(String device, String trackingNumber)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      // The token lets the stub's enforceInterface reject a parcel meant for another interface.
      data.writeInterfaceToken("com.teltario.logtoolservice.IRemineServer");
      data.writeString(device);
      data.writeString(trackingNumber);
      // Code 6 selects cancelTask in the stub's switch, and flag 0 makes this a two-way call that
      // blocks until the reply is filled.
      this.remoteBinder.transact(6, data, reply, 0);
      // Rethrows on this side any exception the remote method wrote in place of writeNoException.
      reply.readException();
      // The stub writes 1 before a parcelled response and 0 when its method returned null, so 0
      // maps back to null here.
      if (reply.readInt() != 0)
      {
        return RequestResponse.CREATOR.createFromParcel(reply);
      }
      return null;
    }
    finally
    {
      // Both parcels go back to the pool on every path, including a thrown RemoteException.
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final RequestResponse checkTrackingState(String deviceId)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.teltario.logtoolservice.IRemineServer");
      data.writeString(deviceId);
      // Code 3 selects checkTrackingState.
      this.remoteBinder.transact(3, data, reply, 0);
      reply.readException();
      if (reply.readInt() != 0)
      {
        return RequestResponse.CREATOR.createFromParcel(reply);
      }
      return null;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final QueryResponse queryTaskResponse(String trackingNumber)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.teltario.logtoolservice.IRemineServer");
      data.writeString(trackingNumber);
      // Code 4 selects queryTaskResponse, and its reply is decoded with QueryResponse's creator
      // rather than RequestResponse's.
      this.remoteBinder.transact(4, data, reply, 0);
      reply.readException();
      if (reply.readInt() != 0)
      {
        return QueryResponse.CREATOR.createFromParcel(reply);
      }
      return null;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final RequestResponse registerTask(String device, String trackingNumber)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.teltario.logtoolservice.IRemineServer");
      data.writeString(device);
      data.writeString(trackingNumber);
      // Code 5 selects registerTask; the device is written before the tracking number, the order
      // in which the stub reads them.
      this.remoteBinder.transact(5, data, reply, 0);
      reply.readException();
      if (reply.readInt() != 0)
      {
        return RequestResponse.CREATOR.createFromParcel(reply);
      }
      return null;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final RequestResponse reportError(String trackingNumber, int errorCode)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.teltario.logtoolservice.IRemineServer");
      data.writeString(trackingNumber);
      // The int follows the string because for code 1 the stub reads a string and then an int.
      data.writeInt(errorCode);
      this.remoteBinder.transact(1, data, reply, 0);
      reply.readException();
      if (reply.readInt() != 0)
      {
        return RequestResponse.CREATOR.createFromParcel(reply);
      }
      return null;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final RequestResponse requestTrackingNumber(String deviceId)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.teltario.logtoolservice.IRemineServer");
      data.writeString(deviceId);
      // Code 2 selects requestTrackingNumber.
      this.remoteBinder.transact(2, data, reply, 0);
      reply.readException();
      if (reply.readInt() != 0)
      {
        return RequestResponse.CREATOR.createFromParcel(reply);
      }
      return null;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
