/*
 * Base for the service side of the binder interface. A subclass supplies the six methods; this
 * class decodes incoming transactions into calls on them and encodes the results. asInterface is
 * the entry point for callers: it returns the local object when the binder lives in the same
 * process and a RemineServerProxy otherwise. Both sides share one descriptor string and one set of
 * transaction codes.
 */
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
    // Registering this object under the descriptor lets queryLocalInterface in asInterface find it
    // without going through a proxy.
    attachInterface(this, "com.teltario.logtoolservice.IRemineServer");
  }

  public static RedmineServerInterface asInterface(IBinder binder)
  {
    // A null binder yields null rather than a proxy.
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface("com.teltario.logtoolservice.IRemineServer");
    // The instanceof check stops a local object of another type, registered under the same
    // descriptor, from being cast; such a binder is wrapped in a proxy instead.
    if ((localInterface != null) && ((localInterface instanceof RedmineServerInterface)))
      return (RedmineServerInterface)localInterface;
    return new RemineServerProxy(binder);
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    // Every listed code is reported as handled; only unknown codes take their result from Binder's
    // own onTransact.
    boolean handled = true;
    switch (code)
    {
    case 1:
      data.enforceInterface("com.teltario.logtoolservice.IRemineServer");
      // Java evaluates arguments left to right, so the string is read before the int, matching the
      // proxy's write order.
      RequestResponse errorResponse = reportError(data.readString(), data.readInt());
      // The no-exception marker must come before the result flag, since the proxy calls
      // readException before readInt.
      reply.writeNoException();
      if (errorResponse != null)
      {
        // 1 tells the proxy that a parcelled response follows; the 0 written otherwise makes it
        // return null.
        reply.writeInt(1);
        errorResponse.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        break;
      }
      reply.writeInt(0);
      break;
    case 2:
      data.enforceInterface("com.teltario.logtoolservice.IRemineServer");
      RequestResponse trackingResponse = requestTrackingNumber(data.readString());
      reply.writeNoException();
      if (trackingResponse != null)
      {
        reply.writeInt(1);
        trackingResponse.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        break;
      }
      reply.writeInt(0);
      break;
    case 3:
      data.enforceInterface("com.teltario.logtoolservice.IRemineServer");
      RequestResponse stateResponse = checkTrackingState(data.readString());
      reply.writeNoException();
      if (stateResponse != null)
      {
        reply.writeInt(1);
        stateResponse.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        break;
      }
      reply.writeInt(0);
      break;
    case 4:
      data.enforceInterface("com.teltario.logtoolservice.IRemineServer");
      QueryResponse queryResponse = queryTaskResponse(data.readString());
      reply.writeNoException();
      if (queryResponse != null)
      {
        reply.writeInt(1);
        queryResponse.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        break;
      }
      reply.writeInt(0);
      break;
    case 5:
      data.enforceInterface("com.teltario.logtoolservice.IRemineServer");
      // The two strings are read as device and then tracking number, the order in which the proxy
      // writes them.
      RequestResponse registerResponse = registerTask(data.readString(), data.readString());
      reply.writeNoException();
      if (registerResponse != null)
      {
        reply.writeInt(1);
        registerResponse.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        break;
      }
      reply.writeInt(0);
      break;
    case 6:
      data.enforceInterface("com.teltario.logtoolservice.IRemineServer");
      RequestResponse cancelResponse = cancelTask(data.readString(), data.readString());
      reply.writeNoException();
      if (cancelResponse != null)
      {
        reply.writeInt(1);
        cancelResponse.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        break;
      }
      reply.writeInt(0);
      break;
    // Answers the framework's descriptor query with the interface name, without enforcing a token.
    case INTERFACE_TRANSACTION:
      reply.writeString("com.teltario.logtoolservice.IRemineServer");
      break;
    default:
      handled = super.onTransact(code, data, reply, flags);
      break;
    }
    return handled;
  }
}
