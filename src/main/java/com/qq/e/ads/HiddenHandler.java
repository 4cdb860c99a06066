/*
 * Finishes the detail AdActivity registered on the AdWebController singleton; when none is
 * registered it does nothing.
 */
package com.qq.e.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;

public final class HiddenHandler implements UrlHandler {
  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    // 详情页由 AdActivity 登记在当前控制器上
    AdActivity activity = AdWebController.getInstance().getAdActivity();
    if (activity != null) {
      activity.finish();
    }
  }
}
