/*
 * Gates logging and the random cache-buster on a shared static level, and returns the base URL for
 * SDK static files. With level at its default of 0, logging is off and the cache buster is fixed.
 */
package com.qq.e.appwall.device;

import android.util.Log;

public final class SdkLog
{
  public static int level = 0;
  public static boolean enabled = false;
  
  public static void logDebug(String message)
  {
    if (level > 0)
      Log.i("gdtmob_sdk", message);
  }
  
  public static void logInfo(String tag, String message)
  {
    if (level > 0)
      Log.i(tag, message);
  }
  
  public static String buildCacheBuster(String version)
  {
    // With level 0 and version "2.1", the result is "?_=1&ver=2.1". With level above 0, a random
    // number replaces 1.
    String cb = "?_=1";
    if (level > 0)
      cb = "?_=" + Math.random();
    if ((version != null) && (version.length() != 0))
      cb = cb + "&ver=" + version;
    return cb;
  }
  
  public static String getBaseUrl()
  {
    return "http://static.example/mob/sdk/";
  }
}
