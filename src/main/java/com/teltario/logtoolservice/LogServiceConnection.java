/*
 * Receives the bind callback for the log tool service and turns the binder into an ILogTool stored
 * on the owning LogToolService. When that service already holds a server, it starts the periodic
 * task on a new thread, passing both.
 */
package com.teltario.logtoolservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.teltario.logtool.LogToolStub;

final class LogServiceConnection
  implements ServiceConnection
{
  private LogToolService service;

  LogServiceConnection(LogToolService service)
  {
    this.service = service;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.service.logTool = LogToolStub.asInterface(binder);
    if (this.service.logTool != null)
    {
      LogToolService.log("(LogToolService) Binding success, the mLogTool != null");
      // The periodic task needs both the server and the log tool, so with no server set nothing is
      // started here.
      if (this.service.server != null)
      {
        LogToolService.log("(LogToolService) StartPeriodicLogToolTask");
        new Thread(new PeriodicLogTask(this.service, this.service.server, this.service.logTool)).start();
      }
    }
    else
    {
      LogToolService.log("(LogToolService) mLogTool is null");
    }
  }

  public final void onServiceDisconnected(ComponentName name)
  {
  }
}
