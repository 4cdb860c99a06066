/*
 * Passes the page's "msg" parameter to DebugLog.logDebug and ignores a missing or empty one.
 */
package com.qq.e.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;
import com.qq.e.sysinfo.DebugLog;

public final class LogHandler implements UrlHandler {
  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    String msg = url.getQueryParameter("msg");
    if (msg != null && msg.length() != 0) {
      DebugLog.logDebug(msg);
    }
  }
}
