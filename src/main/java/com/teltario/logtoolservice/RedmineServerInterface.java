/*
 * Binder interface of the task server: obtaining and checking tracking numbers, querying a task's
 * state, registering or cancelling a task, and reporting an error code. Every call may throw
 * RemoteException; LogToolService uses requestTrackingNumber, queryTaskResponse and reportError.
 */
package com.teltario.logtoolservice;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface RedmineServerInterface
        extends IInterface
{
  public abstract RequestResponse requestTrackingNumber(String deviceId)
          throws RemoteException;

  public abstract RequestResponse checkTrackingState(String deviceId)
          throws RemoteException;

  public abstract QueryResponse queryTaskResponse(String trackingNumber)
          throws RemoteException;

  public abstract RequestResponse registerTask(String device, String trackingNumber)
          throws RemoteException;

  public abstract RequestResponse cancelTask(String device, String trackingNumber)
          throws RemoteException;

  /**
   * LogToolService passes an error-code ordinal or a result code from the tool here, together with
   * a tracking number.
   */
  public abstract RequestResponse reportError(String trackingNumber, int errorCode)
          throws RemoteException;
}
