/*
 * Central switch for SDK log output. It writes non-empty messages to the Android log under one tag
 * and maps numeric setup error codes to fixed messages.
 */
package com.qq.e.comm;

import android.util.Log;

import java.util.HashMap;

public final class SdkLog {
	/**
	 * On by default; when false, log and logError print nothing.
	 */
	private static boolean enabled = true;

	public static void setEnabled(boolean e) {
		enabled = e;
	}

	/**
	 * Public and not read in this class.
	 */
	public static boolean verbose = false;
	/**
	 * Codes 301 to 307 name components or settings that could not be found.
	 */
	private static HashMap<Integer, String> errorMessages = new HashMap<Integer, String>();

	static {
		errorMessages.put(301, "identity not found");
		errorMessages.put(302, "appid not found");
		errorMessages.put(303, "posid not found");
		errorMessages.put(304, "adactivity not found");
		errorMessages.put(305, "downloadservice not found");
		errorMessages.put(306, "gdtbrowser not found");
		errorMessages.put(307, "interstitial activity not found");
	}

	public static void log(String msg) {
		if (!enabled) {
			return;
		}
		try {
			if ((msg == null) || (msg.length() == 0))
				return;
			Log.i("gdt_ad_log", msg);

		} catch (Throwable t) {
		}
	}

	public static void logError(int e) {
		// An unknown code maps to null, which log drops without printing.
		log(errorMessages.get(e));
	}
}
