/*
 * Thin wrappers over android.util.Log that join any number of values into one space-separated
 * message before logging at the chosen level.
 */
package com.uservoice.uservoicesdk.util;

import android.util.Log;

public class LogUtils
{
  public static void v(String tag, Object... args)
  {
    String message = composeMessages(args);
    Log.v(tag, message);
  }

  public static void d(String tag, Object... args)
  {
    String message = composeMessages(args);
    Log.d(tag, message);
  }

  public static void i(String tag, Object... args)
  {
    String message = composeMessages(args);
    Log.i(tag, message);
  }

  public static void w(String tag, Object... args)
  {
    String message = composeMessages(args);
    Log.w(tag, message);
  }

  public static void e(String tag, String message, Throwable e)
  {
    Log.e(tag, message, e);
  }

  private static String composeMessages(Object... args)
  {
    StringBuilder sb = new StringBuilder();
    // For args ("a", 3) the message is "a 3 " with a trailing space, a null value prints as
    // "null", and no args gives an empty string.
    for (Object obj : args) {
      sb.append(obj).append(" ");
    }
    return sb.toString();
  }
}
