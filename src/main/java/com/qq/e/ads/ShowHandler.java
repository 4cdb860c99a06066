/*
 * Shows the banner on the page's request, after first stamping AdTimestamps.renderTime with the
 * current time in milliseconds.
 */
package com.qq.e.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;
import com.qq.e.sysinfo.AdTimestamps;

public final class ShowHandler implements UrlHandler {
  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    AdTimestamps.renderTime = System.currentTimeMillis();
    ((AdWebController) owner).getAdView().showAd();
  }
}
