/*
 * Loads the src query parameter in a new WebView built on the ad's context and ignores a missing
 * or empty src. The new view is not attached to any layout here.
 */
package com.qq.e.comm;

import android.net.Uri;
import android.webkit.WebView;

public final class WebViewOpenHandler
        implements UrlHandler {

    @Override
    public final void handleUrl(Uri data, AdBase ad, WebView webView) {
        String url = data.getQueryParameter("src");
        if ((url == null) || (url.length() == 0)) {
            return;
        }
        WebView wv = new WebView(ad.getContext());
        wv.setSaveEnabled(false);
        wv.loadUrl(url);
    }

}
