/*
 * Opens the url query value with a VIEW intent from the owner's context. Nothing happens when
 * HashUtil.isNotEmpty rejects the value.
 */
package com.qq.e.ads;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;
import com.qq.e.sysinfo.HashUtil;

public final class OpenUrlHandler implements UrlHandler {
  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    String openUrl = url.getQueryParameter("url");
    if (HashUtil.isNotEmpty(openUrl)) {
      Intent intent = new Intent();
      intent.setAction("android.intent.action.VIEW");
      intent.setData(Uri.parse(openUrl));
      owner.getContext().startActivity(intent);
    }
  }
}
