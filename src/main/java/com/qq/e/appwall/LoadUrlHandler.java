/*
 * Navigates the app wall view to the message's url parameter. When SdkLog.level is 1 it adds
 * no-cache request headers so the page is fetched again.
 */
package com.qq.e.appwall;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.appwall.device.SdkLog;
import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;

import java.util.HashMap;
import java.util.Map;

public final class LoadUrlHandler implements UrlHandler {

	@Override
	public final void handleUrl(Uri url, AdBase adBase, WebView webview) {
		String pageUrl = url.getQueryParameter("url");
		if (SdkLog.level == 1) {
			Map headers = new HashMap();
			headers.put("Pragma", "no-cache");
			headers.put("Cache-Control", "no-cache");
			webview.loadUrl(pageUrl, headers);
		} else {
			webview.loadUrl(pageUrl);
		}
	}

}
