/*
 * Single-method callback that carries one long result back from the boost service.
 */
package com.teltario.boost;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBoostCallback
  extends IInterface
{
  public abstract void onBoostCompleted(long result)
    throws RemoteException;
}
