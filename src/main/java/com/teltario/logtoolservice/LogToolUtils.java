/*
 * Static helpers for the log tool service. They set certificate validity dates to midnight, copy
 * an asset out to a file and widen its permissions, build the app data path from the package name,
 * and hex-encode bytes.
 */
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

  /**
   * Uses the deprecated Date setters, which work in the local time zone and change the given
   * object in place.
   */
  private static void clearTime(Date date)
  {
    date.setHours(0);
    date.setMinutes(0);
    date.setSeconds(0);
  }

  /**
   * Stores the certificate's start and end dates in the info with hours, minutes and seconds
   * zeroed, so each date falls at the start of its day.
   */
  public static void applyCertValidity(CertificateInfo info, X509Certificate certificate)
  {
    clearTime(new Date());
    Date notBefore = certificate.getNotBefore();
    Date notAfter = certificate.getNotAfter();
    clearTime(notBefore);
    clearTime(notAfter);
    info.notBefore = notBefore;
    info.notAfter = notAfter;
  }

  /**
   * Streams the asset to targetPath in 1 KB chunks, then makes the file executable and readable
   * for everyone and writable by its owner only. A null AssetManager does nothing. An IOException
   * is printed and swallowed, so the caller gets no signal of failure.
   */
  public static void copyAsset(AssetManager assets, String assetName, String targetPath)
  {
    int attempts = 0;
    if (assets != null)
    {
      byte[] buffer = new byte[1024];
      try (FileOutputStream out = new FileOutputStream(targetPath);
           InputStream in = assets.open(assetName))
      {
        Log.v("Util", assetName + " " + targetPath);
        while (true)
        {
          int count = in.read(buffer);
          if (count == -1)
            break;
          out.write(buffer, 0, count);
        }
        in.close();
        out.flush();
        out.close();
        File file = new File(targetPath);
        // retry up to 10 times until all three permission changes succeed
        for (; (attempts < 10) && ((!file.setExecutable(true, false)) || (!file.setReadable(true, false)) || (!file.setWritable(true, true))); attempts++)
        {
          file.setExecutable(true, false);
          file.setReadable(true, false);
          file.setWritable(true, true);
        }
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * The result is "/data/data/" followed by the package name.
   */
  public static String getAppDataDir(Context context)
  {
    context.getPackageManager();
    return "/data/data/" + context.getPackageName();
  }

  /**
   * Each byte yields two upper-case digits, high nibble first; for example, byte -1 becomes "FF"
   * and byte 10 becomes "0A".
   */
  public static String toHex(byte[] bytes)
  {
    char[] hexChars = new char[2 * bytes.length];
    for (int i = 0; i < bytes.length; i++)
    {
      // Masking turns a negative byte into 0..255, so value >>> 4 stays within 0..15 and is a
      // valid index into HEX_CHARS.
      int value = 0xFF & bytes[i];
      hexChars[(i * 2)] = HEX_CHARS[(value >>> 4)];
      hexChars[(1 + i * 2)] = HEX_CHARS[(value & 0xF)];
    }
    return new String(hexChars);
  }
}
