package com.teltario.logtoolservice;

import java.util.Date;

public final class CertificateInfo
{
  String issuer;
  String[] issuerParts;
  Date notAfter;
  Date notBefore;
  String serialId;
  int version;
}
