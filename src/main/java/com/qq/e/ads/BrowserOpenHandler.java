/*
 * Opens the url query value inside GdtBrowserActivity. The activity is started from the owner's
 * context, with the URL passed as the "url" extra.
 */
package com.qq.e.ads;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;

public final class BrowserOpenHandler implements UrlHandler {
  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    String openUrl = url.getQueryParameter("url");
    Intent intent = new Intent(owner.getContext(), GdtBrowserActivity.class);
    intent.putExtra("url", openUrl);
    owner.getContext().startActivity(intent);
  }
}
