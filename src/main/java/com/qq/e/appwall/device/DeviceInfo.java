/*
 * Reads device, locale and display facts and caches each one in a static field after the first
 * successful read. Hashed identifiers come from AppUtil.md5. The three screen getters share
 * getDisplayMetrics, which needs an Activity context, and from DONUT onwards width and height go
 * through adjustForDensity. A lookup that fails leaves its field unset, so the next call tries
 * again.
 */
package com.qq.e.appwall.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public final class DeviceInfo {
	private static String language;
	private static String packageName;
	private static int screenWidth;
	private static int screenHeight;
	private static int screenDensityDpi;
	private static String androidId;
	private static String marketVersion;
	private static String deviceId;
	public static final String model = Build.MODEL;
	/**
	 * This is parsed once when the class loads, and sdkVersion gates the density adjustment in the
	 * screen getters.
	 */
	public static final int sdkVersion = parseSdkVersion(Build.VERSION.SDK);
	
	public static String getDeviceId(Context paramContext) {
		if (deviceId == null) {
			try {
				TelephonyManager localTelephonyManager = (TelephonyManager) paramContext.getSystemService("phone");
				// The IMEI is lowercased, hashed, and the uppercase hex is lowercased again. An
				// exception, for example from a null device id, leaves deviceId null and logs code
				// 301.
				deviceId = AppUtil.md5(localTelephonyManager.getDeviceId().toLowerCase()).toLowerCase();
			} catch (Throwable e) {
				com.qq.e.comm.SdkLog.logError(301);
			}
		}
		return deviceId;
	}
	
	private static int parseSdkVersion(String sdk) {
		// A non-numeric SDK string keeps the CUPCAKE default.
		int result = Build.VERSION_CODES.CUPCAKE;
		try {
			result = Integer.parseInt(sdk);
		} catch (NumberFormatException localNumberFormatException) {
		}
		return result;
	}

	public static String getAndroidId(Context paramContext) {
		if (androidId == null) {
			String id = android.provider.Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
			String hash = null;
			// When there is no Android id, a fixed string is hashed instead, so all such devices
			// share one value. The result is cached in uppercase hex.
			if (id == null)
				hash = AppUtil.md5("emulator");
			else
				hash = AppUtil.md5(id);
			// A null hash is returned without being cached, so the next call recomputes it.
			if (hash == null)
				return null;
			androidId = hash.toUpperCase(Locale.US);
		}
		return androidId;
	}

	public static String getLanguage() {
		if (language == null) {
			language = Locale.getDefault().getLanguage().toLowerCase(
					Locale.US);
			// An empty locale language falls back to "en".
			if (language.length() == 0)
				language = "en";
		}
		return language;
	}

	public static String getPackageName(Context paramContext) {
		if (packageName == null)
			try {
				packageName = paramContext.getPackageName();
			} catch (Exception localException) {
			}
		return packageName;
	}

	public static int getScreenWidth(Context paramContext) {
		// Zero marks the value as not yet measured, so a measured width of 0 is re-read on every
		// call.
		if (screenWidth != 0)
			return screenWidth;

		DisplayMetrics dm = getDisplayMetrics(paramContext);

		if (sdkVersion >= Build.VERSION_CODES.DONUT) {
			screenWidth = adjustForDensity(paramContext, dm.density,
					dm.widthPixels);
		} else {
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}
	
	public static int getScreenHeight(Context paramContext) {
		if (screenHeight != 0)
			return screenHeight;

		DisplayMetrics dm = getDisplayMetrics(paramContext);

		if (sdkVersion >= Build.VERSION_CODES.DONUT) {
			screenHeight = adjustForDensity(paramContext, dm.density,
					dm.heightPixels);
		} else {
			screenHeight = dm.heightPixels;
		}
		return screenHeight;
	}
	
	public static int getScreenDensityDpi(Context paramContext) {
		if (screenDensityDpi != 0)
			return screenDensityDpi;

		DisplayMetrics dm = getDisplayMetrics(paramContext);
		screenDensityDpi = dm.densityDpi;
		return screenDensityDpi;
	}

	public static String getMarketVersion(Context paramContext) {
		if (marketVersion != null)
			return marketVersion;
		try {
			PackageManager localPackageManager = paramContext
					.getPackageManager();
			Intent localIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("market://details?id=com.qq.e"));
			ResolveInfo localResolveInfo = localPackageManager
					.resolveActivity(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
			// These null results are not cached, so a later call resolves the intent again.
			if (localResolveInfo == null)
				return null;
			ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
			if (localActivityInfo == null)
				return null;
			PackageInfo localPackageInfo = localPackageManager.getPackageInfo(
					localActivityInfo.packageName, 0);
			if (localPackageInfo == null)
				return null;
			marketVersion = localPackageInfo.versionCode + "_"
					+ localActivityInfo.packageName;
			return marketVersion;
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
		}
		return null;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		// The context must be an Activity, and any other context type throws ClassCastException
		// here.
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Only when the app's flags include FLAG_SUPPORTS_SCREEN_DENSITIES are pixels divided by density, with truncation:
	 * 1080 pixels at density 3.0 gives 360.
	 */
	private static int adjustForDensity(Context context, float density, int pixels) {
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) != 0) {
			return (int) (pixels / density);
		}
		return pixels;
	}
}
