/*
 * Opens the ad's detail page. When the "url" parameter is non-empty, it prepares AdWebController's
 * detail web view and then starts AdActivity from the owner's context with that URL as
 * "detailUrl".
 */
package com.qq.e.ads;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;
import com.qq.e.sysinfo.HashUtil;

public final class PopupDetailHandler implements UrlHandler {
  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    String detailUrl = url.getQueryParameter("url");
    if (!HashUtil.isNotEmpty(detailUrl)) {
      return;
    }
    AdWebController.initDetailWebView();
    Intent intent = new Intent(owner.getContext(), AdActivity.class);
    intent.putExtra("detailUrl", detailUrl);
    owner.getContext().startActivity(intent);
  }
}
