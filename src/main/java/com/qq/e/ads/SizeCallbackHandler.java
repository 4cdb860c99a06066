/*
 * Replies to the page's size request with device values plus the measured ad width and height, and
 * the controller's state decides how. Before loading it answers at once. With the error flag set
 * and the view hidden, it replays the banner instead. Otherwise it waits until the page has
 * loaded.
 */
package com.qq.e.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;

public final class SizeCallbackHandler implements UrlHandler {
  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    String callback = url.getQueryParameter("callback");
    AdWebController aw = (AdWebController) owner;
    String params = "javascript:" + callback + "({" + aw.buildDeviceQuery() + ",'rw':" + AdWebController.width + ","
        + "'rh':" + AdWebController.height + "});";

    if (!aw.isLoaded()) {
      view.loadUrl(params);
    } else if ((aw.hasError()) && (!view.isShown())) {
      view.loadUrl("javascript:GBanner.playRepeat();");
    } else {
      aw.loadUrlWhenReady(params);
    }
  }
}
