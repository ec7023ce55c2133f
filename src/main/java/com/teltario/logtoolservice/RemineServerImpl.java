package com.teltario.logtoolservice;

import android.os.RemoteException;
import android.text.TextUtils;

import java.security.PublicKey;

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
    return RedmineServer.updateTask(paramString1, paramString2, Boolean.valueOf(false));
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
    QueryResponse localObject;
    if (TextUtils.isEmpty(paramString))
    {
      localObject = new QueryResponse("No serialID", 0, null, null, null, null);
      return localObject;
    }
    RedmineServer localRedmineServer = this.server;
    PublicKey localPublicKey = this.server.publicKey;
    localRedmineServer.loadCertificate();
    CertificateInfo localCertificateInfo = this.server.getCertificateInfo(paramString);
    return new QueryResponse(localCertificateInfo.serialId, localCertificateInfo.version, localCertificateInfo.issuerParts, localCertificateInfo.issuer, localCertificateInfo.notBefore, localCertificateInfo.notAfter);
  }

  @Override
  public final RequestResponse registerTask(String paramString1, String paramString2)
    throws RemoteException
  {
    return RedmineServer.updateTask(paramString1, paramString2, Boolean.valueOf(true));
  }

  @Override
  public final RequestResponse reportError(String paramString, int paramInt)
    throws RemoteException
  {
    RequestResponse localObject;
    if (TextUtils.isEmpty(paramString))
    {
      localObject = new RequestResponse("No serialID", 0, "", "");
      return localObject;
    }
    String[] arrayOfString = RedmineServer.sendErrorReport(paramInt, paramString);
    int i = Integer.valueOf(arrayOfString[2]).intValue();
    return new RequestResponse(arrayOfString[0], i, paramString, arrayOfString[1]);
  }

  @Override
  public final RequestResponse requestTrackingNumber(String paramString)
    throws RemoteException
  {
    return this.server.handleTrackingRequest(paramString, true);
  }
}
