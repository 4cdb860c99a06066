/*
 * Hands any download started in the in-app browser to the system as a VIEW intent for the download
 * URL. The user agent, content disposition, MIME type and length are ignored.
 */
package com.qq.e.ads;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

final class BrowserDownloadListener implements DownloadListener {
  final GdtBrowserActivity activity;

  BrowserDownloadListener(GdtBrowserActivity activity) {
    this.activity = activity;
  }

  public final void onDownloadStart(String url, String userAgent,
                                    String contentDisposition,
                                    String mimetype, long contentLength) {
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.setData(Uri.parse(url));
    this.activity.startActivity(intent);
  }
}
