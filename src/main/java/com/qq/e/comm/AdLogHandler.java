/*
 * Writes the msg query parameter of an /adlog command URL to the SDK log, and skips it when the
 * parameter is absent or empty.
 */
package com.qq.e.comm;

import android.net.Uri;
import android.webkit.WebView;

public final class AdLogHandler implements UrlHandler {

	@Override
	public void handleUrl(Uri uri, AdBase base, WebView view) {
		String msg = uri.getQueryParameter("msg");
		if (msg != null && msg.length() != 0) {
			SdkLog.log(msg);
		}
	}

}
