/*
 * Finishes the app wall activity when the page sends the close message; the activity comes from
 * the constructor or from setActivity.
 */
package com.qq.e.appwall;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;

public final class AppwallCloseHandler implements UrlHandler {
	private AppwallActivity activity;

	protected final void setActivity(AppwallActivity activity) {
		this.activity = activity;
	}

	protected AppwallCloseHandler(AppwallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleUrl(Uri url, AdBase adBase, WebView webview) {
		// With no activity set this does nothing, and any error thrown by finish is swallowed.
		try {
			if (this.activity == null) {
				return;
			}
			this.activity.finish();

			return;
		} catch (Throwable localThrowable) {
		}

		return;
	}
}
