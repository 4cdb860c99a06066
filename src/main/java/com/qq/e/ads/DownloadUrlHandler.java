/*
 * Handles a download URL by sending a request to its "url" parameter on a background PingThread.
 */
package com.qq.e.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.PingThread;
import com.qq.e.comm.UrlHandler;

public final class DownloadUrlHandler implements UrlHandler {

	@Override
	public final void handleUrl(Uri uri, AdBase base, WebView webView) {
		String url = uri.getQueryParameter("url");
		// With an empty or missing url, nothing is sent.
		if (url == null || "".equals(url))
			return;

		String appInstalledType = uri.getQueryParameter("type");
		if (appInstalledType == null) {
			appInstalledType = "0";
		}
		String method = uri.getQueryParameter("method");
		String data = uri.getQueryParameter("data");
		AdWebController presenter = (AdWebController) base;
		String packageName = presenter.getAppInfoHelper().getPackageName();
		// For type 1 with no known package name, the ping is sent at once only if the web view is
		// shown; otherwise the controller keeps it as a pending URL. Every other case pings at
		// once, and a missing type counts as "0".
		if (appInstalledType.equals("1")
				&& (packageName == null || packageName.equals(""))) {
			if (webView.isShown())
				new PingThread(url, (byte) 0).start();
			else
				presenter.setPendingLoadUrl(url);
		} else
			new PingThread(url, (byte) 0).start();

	}

}
