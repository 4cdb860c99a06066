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
			Map localHashMap = new HashMap();
			localHashMap.put("Pragma", "no-cache");
			localHashMap.put("Cache-Control", "no-cache");
			webview.loadUrl(pageUrl, localHashMap);
		} else {
			webview.loadUrl(pageUrl);
		}
	}

}
