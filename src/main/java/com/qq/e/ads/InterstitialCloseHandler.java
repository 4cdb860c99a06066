/*
 * Closes an interstitial when its page asks. It clears the shared showing state, restores the
 * orientation saved on InterstitialAd, dismisses the dialog and then fires onClosed.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;

final class InterstitialCloseHandler implements UrlHandler {
  final InterstitialAd interstitialAd;
  private final Activity activity;

  InterstitialCloseHandler(InterstitialAd ad, Activity activity) {
    this.interstitialAd = ad;
    this.activity = activity;
  }

  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    InterstitialAd.resetShowing();
    this.activity.setRequestedOrientation(
        this.interstitialAd.originalOrientation);
    this.interstitialAd.dialog.dismiss();
    this.interstitialAd.onClosed();
  }
}
