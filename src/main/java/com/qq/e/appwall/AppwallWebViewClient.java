/*
 * Routes navigation in the app wall web view. Message URLs on the wall's own scheme and host are
 * echoed to the page's receiveMessage function and dispatched by path to a UrlHandler from the
 * handlers map. Every other URL is handed to the system as a VIEW intent in a new task. Handlers
 * are registered once in the constructor, two of them configured from the manager's cache. A load
 * error clears the loaded flag that AppInfoHandler sets.
 */
package com.qq.e.appwall;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qq.e.ads.LogHandler;
import com.qq.e.appwall.device.SdkLog;
import com.qq.e.comm.AdLogHandler;
import com.qq.e.comm.AppLaunchHandler;
import com.qq.e.comm.AppStatusHandler;
import com.qq.e.comm.DownloadHandler;
import com.qq.e.comm.InstallHandler;
import com.qq.e.comm.UrlHandler;

import java.util.HashMap;
import java.util.Map;

public final class AppwallWebViewClient extends WebViewClient {
	protected Map handlers;
	private AppwallManager manager;

	protected AppwallWebViewClient(final AppwallManager manager) {
		this.manager = manager;
		handlers = new HashMap();
		handlers.put("/ping", new UrlRequestHandler(manager.getCache()
				.getAdShowToUser()));
		handlers.put("/download_sys", new DownloadClickHandler(manager
				.getCache().getNoDetectDownload()));
		handlers.put("/download", new DownloadHandler());
		handlers.put("/installapp", new InstallHandler());
		handlers.put("/appsinfo", new AppInfoHandler());
		handlers.put("/appstatus", new AppStatusHandler());
		handlers.put("/startapp", new AppLaunchHandler());
		handlers.put("/reloadpage", new ReloadPageHandler());
		handlers.put("/loadurl", new LoadUrlHandler());
		handlers.put("/website", new WebsiteClickHandler());
		handlers.put("/log", new LogHandler());
		handlers.put("/adlog", new AdLogHandler());
		if (SdkLog.level == 1) {
			handlers.put("/log", new LogHandler());
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri;
		try {
			uri = Uri.parse(url);
			// gdtmsg://e.qq.com/<path> messages are dispatched to the handler registered for the path
			if (uri != null && uri.isHierarchical()
					&& uri.getScheme().equals("gdtmsg")
					&& uri.getAuthority().equals("e.qq.com")) {
				// Every message, whether its path is known or not, is passed back to the page as
				// an escaped string before any handler runs.
				view.loadUrl("javascript:GDTMOB.receiveMessage('" + GdtAppwall.escapeJsString(Uri.decode(url)) + "')");
				String path = uri.getPath();
				UrlHandler handler = (UrlHandler) this.handlers.get(path);
				if (handler != null) {
					handler.handleUrl(uri, this.manager, view);
				}

				// Unknown paths are consumed too, so the WebView never navigates to a message URL.
				return true;
			} else {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.intent.action.VIEW");
				intent.setData(uri);
				// FLAG_ACTIVITY_NEW_TASK lets the start succeed from the manager's context, which
				// need not be an activity.
				this.manager.getContext().startActivity(intent);
			}

			return true;
		} catch (Exception e) {
			// Any failure lands here and the load is still blocked. This includes a URL without a
			// scheme or host, where getScheme or getAuthority returns null, and a URL no activity
			// can handle.
			e.printStackTrace();
		}

		return true;
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Clears the flag on the manager's shared view, not on the view passed in.
		this.manager.getWebView().loaded = false;

		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
