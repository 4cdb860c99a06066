package com.qq.e.appwall;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.qq.e.appwall.device.SdkLog;

public final class AppwallWebView extends WebView {
	protected String html;
	protected boolean loaded;
	private AppwallManager manager;
	protected AppwallWebViewClient client;
	private String pageUrl;
	private String pageData;
	private boolean pending;

	protected final void setPageData(String pageUrl, String pageData) {
		synchronized (this) {
			this.pending = true;
		}

		this.pageUrl = pageUrl;
		this.pageData = pageData;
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
			settings.setCacheMode(2);
			settings.setAppCacheEnabled(false);
		}

		manager.fillParams();
	}

	protected final void loadPage() {
		if (this.html == null) {
			this.html = this.manager.buildHtml();
		}
		this.loadDataWithBaseURL("http://e.qq.com", this.html, "text/html",
				"utf-8", null);
	}
}
