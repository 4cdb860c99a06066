/*
 * Sends the recorded start, init, page-load and render timestamps to the page's GDTMOB.timepot as
 * one array. This happens only on the first call per handler instance, because the sent flag is
 * never reset.
 */
package com.qq.e.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;
import com.qq.e.sysinfo.AdTimestamps;

public final class TimePotHandler implements UrlHandler {
  private boolean sent = false;

  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    if (!sent) {
      StringBuilder curl = new StringBuilder();
      curl.append("GDTMOB.timepot([")
          .append(AdTimestamps.startTime + ",")
          .append(AdTimestamps.initTime + ",")
          .append(AdTimestamps.pageLoadTime + ",")
          .append(AdTimestamps.renderTime)
          .append("])");
      view.loadUrl("javascript:" + curl.toString());
      sent = true;
    }
  }
}
