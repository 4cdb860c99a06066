/*
 * In-app browser for landing pages: a close button above a JavaScript-enabled WebView that loads
 * the "url" intent extra. The WebView has its own client and download listener.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class GdtBrowserActivity extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content is added, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		Button close = new Button(this);
		close.setText("关闭");
		close.setOnClickListener(new CloseClickListener(this));
		layout.addView(close, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new BrowserWebViewClient(this));
		webView.setDownloadListener(new BrowserDownloadListener(this));
		// The button keeps its natural height and the web view fills the rest of the vertical
		// layout.
		layout.addView(webView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		setContentView(layout);

		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
