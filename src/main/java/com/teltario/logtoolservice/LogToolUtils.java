package com.teltario.logtoolservice;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Date;

public final class LogToolUtils
{
  private static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

  private static void clearTime(Date paramDate)
  {
    paramDate.setHours(0);
    paramDate.setMinutes(0);
    paramDate.setSeconds(0);
  }

  public static void applyCertValidity(CertificateInfo paramCertificateInfo, X509Certificate paramX509Certificate)
  {
    clearTime(new Date());
    Date localDate1 = paramX509Certificate.getNotBefore();
    Date localDate2 = paramX509Certificate.getNotAfter();
    clearTime(localDate1);
    clearTime(localDate2);
    paramCertificateInfo.notBefore = localDate1;
    paramCertificateInfo.notAfter = localDate2;
  }

  public static void copyAsset(AssetManager paramAssetManager, String paramString1, String paramString2)
  {
    int j = 0;
    if (paramAssetManager != null)
    {
      byte[] arrayOfByte = new byte[1024];
      try (FileOutputStream localFileOutputStream = new FileOutputStream(paramString2);
           InputStream localInputStream = paramAssetManager.open(paramString1))
      {
        Log.v("Util", paramString1 + " " + paramString2);
        while (true)
        {
          int i = localInputStream.read(arrayOfByte);
          if (i == -1)
            break;
          localFileOutputStream.write(arrayOfByte, 0, i);
        }
        localInputStream.close();
        localFileOutputStream.flush();
        localFileOutputStream.close();
        File localFile = new File(paramString2);
        // retry up to 10 times until all three permission changes succeed
        for (; (j < 10) && ((!localFile.setExecutable(true, false)) || (!localFile.setReadable(true, false)) || (!localFile.setWritable(true, true))); j++)
        {
          localFile.setExecutable(true, false);
          localFile.setReadable(true, false);
          localFile.setWritable(true, true);
        }
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
  }

  public static String getAppDataDir(Context paramContext)
  {
    paramContext.getPackageManager();
    return "/data/data/" + paramContext.getPackageName();
  }

  public static String toHex(byte[] paramArrayOfByte)
  {
    char[] arrayOfChar = new char[2 * paramArrayOfByte.length];
    for (int i = 0; i < paramArrayOfByte.length; i++)
    {
      int j = 0xFF & paramArrayOfByte[i];
      arrayOfChar[(i * 2)] = HEX_CHARS[(j >>> 4)];
      arrayOfChar[(1 + i * 2)] = HEX_CHARS[(j & 0xF)];
    }
    return new String(arrayOfChar);
  }
}
