package com.qq.e.sysinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Gathers device, locale, display, network and location facts into static fields. Most getters
 * cache their first non-null or non-zero result, but the operator, network type, connection and
 * orientation are re-read on every call. Location is asynchronous: requestLocation fills latitude
 * and longitude at once from a cached fix, or later through LocationUpdater, so the getters return
 * null until a fix arrives.
 */
public final class SystemInfo
{
  private static String androidId;
  private static String language;
  private static String packageName;
  private static int screenWidth;
  private static int screenHeight;
  private static int densityDpi;
  private static String orientation;
  private static String networkOperator;
  private static String connectionType;
  private static String networkType;
  private static String marketVersion;
  private static String imeiHash;
  /**
   * These are written by requestLocation or by LocationUpdater, and they stay null until a fix is
   * obtained.
   */
  static String latitude;
  static String longitude;
  public static final String model = Build.MODEL;
  public static final int SDK_VERSION = parseSdkVersion(Build.VERSION.SDK);

  public static void requestLocation(Context paramContext)
  {
    LocationManager localLocationManager = (LocationManager)paramContext.getSystemService("location");
    Criteria localCriteria = new Criteria();
    // Coarse accuracy at low power lets a network provider qualify. The true argument to
    // getBestProvider limits the choice to enabled providers.
    localCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
    localCriteria.setAltitudeRequired(false);
    localCriteria.setBearingRequired(false);
    localCriteria.setCostAllowed(true);
    localCriteria.setPowerRequirement(Criteria.POWER_LOW);
    Location localLocation = null;
    String provider = null;
    try
    {
      // Failures in choosing a provider or reading its last fix are swallowed, which leaves the
      // location null and falls through to requesting updates.
      provider = localLocationManager.getBestProvider(localCriteria, true);
      localLocation = localLocationManager.getLastKnownLocation(provider);
    }
    catch (Throwable localThrowable)
    {
    }
    if (localLocation != null)
    {
      latitude = String.valueOf(localLocation.getLatitude());
      longitude = String.valueOf(localLocation.getLongitude());
      return;
    }
    // no cached fix: wait for one update, the listener stores it and unregisters itself
    LocationUpdater localLocationUpdater = new LocationUpdater(localLocationManager);
    try
    {
      // Updates are requested with a 2000 ms minimum interval and a 7000 m minimum distance. The
      // listener keeps only the first update.
      localLocationManager.requestLocationUpdates(provider, 2000L, 7000.0F, localLocationUpdater);
    }
    catch (Throwable localThrowable)
    {
    }
  }

  public static String getLatitude()
  {
    return latitude;
  }

  public static String getLongitude()
  {
    return longitude;
  }

  public static String getImeiHash(Context paramContext)
  {
    if (imeiHash == null)
      try
      {
        TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
        // An exception, such as one from a null device id, leaves imeiHash null, so the next call
        // retries.
        imeiHash = HashUtil.md5(localTelephonyManager.getDeviceId().toLowerCase()).toLowerCase();
      }
      catch (Exception localException)
      {
      }
    return imeiHash;
  }

  private static int parseSdkVersion(String sdk)
  {
    // A non-numeric SDK string keeps the CUPCAKE default.
    int version = Build.VERSION_CODES.CUPCAKE;
    try
    {
      version = Integer.parseInt(sdk);
    }
    catch (NumberFormatException localNumberFormatException)
    {
    }
    return version;
  }

  public static String getAndroidId(Context paramContext)
  {
    if (androidId == null)
    {
      String id = android.provider.Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
      String hash = null;
      // A missing Android id hashes a fixed string, so every device without one gets the same
      // value.
      if (id == null)
        hash = HashUtil.md5("emulator");
      else
        hash = HashUtil.md5(id);
      // A null hash is returned uncached, and it is recomputed on the next call.
      if (hash == null)
        return null;
      androidId = hash.toUpperCase(Locale.US);
    }
    return androidId;
  }

  public static String getLanguage()
  {
    if (language == null)
    {
      language = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
      // An empty locale language falls back to "en".
      if (language.length() == 0)
        language = "en";
    }
    return language;
  }

  public static String getPackageName(Context paramContext)
  {
    if (packageName == null)
      try
      {
        packageName = paramContext.getPackageName();
      }
      catch (Exception localException)
      {
      }
    return packageName;
  }

