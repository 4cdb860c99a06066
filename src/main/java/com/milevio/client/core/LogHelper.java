/*
 * Static entry points that build a session, custom or error event stamped with AppInfo's current
 * session index, then post its JSON. The event is serialised and the report address is read on the
 * caller's thread. The POST then runs on a new thread per event, so a later setReportUrl does not
 * redirect it and posts may finish in any order.
 */
package com.milevio.client.core;

import android.content.Context;

import com.milevio.client.core.event.BaseEvent;
import com.milevio.client.core.event.CustomEvent;
import com.milevio.client.core.event.ErrorEvent;
import com.milevio.client.core.event.SessionEvent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public final class LogHelper {

	public static void init(Context context, String appKey) {
		AppInfo.setAppKey(appKey);
		// This sends AppInfo's config, which stays null until initConfig has run.
		send(new SessionEvent(context, AppInfo.getSessionIndex(),
				AppInfo.getConfig()));
	}

	public static void track(Context context, String eventId, String label) {
		CustomEvent event = new CustomEvent(context,
				AppInfo.getSessionIndex(), eventId);
		event.setArgs(new String[] { label });
		send(event);
	}

	public static void trackWithProps(Context context, String eventId,
			Properties properties) {
		CustomEvent event = new CustomEvent(context,
				AppInfo.getSessionIndex(), eventId);
		event.setKeyValues(properties);
		send(event);
	}

	public static void trackError(Context context, String errorMsg,
			String errorContext) {
		// The error is sent with level 0. Its message joins the two strings, so "timeout" and
		// "load" give "timeout: load".
		send(new ErrorEvent(context, AppInfo.getSessionIndex(), 0,
				new Throwable(errorMsg + ": " + errorContext)));
	}

	/* the label carries the duration in milliseconds */
	public static void trackTiming(Context context, String eventId, String label) {
		CustomEvent event = new CustomEvent(context,
				AppInfo.getSessionIndex(), eventId);
		event.setArgs(new String[] { label });
		try {
			// A label of "1500" gives a 1500 ms duration; a label of "fast" throws here and the
			// event is sent without one.
			event.setDuration(Long.parseLong(label));
		} catch (NumberFormatException e) {
			/* no duration: sent as a plain event */
		}
		send(event);
	}

	/* posts the event's JSON to the report address on a background thread */
	private static void send(BaseEvent event) {
		final String json = event.toJsonString();
		final String url = AppInfo.getReportUrl();
		new Thread() {
			public void run() {
				HttpURLConnection con = null;
				try {
					con = (HttpURLConnection) new URL(url).openConnection();
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/json");
					OutputStream out = con.getOutputStream();
					out.write(json.getBytes("UTF-8"));
					out.close();
					// Reading the response code makes the request complete before the connection
					// is closed.
					con.getResponseCode();
				} catch (Throwable t) {
					/* a lost report is not retried */
				} finally {
					if (con != null)
						con.disconnect();
				}
			}
		}.start();
	}
}
