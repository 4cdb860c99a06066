/*
 * Reacts to a callback URL from the ad page by reading its cbtype query value, then tells the
 * owning controller and its listener whether an ad arrived or none was available.
 */
package com.qq.e.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;
import com.qq.e.sysinfo.AdTimestamps;

public final class AdCallbackHandler implements UrlHandler {
  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    String cbType = url.getQueryParameter("cbtype");
    if ((cbType == null) || (cbType.length() == 0)) {
      return;
    }
    AdWebController aw = (AdWebController) owner;
    AdListener listener = aw.getAdListener();
    // The match ignores case. On receipt, auto-load is switched off and the ad is marked loaded,
    // then the load time is recorded before the listener runs.
    if (cbType.equalsIgnoreCase("onadreceive")) {
      aw.clearAutoLoad();
      aw.markLoaded();
      AdTimestamps.adLoadTime = System.currentTimeMillis();
      if (listener != null)
        listener.onAdReceive();
    } else if ((cbType.equalsIgnoreCase("onnoad")) &&
        (listener != null)) {
      listener.onNoAd();
    }
  }
}