  public static int getScreenWidth(Context paramContext)
  {
    // Zero means not yet measured, so a width of 0 is measured again on every call.
    if (screenWidth != 0)
      return screenWidth;
    DisplayMetrics localDisplayMetrics = getDisplayMetrics(paramContext);
    // The density adjustment applies only from DONUT onwards, and older versions report raw
    // pixels.
    if (SDK_VERSION >= Build.VERSION_CODES.DONUT)
    {
      screenWidth = adjustForDensity(paramContext, localDisplayMetrics.density, localDisplayMetrics.widthPixels);
    } else {
    	screenWidth = localDisplayMetrics.widthPixels;
    }
    return screenWidth;
  }

  public static int getScreenHeight(Context paramContext)
  {
    if (screenHeight != 0)
      return screenHeight;
    DisplayMetrics localDisplayMetrics = getDisplayMetrics(paramContext);
    if (SDK_VERSION >= Build.VERSION_CODES.DONUT)
    {
      screenHeight = adjustForDensity(paramContext, localDisplayMetrics.density, localDisplayMetrics.heightPixels);
    } else {
    	screenHeight = localDisplayMetrics.heightPixels;
    }
    return screenHeight;
  }

  public static int getScreenDensityDpi(Context paramContext)
  {
    // A density of 0 is never cached and is re-read on every call.
    if (densityDpi != 0)
      return densityDpi;
    DisplayMetrics localDisplayMetrics = getDisplayMetrics(paramContext);
    densityDpi = localDisplayMetrics.densityDpi;
    return densityDpi;
  }

  public static String getOrientation(Context paramContext)
  {
    // Only landscape and portrait assign a value. Any other orientation returns the value left by
    // an earlier call, or null.
    if (paramContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
      orientation = "l";
    else if (paramContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
      orientation = "p";
    return orientation;
  }

  public static String getNetworkOperator(Context paramContext)
  {
    try
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
      // This is not cached. When an exception occurs, the previous value or null is returned.
      // LbsInfo splits this code into country and network parts.
      networkOperator = localTelephonyManager.getNetworkOperator();
    }
    catch (Exception localException)
    {
    }
    return networkOperator;
  }

  public static String getNetworkType(Context paramContext)
  {
    try
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
      // The numeric TelephonyManager network-type constant is returned as a decimal string.
      networkType = String.valueOf(localTelephonyManager.getNetworkType());
    }
    catch (Exception localException)
    {
    }
    return networkType;
  }

  public static String getConnectionType(Context paramContext)
  {
    NetworkInfo localNetworkInfo = null;
    try
    {
      ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
      localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
    }
    catch (Exception localException)
    {
    }
    // With no active network, the method returns null and connectionType keeps its old value.
    if (localNetworkInfo == null)
      return null;
    String type = "unknow";
    switch (localNetworkInfo.getType())
    {
    // Mobile maps to "ed", Wi-Fi maps to "wi", and every other type stays "unknow".
    case ConnectivityManager.TYPE_MOBILE:
      type = "ed";
      break;
    case ConnectivityManager.TYPE_WIFI:
      type = "wi";
    }
    connectionType = type;
    return type;
  }

  public static String getMarketVersion(Context paramContext)
  {
    if (marketVersion != null)
      return marketVersion;
    try
    {
      PackageManager localPackageManager = paramContext.getPackageManager();
      // The market details URI is resolved to its handling app, and the result is
      // "versionCode_package", such as "12_com.example.market". Null results are not cached.
      Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.qq.e"));
      ResolveInfo localResolveInfo = localPackageManager.resolveActivity(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
      if (localResolveInfo == null)
        return null;
      ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
      if (localActivityInfo == null)
        return null;
      PackageInfo localPackageInfo = localPackageManager.getPackageInfo(localActivityInfo.packageName, 0);
      if (localPackageInfo == null)
        return null;
      marketVersion = localPackageInfo.versionCode + "_" + localActivityInfo.packageName;
      return marketVersion;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return null;
  }

  private static DisplayMetrics getDisplayMetrics(Context paramContext)
  {
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    ((Activity)paramContext).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
    return localDisplayMetrics;
  }

  private static int adjustForDensity(Context paramContext, float density, int pixels)
  {
    // Pixels are divided by density only when the app supports screen densities, and the result is
    // truncated: 720 pixels at density 1.5 gives 480.
    if ((paramContext.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) != 0)
    {
      return (int)(pixels / density);
    }
    return pixels;
  }
}
