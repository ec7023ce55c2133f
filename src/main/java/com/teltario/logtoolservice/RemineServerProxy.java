package com.teltario.logtoolservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RemineServerProxy
  implements RedmineServerInterface
{
  private IBinder remoteBinder;

  RemineServerProxy(IBinder paramIBinder)
  {
    this.remoteBinder = paramIBinder;
  }

  @Override
  public final IBinder asBinder()
  {
    return this.remoteBinder;
  }

  @Override
  public final RequestResponse cancelTask(String paramString1, String paramString2)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.teltario.logtoolservice.IRemineServer");
      localParcel1.writeString(paramString1);
      localParcel1.writeString(paramString2);
      this.remoteBinder.transact(6, localParcel1, localParcel2, 0);
      localParcel2.readException();
      if (localParcel2.readInt() != 0)
      {
        return RequestResponse.CREATOR.createFromParcel(localParcel2);
      }
      return null;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final RequestResponse checkTrackingState(String paramString)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.teltario.logtoolservice.IRemineServer");
      localParcel1.writeString(paramString);
      this.remoteBinder.transact(3, localParcel1, localParcel2, 0);
      localParcel2.readException();
      if (localParcel2.readInt() != 0)
      {
        return RequestResponse.CREATOR.createFromParcel(localParcel2);
      }
      return null;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final QueryResponse queryTaskResponse(String paramString)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.teltario.logtoolservice.IRemineServer");
      localParcel1.writeString(paramString);
      this.remoteBinder.transact(4, localParcel1, localParcel2, 0);
      localParcel2.readException();
      if (localParcel2.readInt() != 0)
      {
        return QueryResponse.CREATOR.createFromParcel(localParcel2);
      }
      return null;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final RequestResponse registerTask(String paramString1, String paramString2)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.teltario.logtoolservice.IRemineServer");
      localParcel1.writeString(paramString1);
      localParcel1.writeString(paramString2);
      this.remoteBinder.transact(5, localParcel1, localParcel2, 0);
      localParcel2.readException();
      if (localParcel2.readInt() != 0)
      {
        return RequestResponse.CREATOR.createFromParcel(localParcel2);
      }
      return null;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final RequestResponse reportError(String paramString, int paramInt)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.teltario.logtoolservice.IRemineServer");
      localParcel1.writeString(paramString);
      localParcel1.writeInt(paramInt);
      this.remoteBinder.transact(1, localParcel1, localParcel2, 0);
      localParcel2.readException();
      if (localParcel2.readInt() != 0)
      {
        return RequestResponse.CREATOR.createFromParcel(localParcel2);
      }
      return null;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final RequestResponse requestTrackingNumber(String paramString)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.teltario.logtoolservice.IRemineServer");
      localParcel1.writeString(paramString);
      this.remoteBinder.transact(2, localParcel1, localParcel2, 0);
      localParcel2.readException();
      if (localParcel2.readInt() != 0)
      {
        return RequestResponse.CREATOR.createFromParcel(localParcel2);
      }
      return null;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }
}
