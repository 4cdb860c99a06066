/*
 * Static reporting state shared across the process: the app key, the report address, a config
 * built from that address, and the session index LogHelper stamps on every event. initConfig
 * copies the address at the moment it is called, so setReportUrl must run first for the config to
 * carry it.
 */
package com.milevio.client.core;

import android.content.Context;

import org.json.JSONObject;

public final class AppInfo {
	private static String appKey = null;

	/* where the events are posted: the host may point it elsewhere */
	private static String reportUrl = "http://report.milevio.example/log";

	private static JSONObject config = null;

	private static int sessionIndex = 0;

	public static String getAppKey(Context context) {
		return appKey;
	}

	static void setAppKey(String key) {
		appKey = key;
	}

	static String getReportUrl() {
		return reportUrl;
	}

	public static void setReportUrl(String url) {
		reportUrl = url;
	}

	/* the reporting settings, sent with the session */
	public static void initConfig() {
		try {
			config = new JSONObject();
			config.put("ru", reportUrl);
		} catch (Exception e) {
			config = null;
		}
	}

	static JSONObject getConfig() {
		return config;
	}

	/* a new session: each event carries its index */
	public static void initSession() {
		// The index starts at 0, so the first session is 1 and events sent before any call carry
		// 0.
		sessionIndex++;
	}

	static int getSessionIndex() {
		return sessionIndex;
	}
}
