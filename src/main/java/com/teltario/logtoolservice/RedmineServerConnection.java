/*
 * Binding callback for the log-task server. When the connection comes up, it stores the server's
 * interface on the owning LogToolService and only then starts binding the LogTool through that
 * service's logToolConnection. The LogTool's package and class come from the system properties
 * logtool.package and logtool.class.
 */
package com.teltario.logtoolservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.uservoice.uservoicesdk.SystemProperties;

/**
 * Once the log-task server is bound, binds the LogTool the system properties name.
 */
final class RedmineServerConnection
  implements ServiceConnection
{
  private LogToolService service;

  RedmineServerConnection(LogToolService service)
  {
    this.service = service;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.service.server = RemineServerStub.asInterface(binder);
    LogToolService.log("(LogToolService) LogServer Binding success, LogTool Binding...");
    this.service.bindLogTool(this.service, this.service.logToolConnection,
            SystemProperties.get("logtool.package"), SystemProperties.get("logtool.class"));
  }

  public final void onServiceDisconnected(ComponentName name)
  {
  }
}
