package com.teltario.logtool;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The LogTool app's capture service.
 */
public interface ILogTool
  extends IInterface
{
  /** Starts capturing for a task; 1 = done. */
  public abstract int start(String trackingNumber, String[] profile, String beginTime, String endTime)
    throws RemoteException;

  /** Updates a running task's profile; 1 = done. */
  public abstract int update(String trackingNumber, String[] profile, String beginTime, String endTime)
    throws RemoteException;

  /**
   * Stops a task's capture for the given reason code. The stub sends true as 1 and false as 0.
   */
  public abstract boolean terminate(String trackingNumber, int reason)
    throws RemoteException;

  /** The capture state of a task. */
  public abstract String queryLogTool(String trackingNumber, int flag)
    throws RemoteException;
}
