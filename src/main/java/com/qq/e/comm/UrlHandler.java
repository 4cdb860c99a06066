/*
 * One handler per page message: it receives the parsed message URI, the ad owner and the WebView
 * that sent it.
 */
package com.qq.e.comm;

import android.net.Uri;
import android.webkit.WebView;

public interface UrlHandler {

	void handleUrl(Uri uri, AdBase base, WebView view);
}
