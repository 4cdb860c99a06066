/*
 * Launches the installed app named by the pkgname query parameter and ignores a missing or empty
 * name. If the lookup or the launch throws, it calls GDTMOB.failOnStart() in the page's WebView
 * instead.
 */
package com.qq.e.comm;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public final class AppLaunchHandler
        implements UrlHandler {

    @Override
    public final void handleUrl(Uri data, AdBase ad, WebView webView) {
        String pkgname = data.getQueryParameter("pkgname");
        if ((pkgname == null) || ("".equals(pkgname))) {
            return;
        }

        Intent launchIntent = null;
        try {
            launchIntent =
                    ad.getContext().getPackageManager()
                            .getLaunchIntentForPackage(pkgname);
            ad.getContext().startActivity(launchIntent);
        } catch (Exception e) {
            String articleurl = "javascript:GDTMOB.failOnStart();";
            webView.loadUrl(articleurl);
        }
    }

}
