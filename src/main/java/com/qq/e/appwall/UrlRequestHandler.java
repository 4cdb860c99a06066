/*
 * Handles the /ping message by sending a request to the url parameter. Type 1 requests are sent
 * now, or, while the wall is hidden, stored on the view until it is drawn. Any other type is a
 * plain ping started at once.
 */
package com.qq.e.appwall;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.PingThread;
import com.qq.e.comm.UrlHandler;

public final class UrlRequestHandler implements UrlHandler {
	/**
	 * True when the cached ad-show value is non-empty. In that case type 1 requests go out without
	 * waiting for the wall to be visible.
	 */
	private boolean hasTrackingUrl;

	public UrlRequestHandler(String adShowToUser) {
		this.hasTrackingUrl = adShowToUser != null
				&& adShowToUser.length() != 0;
	}

	@Override
	public final void handleUrl(Uri url, AdBase adBase, WebView webview) {
		String requestUrl = url.getQueryParameter("url");
		if (requestUrl == null || "".equals(requestUrl)) {
			return;
		}
		String type = url.getQueryParameter("type");
		// A missing type counts as "0", which is sent as a plain ping.
		if (type == null) {
			type = "0";
		}
		String method = url.getQueryParameter("method");
		String post = url.getQueryParameter("data");
		if (type != null && type.equals("1")) {
			if (this.hasTrackingUrl) {
				sendRequest(method, requestUrl, post);
			} else {
				if (webview.isShown()) {
					sendRequest(method, requestUrl, post);
					return;
				}

				// the wall is not visible yet; keep the request on the view
				AppwallWebView w = (AppwallWebView) webview;
				// Only the url and data are stored, not the method. The view later chooses POST
				// purely by whether the data is non-empty.
				w.setPageData(requestUrl, post);
			}
		} else {
			PingThread t = new PingThread(requestUrl);
			t.start();
		}
	}

	private static void sendRequest(String method, String requestUrl,
			String param) {
		// Only a method of "post", in any letter case, uses POST. Null or any other value becomes
		// a ping, and the data is not sent.
		if (method != null && "post".equalsIgnoreCase(method)) {
			PostRequestThread t = new PostRequestThread(requestUrl, param);
			t.start();
		} else {
			PingThread t = new PingThread(requestUrl);
			t.start();
		}
	}
}
