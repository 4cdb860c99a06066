/*
 * WebView for the app wall. It loads the HTML built by its manager and holds back one tracking
 * request until the view is actually drawn on screen. UrlRequestHandler stores a request here
 * through setPageData. The next onDraw while the view is shown sends it once: as a POST when there
 * is data, as a plain ping otherwise.
 */
package com.qq.e.appwall;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.qq.e.appwall.device.SdkLog;
import com.qq.e.comm.PingThread;

public final class AppwallWebView extends WebView {
	protected String html;
	protected boolean loaded;
	private AppwallManager manager;
	protected AppwallWebViewClient client;
	private String pageUrl;
	private String pageData;
	private boolean pending;

	/**
	 * Only one request is held; a later call before the next draw replaces its url and data.
	 */
	protected final void setPageData(String pageUrl, String pageData) {
		synchronized (this) {
			this.pending = true;
		}

		this.pageUrl = pageUrl;
		this.pageData = pageData;
	}

	// 应用墙展示后再发出等待中的请求
	private synchronized void sendPendingRequest() {
		// The flag is cleared before sending, so each setPageData produces at most one request
		// however often the view redraws.
		if (!this.pending) {
			return;
		}
		this.pending = false;
		if (this.pageData != null && this.pageData.length() != 0) {
			new PostRequestThread(this.pageUrl, this.pageData).start();
		} else {
			new PingThread(this.pageUrl).start();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isShown()) {
			sendPendingRequest();
		}
	}

	protected AppwallWebView(Context context, AppwallManager manager) {
		super(context);
		if (this.client == null) {
			this.client = new AppwallWebViewClient(manager);
		}

		this.manager = manager;
		setWebViewClient(this.client);
		WebSettings settings = getSettings();
		settings.setSupportMultipleWindows(false);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);

		settings.setJavaScriptEnabled(true);
		setLayoutParams(new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 0, 0));

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		if (SdkLog.level == 1) {
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setAppCacheEnabled(false);
		}

		// Device fields are gathered here, so they are in place before loadPage first builds the
		// HTML.
		manager.fillParams();
	}

	protected final void loadPage() {
		// The HTML is built once and cached, so later loads reuse the same page, including the
		// device fields captured at first build.
		if (this.html == null) {
			this.html = this.manager.buildHtml();
		}
		this.loadDataWithBaseURL("http://e.qq.com", this.html, "text/html",
				"utf-8", null);
	}
}
