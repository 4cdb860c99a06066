package com.qq.e.appwall.device;

import android.util.Log;

public final class SdkLog
{
  public static int level = 0;
  public static boolean enabled = false;
  
  public static void logDebug(String paramString)
  {
    if (level > 0)
      Log.i("gdtmob_sdk", paramString);
  }
  
  public static void logInfo(String paramString1, String paramString2)
  {
    if (level > 0)
      Log.i(paramString1, paramString2);
  }
  
  /**
   * Builds a URL query suffix. At level 0 the first value is fixed, so "2" gives "?_=1&ver=2".
   * Above 0 a random number replaces the 1, so each URL differs.
   */
  public static String buildCacheBuster(String paramString)
  {
    String str = "?_=1";
    if (level > 0)
      str = "?_=" + Math.random();
    if ((paramString != null) && (paramString.length() != 0))
      str = str + "&ver=" + paramString;
    return str;
  }
  
  public static String getBaseUrl()
  {
    return "http://static.example/mob/sdk/";
  }
}
