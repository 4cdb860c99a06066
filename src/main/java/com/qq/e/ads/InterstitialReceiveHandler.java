/*
 * Marks the interstitial as received and stores the page's apurl value on the ad. It then notifies
 * the static listener if one is set.
 */
package com.qq.e.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;

final class InterstitialReceiveHandler implements UrlHandler {
  final InterstitialAd interstitialAd;

  InterstitialReceiveHandler(InterstitialAd a) {
    this.interstitialAd = a;
  }

  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    InterstitialAd.markReceived();
    this.interstitialAd.apUrl = url.getQueryParameter("apurl");
    if (InterstitialAd.listener != null)
      InterstitialAd.listener.onAdReceive();
  }
}
