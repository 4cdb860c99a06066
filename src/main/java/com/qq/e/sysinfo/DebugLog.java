/*
 * Works like the level-gated logger and cache-buster in the appwall package, but level starts at
 * 1, so logging is on and cache-buster values are random by default.
 */
package com.qq.e.sysinfo;

import android.util.Log;

public final class DebugLog {
	public static int level = 1;
	public static boolean enabled = true;
	public static boolean verbose = false;
	public static boolean tracing = false;

	public static void logDebug(String message) {
		if (level > 0)
			Log.i("gdtmob_sdk", message);
	}

	public static String buildCacheBuster(String version) {
		// With version "2.1", the result looks like "?_=0.4821...&ver=2.1". When version is null
		// or empty, the "&ver=" part is dropped.
		String cb = "?_=1";
		if (level > 0)
			cb = "?_=" + Math.random();
		if ((version != null) && (version.length() != 0))
			cb += "&ver=" + version;
		return cb;
	}

	public static String getBaseUrl() {
		return "http://static.example/mob/sdk/";
	}

	public static void logInfo(String tag, String message) {
		if (level > 0)
			Log.i(tag, message);
	}
}
