/*
 * Reloads the app wall page; the view must be an AppwallWebView, or the cast throws.
 */
package com.qq.e.appwall;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;

public final class ReloadPageHandler implements UrlHandler {

	@Override
	public final void handleUrl(Uri url, AdBase adBase, WebView webview) {
		((AppwallWebView) webview).loadPage();
	}
}
