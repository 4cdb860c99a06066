package com.qq.e.sysinfo;

import android.util.Log;

/**
 * level starts at 1, so logging is on and cache busters are random until level is set to 0.
 */
public final class DebugLog {
	public static int level = 1;
	public static boolean enabled = true;
	public static boolean verbose = false;
	public static boolean tracing = false;

	public static void logDebug(String paramString) {
		if (level > 0)
			Log.i("gdtmob_sdk", paramString);
	}

	/**
	 * At level 0 the value is fixed: "3" gives "?_=1&ver=3". Above 0, each call gives a different
	 * random value.
	 */
	public static String buildCacheBuster(String paramString) {
		String cb = "?_=1";
		if (level > 0)
			cb = "?_=" + Math.random();
		if ((paramString != null) && (paramString.length() != 0))
			cb += "&ver=" + paramString;
		return cb;
	}

	public static String getBaseUrl() {
		return "http://static.example/mob/sdk/";
	}

	public static void logInfo(String paramString1, String paramString2) {
		if (level > 0)
			Log.i(paramString1, paramString2);
	}
}
