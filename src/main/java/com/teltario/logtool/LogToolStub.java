/*
 * Receives ILogTool calls over Binder: asInterface gives callers either the in-process
 * implementation or a LogToolProxy around a remote binder, and onTransact unpacks each incoming
 * transaction code into the matching abstract method, which a subclass implements, then writes its
 * result to the reply.
 */
package com.teltario.logtool;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LogToolStub
        extends Binder
        implements ILogTool {
  static final String DESCRIPTOR = "com.teltario.logtool.ILogTool";

  public static ILogTool asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    // queryLocalInterface finds an object only when the binder lives in this process, so local
    // callers skip marshalling.
    IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
    if ((localInterface != null) && ((localInterface instanceof ILogTool))) {
      return (ILogTool) localInterface;
    }
    return new LogToolProxy(binder);
  }

  public IBinder asBinder() {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
          throws RemoteException {
    switch (code) {
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      // Codes 1 (start) and 2 (update) carry the same four arguments, read in the order the caller
      // wrote them: tracking number, profile array, begin, end.
      case 1:
      case 2:
        data.enforceInterface(DESCRIPTOR);
        String trackingNumber = data.readString();
        String[] profile = data.createStringArray();
        String beginTime = data.readString();
        String endTime = data.readString();
        int result = code == 1 ? start(trackingNumber, profile, beginTime, endTime)
                : update(trackingNumber, profile, beginTime, endTime);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case 3:
        data.enforceInterface(DESCRIPTOR);
        boolean terminated = terminate(data.readString(), data.readInt());
        reply.writeNoException();
        // The boolean goes over the wire as an int, 1 for true and 0 for false.
        reply.writeInt(terminated ? 1 : 0);
        return true;
      case 4:
        data.enforceInterface(DESCRIPTOR);
        String state = queryLogTool(data.readString(), data.readInt());
        reply.writeNoException();
        reply.writeString(state);
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
    }
  }
}
