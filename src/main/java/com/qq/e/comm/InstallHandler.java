/*
 * Handles an install command for a package. It finds the download task by package name and opens
 * the system installer on the task's local file. It reports status 4 to a page callback, or to the
 * default appInfoStatus when none is given. The request values are kept in fields so the report
 * can reach the same WebView.
 */
package com.qq.e.comm;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.appwall.GdtAppwall;
import com.qq.e.appwall.device.AppUtil;

import java.io.File;

public final class InstallHandler implements UrlHandler {
	private WebView webView;
	private String callback;
	private String pkgName;
	private boolean active = true;

	@Override
	public void handleUrl(Uri uri, AdBase base, WebView view) {
		try {
			String pkgName = uri.getQueryParameter("pkgname");
			String version = uri.getQueryParameter("version");
			String callback = uri.getQueryParameter("callback");
			// Assigned before the empty check, so one handler instance always reports for the most
			// recent request.
			this.pkgName = pkgName;
			this.webView = view;
			this.callback = callback;
			if (pkgName == null || "".equals(pkgName))
				return;
			DownloadTask task = DownloadTasks.findByPkgName(pkgName);
			if (task == null) {
				notifyNotInstalled();
				return;
			}
			// Status 4 is also sent when the task exists, before the file check and the install
			// attempt.
			notifyNotInstalled();
			String filePath = task.getLocalPath();

			// The task can exist while its file is gone, for example after a failed download
			// deleted it, so the path is checked before building the install intent.
			if (!(new File(filePath).exists())) {
				notifyNotInstalled();
				return;
			}
			
			Intent i = AppUtil.buildApkInstallIntent(filePath);
			base.getContext().startActivity(i);
			
		} catch (Throwable t) {
			notifyNotInstalled();
		}

	}

	private void notifyNotInstalled() {
		// An empty or missing callback falls back to the default status function; a custom one
		// must pass the name check because it is placed into script unquoted.
		String callback = (this.callback == null || this.callback.length() == 0) ? "GDTMOB.appInfoStatus"
				: this.callback;
		if (!JsCacheBridge.isCallbackName(callback))
			return;
		String command = "javascript:" + callback + "([{'" + GdtAppwall.escapeJsString(pkgName) + "':"
				+ (4) + "}]);";
		webView.loadUrl(command);
	}
}
