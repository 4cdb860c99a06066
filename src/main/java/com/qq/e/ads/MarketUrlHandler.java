/*
 * Opens an app-store link. When the page names a market action, an intent with that action is used
 * if some activity can handle it. Otherwise, or when no action is given, a plain VIEW intent for
 * the same URL is started.
 */
package com.qq.e.ads;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;

public final class MarketUrlHandler implements UrlHandler {
  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    String marketUrl = url.getQueryParameter("url");
    String market = url.getQueryParameter("market");
    if ((market != null) && (!market.equals(""))) {
      Intent intent = new Intent(market, Uri.parse(marketUrl));
      if (owner.getContext().getPackageManager()
          .resolveActivity(intent,
              PackageManager.MATCH_DEFAULT_ONLY) != null) {
        owner.getContext().startActivity(intent);
        return;
      }
    }
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    intent.setData(Uri.parse(marketUrl));
    owner.getContext().startActivity(intent);
  }
}
