/*
 * Hides the banner on the page's request; the owner must be an AdWebController, or the cast
 * throws.
 */
package com.qq.e.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;

public final class HideHandler implements UrlHandler {
  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    ((AdWebController) owner).getAdView().hideAd();
  }
}
