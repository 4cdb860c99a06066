/*
 * Handles the /download command. If the package is already installed, it launches that app.
 * Otherwise it hands the URL, title, package name and ping URLs to DownloadService as intent
 * extras, and first registers a listener that reports progress back to this WebView.
 */
package com.qq.e.comm;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.appwall.GdtAppwall;

public final class DownloadHandler implements UrlHandler {

	@Override
	public void handleUrl(Uri uri, AdBase base, WebView view) {
		String url = uri.getQueryParameter("url");
		if (url == null || url.length() == 0) {
			return;
		}
		String pkgname = uri.getQueryParameter("pkgname");
		String unstartapp = uri.getQueryParameter("unstartapp");
		// Unless unstartapp is given with a value other than "false", the handler first tries to
		// launch the installed app.
		if(unstartapp == null || "false".equals(unstartapp)) {
			try {
				PackageManager packageManager = base.getContext().getPackageManager();
				Intent intent = packageManager.getLaunchIntentForPackage(pkgname);
				// Status 1 is sent to the page as soon as a launch is attempted, before it is
				// known whether a launch intent exists.
				String command = "javascript:GDTMOB.appInfoStatus([{'"+GdtAppwall.escapeJsString(pkgname)+"':1}]);";
				view.loadUrl(command);
				// A null intent means the package is not launchable (for example, not installed),
				// so control falls through to downloading. Any exception also falls through.
				if(intent != null) {
					base.getContext().startActivity(intent);
					return;
				}
			} catch (Exception e) {
				
			}
		}
		
		String title = uri.getQueryParameter("title");

		String dlping = uri.getQueryParameter("dlping");
		String dledping = uri.getQueryParameter("dledping");
		String dlerrping = uri.getQueryParameter("dlerrping");

		Intent intent = new Intent();
		intent.setClass(base.getContext(), DownloadService.class);
		if (view != null) {
			// The listener is a static on DownloadService, so every task reports to the WebView of
			// the most recent /download call.
			DownloadService.listener = new DownloadStatusListener(this, view);
		}
		intent.putExtra("dlping", dlping);
		intent.putExtra("dledping", dledping);
		intent.putExtra("dlerrping", dlerrping);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("pkgname", pkgname);
		// These extras are read only when DownloadService creates a new task; a URL that already
		// has a task keeps its first values.
		base.getContext().startService(intent);
	}
}
