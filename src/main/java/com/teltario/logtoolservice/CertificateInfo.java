/*
 * Mutable record of certificate data, whose fields RemineServerImpl copies into a QueryResponse.
 */
package com.teltario.logtoolservice;

import java.util.Date;

public final class CertificateInfo
{
  String state;
  String[] profile;
  Date notAfter;
  Date notBefore;
  String networkState;
  int code;
}
