/*
 * Static wrapper that prefixes event names with "com.qq.e/mad/" and forwards them to LogHelper
 * with the Context saved by init. Every call swallows any Throwable, so tracking failures never
 * reach the caller. init must run first: it loads config, starts a session and sets up LogHelper
 * under "Agdt" followed by the app id. Example: track("adinit", "banner") logs
 * "com.qq.e/mad/adinit" with label "banner".
 */
package com.qq.e.tracking;

import android.content.Context;

import com.milevio.client.core.AppInfo;
import com.milevio.client.core.LogHelper;

import java.util.Properties;

public final class Tracker {

	private static Tracker instance = null;
	/**
	 * Static and shared by every call; null until init runs, and set even when the rest of init
	 * fails.
	 */
	private static Context context = null;

	/**
	 * Created lazily under the class lock; the tracking methods are static and do not use this
	 * instance.
	 */
	public static synchronized Tracker getInstance() {
		if (instance == null)
			instance = new Tracker();
		return instance;
	}

	public static void init(Context context , String appid) {
		Tracker.context = context ;
		try {
			AppInfo.initConfig();
			AppInfo.initSession();
			LogHelper.init(context , "Agdt" + appid);
		} catch (Throwable ex) {
			/* default behaviour:ignore */
		}
	}

	public static void trackWithProps(String eventId, Properties properties) {
		try {
			LogHelper.trackWithProps(context ,"com.qq.e/mad/" + eventId, properties);
		} catch (Throwable ex) {
			/* default behaviour:ignore */
		}
	}

	public static void track(String eventId, String label) {
		try {
			LogHelper.track(context , "com.qq.e/mad/" + eventId, label);
		} catch (Throwable ex) {
			/* default behaviour:ignore */
		}
	}

	public static void trackError(String errorMsg, String errorContext) {
		try {
			LogHelper.trackError(context ,"com.qq.e/mad/" +errorMsg, errorContext);

		} catch (Throwable ex) {
			/* default behaviour:ignore */
		}
	}

	public static void trackTiming(String time, String label) {
		try {
			LogHelper.trackTiming(context ,"com.qq.e/mad/" +time, label);
		} catch (Throwable ex) {
			/* default behaviour:ignore */
		}
	}
}
