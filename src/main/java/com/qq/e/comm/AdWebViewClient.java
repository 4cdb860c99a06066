/*
 * Intercepts every navigation in an ad WebView and turns URLs on the SDK's own scheme and host
 * into commands. Each command goes to a UrlHandler chosen by the URL path; the handler gets the
 * parsed URI, the controller and the WebView. Every other URL is handed to the system as an
 * ACTION_VIEW intent. The constructor builds the path-to-handler table and passes the same map to
 * the controller, so both see one set of handlers. The client also records when a page finishes
 * loading and tracks load errors by path.
 */
package com.qq.e.comm;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qq.e.ads.AdWebController;
import com.qq.e.ads.AdCallbackHandler;
import com.qq.e.ads.BrowserOpenHandler;
import com.qq.e.ads.DownloadDialogHandler;
import com.qq.e.ads.DownloadUrlHandler;
import com.qq.e.ads.MarketUrlHandler;
import com.qq.e.ads.OpenUrlHandler;
import com.qq.e.ads.DownloadCloseHandler;
import com.qq.e.ads.SizeCallbackHandler;
import com.qq.e.ads.AppsInfoHandler;
import com.qq.e.ads.TimePotHandler;
import com.qq.e.appwall.GdtAppwall;
import com.qq.e.appwall.LoadUrlHandler;
import com.qq.e.ads.HiddenHandler;
import com.qq.e.ads.HideHandler;
import com.qq.e.ads.StatusNotifyHandler;
import com.qq.e.ads.PopupDetailHandler;
import com.qq.e.ads.ShowHandler;
import com.qq.e.appwall.WebsiteClickHandler;
import com.qq.e.ads.LogHandler;
import com.qq.e.ads.DownloadTaskRegistry;

import com.qq.e.sysinfo.AdTimestamps;
import com.qq.e.tracking.Tracker;

import java.util.HashMap;
import java.util.Map;

public final class AdWebViewClient extends WebViewClient {
	/**
	 * Keys are exact URL paths including the leading slash, such as "/download"; a path with a
	 * trailing slash or different case finds no handler.
	 */
	protected Map<String, UrlHandler> handlers;
	private AdWebController adView;

	public AdWebViewClient(AdWebController adview) {
		this.adView = adview;
		handlers = new HashMap();
		handlers.put("/loadurl", new LoadUrlHandler());
		handlers.put("/show", new ShowHandler());
		handlers.put("/hidden", new HiddenHandler());
		handlers.put("/innerbrowser",new BrowserOpenHandler());
		handlers.put("/appdetail", new MarketUrlHandler());
		handlers.put("/popupad", new DownloadDialogHandler());
		handlers.put("/choosebroswer", new OpenUrlHandler());
		handlers.put("/download", new DownloadHandler());
		handlers.put("/download_sys", new DownloadTaskRegistry());
		handlers.put("/website", new WebsiteClickHandler());
		handlers.put("/hide", new HideHandler());
		handlers.put("/ping", new DownloadUrlHandler());
		handlers.put("/marktime", new TimePotHandler());
		handlers.put("/destroy", new DownloadCloseHandler());
		handlers.put("/fillparams", new SizeCallbackHandler());
		handlers.put("/appsinfo", new AppsInfoHandler());
		handlers.put("/log", new LogHandler());
		handlers.put("/adlog", new AdLogHandler());
		handlers.put("/mtareport", new MtaReportHandler());
		handlers.put("/statusnotify", new StatusNotifyHandler());
		handlers.put("/popupdetail", new PopupDetailHandler());
		handlers.put("/eventcb", new AdCallbackHandler());
		handlers.put("/appstatus", new AppStatusHandler());
		handlers.put("/startapp", new AppLaunchHandler());
		handlers.put("/cachesrc", new WebViewOpenHandler());
		handlers.put("/sessionstorage", new JsCacheBridge());
		handlers.put("/containerconfig", new ContainerConfigHandler());
		// Hands the live map to the controller, so later changes to it on either side are seen by
		// both.
		adView.setHandlers(handlers);
	}

	private String pendingUrl = "";

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {

		try {
			// A URL counts as a command only if it is hierarchical, its scheme is the SDK scheme
			// and its authority is the SDK host. A URI without a scheme or authority throws here,
			// and the catch below still consumes the URL.
			Uri uri = Uri.parse(url);

			// only gdtmsg://e.qq.com/... urls are SDK commands
			boolean validUri = true;
			if (uri != null) {
				if (!uri.isHierarchical()) {
					validUri = false;
				} else if (!uri.getScheme().equals("gdtmsg")) {
					validUri = false;
				} else if (!uri.getAuthority().equals("e.qq.com"))
					validUri = false;
			} else {
				validUri = false;
			}
			if (validUri) {
				String path = uri.getPath();
				// Before dispatch, the full decoded URL is echoed to the page's receiveMessage
				// function as an escaped JS string literal, so the page sees every command even
				// when no handler exists.
				String command = "javascript:GDTMOB.receiveMessage"+"('"+GdtAppwall.escapeJsString(Uri.decode(url))+"')";
				view.loadUrl(command);
				// An unknown path is ignored, but the URL is still consumed, so the WebView never
				// navigates to a command URL.
				UrlHandler handler = (UrlHandler) this.handlers.get(path);
				if (handler != null) {
					handler.handleUrl(uri, adView, view);
				}
				return true;
			} else {
					// Any other URL, such as an http link or a market link, opens in an external
					// app; the ad WebView itself does not navigate.
					Intent intent = new Intent();
		            intent.setAction(Intent.ACTION_VIEW);
		            intent.setData(uri);
		            view.getContext().startActivity(intent);
				return true; 
			}
		} catch (Exception ignore) {
			// Every path, including a failure in startActivity or a handler, returns true, so this
			// WebView never loads the URL itself.
			ignore.printStackTrace();
		}

		return true;
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The finish time is kept in a shared static that other code can read.
		AdTimestamps.pageLoadTime = System.currentTimeMillis();
	}

	public final void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Uri uri = Uri.parse(failingUrl);
		String path = uri.getPath();
		Tracker.track("loaderr", path);
	}
}
