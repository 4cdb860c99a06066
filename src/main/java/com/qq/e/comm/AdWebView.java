/*
 * A WebView set up to host ad pages: JavaScript is on, there are no extra windows, no saved
 * passwords, no scrollbars and the background is transparent. It fills the parent's width, takes
 * its content's height, and all navigation goes through the controller's WebViewClient so that
 * command URLs are intercepted.
 */
package com.qq.e.comm;

import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.qq.e.ads.AdWebController;

public final class AdWebView extends WebView {
	/**
	 * True only between the attach and detach callbacks below; nothing in this class reads it.
	 */
	private boolean attached;

	public AdWebView(AdWebController adView) {
		super(adView.getContext());
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportMultipleWindows(false);
		settings.setSavePassword(false);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setBackgroundColor(Color.TRANSPARENT);
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The client must come from the controller so this view shares its command handler table.
		this.setWebViewClient(adView.getWebViewClient());
	}

	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.attached = true;
	}

	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.attached = false;
	}
}
