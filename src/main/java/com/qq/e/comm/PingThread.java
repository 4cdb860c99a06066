/*
 * Sends a one-off HTTP GET to a URL on its own thread and ignores the response body and any error.
 * It is used to fire download ping URLs.
 */
package com.qq.e.comm;

import com.qq.e.sysinfo.DebugLog;

import java.net.HttpURLConnection;
import java.net.URL;

public final class PingThread extends Thread {

	private String url;
	private boolean followRedirects;

	public PingThread(String url) {
		this.url = url;
		this.followRedirects = true;
	}

	/**
	 * The byte argument only selects this constructor; its value is never read.
	 */
	public PingThread(String url, byte noRedirects) {
		this.url = url;
		this.followRedirects = false;
	}

	/**
	 * Leaves url null, so run fails when building the URL and the error is swallowed.
	 */
	public PingThread() {

	}

	public final void run() {
		super.run();
		HttpURLConnection con = null;
		try {
			URL url = new URL(this.url);
			con = (HttpURLConnection) url.openConnection();
			con.setInstanceFollowRedirects(this.followRedirects);
			con.connect();
			
			int code = con.getResponseCode();
			// Codes from 200 through 300 pass silently; any other code writes a debug line, and
			// nothing is retried.
			if (code >= 200 && code <= 300) {
			} else {
				DebugLog.logDebug(" ping ");
			}
		} catch (Throwable t) {

		} finally {
			if (con != null) {
				// Runs on success, on error and on an early exit, releasing the connection every
				// time.
				con.disconnect();
			}
		}
	}
}
