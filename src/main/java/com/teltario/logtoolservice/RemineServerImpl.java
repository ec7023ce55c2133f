package com.teltario.logtoolservice;

import android.os.RemoteException;
import android.text.TextUtils;

final class RemineServerImpl extends RemineServerStub
{
  private RedmineServer server;

  RemineServerImpl(RedmineServer paramRedmineServer)
  {
    this.server = paramRedmineServer;
  }

  @Override
  public final RequestResponse cancelTask(String paramString1, String paramString2)
    throws RemoteException
  {
    return RedmineServer.updateTask(paramString1, paramString2, false);
  }

  @Override
  public final RequestResponse checkTrackingState(String paramString)
    throws RemoteException
  {
    return this.server.handleTrackingRequest(paramString, false);
  }

  @Override
  public final QueryResponse queryTaskResponse(String paramString)
    throws RemoteException
  {
    if (TextUtils.isEmpty(paramString))
    {
      return new QueryResponse("No serialID", 0, null, null, null, null);
    }
    this.server.loadCertificate();
    CertificateInfo localCertificateInfo = this.server.getCertificateInfo(paramString);
    return new QueryResponse(localCertificateInfo.networkState, localCertificateInfo.code, localCertificateInfo.profile, localCertificateInfo.state, localCertificateInfo.notBefore, localCertificateInfo.notAfter);
  }

  @Override
  public final RequestResponse registerTask(String paramString1, String paramString2)
    throws RemoteException
  {
    return RedmineServer.updateTask(paramString1, paramString2, true);
  }

  @Override
  public final RequestResponse reportError(String paramString, int paramInt)
    throws RemoteException
  {
    if (TextUtils.isEmpty(paramString))
    {
      return new RequestResponse("No serialID", 0, "", "");
    }
    String[] arrayOfString = RedmineServer.sendErrorReport(paramInt, paramString);
    return new RequestResponse(arrayOfString[0], Integer.parseInt(arrayOfString[2]), paramString, arrayOfString[1]);
  }

  @Override
  public final RequestResponse requestTrackingNumber(String paramString)
    throws RemoteException
  {
    return this.server.handleTrackingRequest(paramString, true);
  }
}
