package com.teltario.logtoolservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class RemineServerStub extends Binder
  implements RedmineServerInterface
{
  public RemineServerStub()
  {
    attachInterface(this, "com.teltario.logtoolservice.IRemineServer");
  }

  public static RedmineServerInterface asInterface(IBinder paramIBinder)
  {
    if (paramIBinder == null)
      return null;
    IInterface localIInterface = paramIBinder.queryLocalInterface("com.teltario.logtoolservice.IRemineServer");
    if ((localIInterface != null) && ((localIInterface instanceof RedmineServerInterface)))
      return (RedmineServerInterface)localIInterface;
    return new RemineServerProxy(paramIBinder);
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    boolean bool = true;
    switch (paramInt1)
    {
    case 1:
      paramParcel1.enforceInterface("com.teltario.logtoolservice.IRemineServer");
      RequestResponse localRequestResponse5 = reportError(paramParcel1.readString(), paramParcel1.readInt());
      paramParcel2.writeNoException();
      if (localRequestResponse5 != null)
      {
        paramParcel2.writeInt(1);
        localRequestResponse5.writeToParcel(paramParcel2, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        break;
      }
      paramParcel2.writeInt(0);
      break;
    case 2:
      paramParcel1.enforceInterface("com.teltario.logtoolservice.IRemineServer");
      RequestResponse localRequestResponse4 = requestTrackingNumber(paramParcel1.readString());
      paramParcel2.writeNoException();
      if (localRequestResponse4 != null)
      {
        paramParcel2.writeInt(1);
        localRequestResponse4.writeToParcel(paramParcel2, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        break;
      }
      paramParcel2.writeInt(0);
      break;
    case 3:
      paramParcel1.enforceInterface("com.teltario.logtoolservice.IRemineServer");
      RequestResponse localRequestResponse3 = checkTrackingState(paramParcel1.readString());
      paramParcel2.writeNoException();
      if (localRequestResponse3 != null)
      {
        paramParcel2.writeInt(1);
        localRequestResponse3.writeToParcel(paramParcel2, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        break;
      }
      paramParcel2.writeInt(0);
      break;
    case 4:
      paramParcel1.enforceInterface("com.teltario.logtoolservice.IRemineServer");
      QueryResponse localQueryResponse = queryTaskResponse(paramParcel1.readString());
      paramParcel2.writeNoException();
      if (localQueryResponse != null)
      {
        paramParcel2.writeInt(1);
        localQueryResponse.writeToParcel(paramParcel2, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        break;
      }
      paramParcel2.writeInt(0);
      break;
    case 5:
      paramParcel1.enforceInterface("com.teltario.logtoolservice.IRemineServer");
      RequestResponse localRequestResponse2 = registerTask(paramParcel1.readString(), paramParcel1.readString());
      paramParcel2.writeNoException();
      if (localRequestResponse2 != null)
      {
        paramParcel2.writeInt(1);
        localRequestResponse2.writeToParcel(paramParcel2, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        break;
      }
      paramParcel2.writeInt(0);
      break;
    case 6:
      paramParcel1.enforceInterface("com.teltario.logtoolservice.IRemineServer");
      RequestResponse localRequestResponse1 = cancelTask(paramParcel1.readString(), paramParcel1.readString());
      paramParcel2.writeNoException();
      if (localRequestResponse1 != null)
      {
        paramParcel2.writeInt(1);
        localRequestResponse1.writeToParcel(paramParcel2, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        break;
      }
      paramParcel2.writeInt(0);
      break;
    case INTERFACE_TRANSACTION:
      paramParcel2.writeString("com.teltario.logtoolservice.IRemineServer");
      break;
    default:
      bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      break;
    }
    return bool;
  }
}
