/*
 * Answers a page request about a comma-separated list of packages. For each name it queries the
 * package manager and builds a JavaScript array literal with one object per package. It hands that
 * array to the page by loading a javascript: URL that calls the requested callback. The infotype
 * parameter chooses which fields appear. The packageManager field is set on each call before the
 * loop and is then read by findPackageInfo.
 */
package com.qq.e.appwall;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;

public final class AppInfoHandler implements UrlHandler {

	private PackageManager packageManager;

	@Override
	public final void handleUrl(Uri url, AdBase adBase, WebView webview) {
		String appsstr = url.getQueryParameter("apps");
		String infotype = url.getQueryParameter("infotype");
		// A missing or empty apps list returns without touching the page. Otherwise the view is
		// marked loaded, which relies on it being an AppwallWebView.
		if (appsstr == null || appsstr.length() == 0) {
			return;
		}
		((AppwallWebView) webview).loaded = true;
		String[] apps = appsstr.split(",");
		String callback = url.getQueryParameter("callback");
		if (apps.length == 0) {
			return;
		}

		boolean infoInstall = true;
		boolean infoDownload = false;
		boolean infoVersion = false;

		// Without infotype only installed is reported. With it, each digit that is present turns
		// its field on, so "13" gives installed and ver but not download.
		if (infotype != null) {
			infoInstall = infotype.indexOf("1") != -1;
			infoDownload = infotype.indexOf("2") != -1;
			infoVersion = infotype.indexOf("3") != -1;
		}

		StringBuffer jsonString = new StringBuffer("([");
		this.packageManager = adBase.getContext().getPackageManager();
		for (String pkgname : apps) {
			jsonString.append("{'pkgname':'" + pkgname + "'");

			PackageInfo pkgInfo = this.findPackageInfo(pkgname);
			if (infoInstall) {
				if (pkgInfo != null) {
					jsonString.append(",'installed':true");
				} else {
					jsonString.append(",'installed':false");
				}
			}
			if (infoDownload) {
				if (AppwallUtils.isApkDownloaded(pkgname, this.packageManager)) {
					jsonString.append(",'download':true");
				} else {
					jsonString.append(",'download':false");
				}
				jsonString.append(",'downloadfilever':"
						+ AppwallUtils.getInstalledVersion(pkgname,
								this.packageManager));
			}
			// ver is left out entirely for packages that are not installed.
			if (infoVersion && pkgInfo != null) {
				jsonString.append(",'ver':'" + pkgInfo.versionCode + "'");
			}
			jsonString.append("},");
		}

		// drop the trailing comma before closing the array
		jsonString = new StringBuffer(jsonString.substring(0,
				jsonString.length() - 1));
		// The loop always runs at least once here, so one comma was trimmed. For apps "a,b" and no
		// infotype this gives
		// ([{'pkgname':'a','installed':true},{'pkgname':'b','installed':false}]).
		jsonString.append("])");

		// The callback name is followed directly by the parenthesized array, so the page runs a
		// call such as cb([...]).
		webview.loadUrl("javascript:" + callback + jsonString);
	}

	/**
	 * Any lookup failure, including a package that isn't installed, returns null, which the caller
	 * reports as not installed.
	 */
	private PackageInfo findPackageInfo(String pkgname) {
		try {
			return this.packageManager.getPackageInfo(
					pkgname, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			return null;
		}
	}
}
