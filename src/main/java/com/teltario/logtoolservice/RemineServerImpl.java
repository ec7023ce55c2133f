/*
 * Serves the binder interface in this process by forwarding each call to a RedmineServer. Register
 * and cancel both go to the static updateTask and differ only by a true or false flag. Tracking
 * requests and state checks likewise share handleTrackingRequest with such a flag.
 */
package com.teltario.logtoolservice;

import android.os.RemoteException;
import android.text.TextUtils;

final class RemineServerImpl extends RemineServerStub
{
  private RedmineServer server;

  RemineServerImpl(RedmineServer server)
  {
    this.server = server;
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
      // An empty or null tracking number gets a placeholder response with code 0 and no
      // certificate data, without touching the server.
      return new QueryResponse("No serialID", 0, null, null, null, null);
    }
    // loadCertificate runs on every query, before the info for this tracking number is read.
    this.server.loadCertificate();
    CertificateInfo info = this.server.getCertificateInfo(trackingNumber);
    return new QueryResponse(info.networkState, info.code, info.profile, info.state, info.notBefore, info.notAfter);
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
    String[] errorReport = RedmineServer.sendErrorReport(errorCode, trackingNumber);
    // Element 0 becomes the first field and element 1 the last, after the tracking number. Element
    // 2 must parse as a decimal int, or Integer.parseInt throws NumberFormatException.
    return new RequestResponse(errorReport[0], Integer.parseInt(errorReport[2]), trackingNumber, errorReport[1]);
  }

  @Override
  public final RequestResponse requestTrackingNumber(String deviceId)
    throws RemoteException
  {
    return this.server.handleTrackingRequest(deviceId, true);
  }
}
