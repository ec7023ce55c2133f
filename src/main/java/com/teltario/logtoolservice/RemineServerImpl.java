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
  public final RequestResponse cancelTask(String device, String trackingNumber)
    throws RemoteException
  {
    return RedmineServer.updateTask(device, trackingNumber, false);
  }

  @Override
  public final RequestResponse checkTrackingState(String deviceId)
    throws RemoteException
  {
    return this.server.handleTrackingRequest(deviceId, false);
  }

  @Override
  public final QueryResponse queryTaskResponse(String trackingNumber)
    throws RemoteException
  {
    if (TextUtils.isEmpty(trackingNumber))
    {
      return new QueryResponse("No serialID", 0, null, null, null, null);
    }
    this.server.loadCertificate();
    CertificateInfo localCertificateInfo = this.server.getCertificateInfo(trackingNumber);
    return new QueryResponse(localCertificateInfo.networkState, localCertificateInfo.code, localCertificateInfo.profile, localCertificateInfo.state, localCertificateInfo.notBefore, localCertificateInfo.notAfter);
  }

  @Override
  public final RequestResponse registerTask(String device, String trackingNumber)
    throws RemoteException
  {
    return RedmineServer.updateTask(device, trackingNumber, true);
  }

  @Override
  public final RequestResponse reportError(String trackingNumber, int errorCode)
    throws RemoteException
  {
    if (TextUtils.isEmpty(trackingNumber))
    {
      return new RequestResponse("No serialID", 0, "", "");
    }
    String[] arrayOfString = RedmineServer.sendErrorReport(errorCode, trackingNumber);
    return new RequestResponse(arrayOfString[0], Integer.parseInt(arrayOfString[2]), trackingNumber, arrayOfString[1]);
  }

  @Override
  public final RequestResponse requestTrackingNumber(String deviceId)
    throws RemoteException
  {
    return this.server.handleTrackingRequest(deviceId, true);
  }
}
