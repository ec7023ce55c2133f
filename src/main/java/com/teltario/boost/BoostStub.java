/*
 * Service-side dispatcher for IBoost. A subclass supplies the seven methods, and onTransact checks
 * the token, decodes the arguments, calls the matching method, then writes the no-exception header
 * followed by any result. asInterface returns a direct reference when queryLocalInterface finds an
 * IBoost, and otherwise wraps the binder in BoostProxy. Callback binders are wrapped through
 * BoostCallbackStub.asInterface so the implementation receives a callable IBoostCallback.
 */
package com.teltario.boost;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BoostStub
        extends Binder
        implements IBoost {
  public static IBoost asInterface(IBinder binder) {
    IBoost boost;
    if (binder == null) {
      boost = null;
    } else {
      IInterface localInterface = binder.queryLocalInterface("com.teltario.quickclean.IBoost");
      if ((localInterface != null) && ((localInterface instanceof IBoost))) {
        boost = (IBoost) localInterface;
      } else {
        boost = new BoostProxy(binder);
      }
    }
    return boost;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
          throws RemoteException {
    boolean handled = true;
    switch (code) {
      // Answers the framework's descriptor query with the same string that every case enforces.
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.teltario.quickclean.IBoost");
        break;
      case 1:
        // enforceInterface rejects a parcel whose token differs, so a caller using another
        // descriptor fails here before any method runs.
        data.enforceInterface("com.teltario.quickclean.IBoost");
        long memoryBefore = getMemoryBefore();
        reply.writeNoException();
        reply.writeLong(memoryBefore);
        break;
      case 2:
        data.enforceInterface("com.teltario.quickclean.IBoost");
        long memoryAfter = getMemoryAfter();
        reply.writeNoException();
        reply.writeLong(memoryAfter);
        break;
      case 3:
        data.enforceInterface("com.teltario.quickclean.IBoost");
        long memoryFreed = getMemoryFreed();
        reply.writeNoException();
        reply.writeLong(memoryFreed);
        break;
      case 4:
        data.enforceInterface("com.teltario.quickclean.IBoost");
        boolean flag;
        // Any nonzero int counts as true, which matches the 1/0 that BoostProxy.getFreedSize
        // writes.
        if (data.readInt() != 0) {
          flag = true;
        } else {
          flag = false;
        }
        long freedSize = getFreedSize(flag);
        reply.writeNoException();
        reply.writeLong(freedSize);
        break;
      case 5:
        data.enforceInterface("com.teltario.quickclean.IBoost");
        boolean boosting = isBoosting();
        reply.writeNoException();
        // Writes 1 or 0 so that BoostProxy.isBoosting can read it back with readInt() != 0.
        reply.writeInt(boosting ? 1 : 0);
        break;
      case 6:
        data.enforceInterface("com.teltario.quickclean.IBoost");
        // A null binder from the caller reaches registerCallback as null, because asInterface
        // returns null for it.
        registerCallback( BoostCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        break;
      case 7:
        data.enforceInterface("com.teltario.quickclean.IBoost");
        unregisterCallback( BoostCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        break;
      default:
        // Codes not listed here go to Binder, which handles the framework's own codes and returns
        // false for the rest.
        handled = super.onTransact(code, data, reply, flags);
    }
    return handled;
  }
}
