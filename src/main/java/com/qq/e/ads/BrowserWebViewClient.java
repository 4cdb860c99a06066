/*
 * Returns false for every navigation, so the browser activity's WebView loads all links itself.
 */
package com.qq.e.ads;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BrowserWebViewClient extends WebViewClient {
  final GdtBrowserActivity activity;

  BrowserWebViewClient(GdtBrowserActivity activity) {
    this.activity = activity;
  }

  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    return false;
  }
}
