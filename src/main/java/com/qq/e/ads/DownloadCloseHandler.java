/*
 * Closes an ad on request from its page. It pings the close URL when HashUtil.isNotEmpty accepts
 * it, then hides the owner's AdView and clears its web view.
 */
package com.qq.e.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.PingThread;
import com.qq.e.comm.UrlHandler;
import com.qq.e.sysinfo.HashUtil;

public final class DownloadCloseHandler implements UrlHandler {
  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    String closePing = url.getQueryParameter("url");
    if (HashUtil.isNotEmpty(closePing)) {
      (new PingThread(closePing, (byte) 0)).start();
    }
    ((AdWebController) owner).getAdView().hideAd();
    ((AdWebController) owner).getAdView().clearAdWebView();
  }
}
