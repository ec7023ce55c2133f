/*
 * Contract of the boost service, shared by BoostStub and BoostProxy: five queries that return
 * memory figures or a boosting flag, plus registering and unregistering an IBoostCallback. Every
 * method may throw RemoteException when the call crosses processes.
 */
package com.teltario.boost;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBoost
  extends IInterface
{
  public abstract void registerCallback(IBoostCallback callback)
    throws RemoteException;
  
  public abstract void unregisterCallback(IBoostCallback callback)
    throws RemoteException;
  
  public abstract long getMemoryBefore()
    throws RemoteException;
  
  public abstract long getMemoryAfter()
    throws RemoteException;
  
  public abstract long getMemoryFreed()
    throws RemoteException;
  
  public abstract boolean isBoosting()
    throws RemoteException;
  
  public abstract long getFreedSize(boolean flag)
    throws RemoteException;
}
