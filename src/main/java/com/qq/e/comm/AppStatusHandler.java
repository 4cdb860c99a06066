/*
 * Handles the /appstatus command. It takes a comma-separated list of package names, works out a
 * status code for each, and calls a page-supplied JS callback with the results.
 */
package com.qq.e.comm;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.appwall.GdtAppwall;

import java.util.HashMap;

public final class AppStatusHandler implements UrlHandler {

	@Override
	public void handleUrl(Uri uri, AdBase base, WebView view) {
		String pkgname = uri.getQueryParameter("app");
		if (pkgname != null && pkgname.length() != 0) {
			String callback = uri.getQueryParameter("callback");
			// The callback name is checked before use because it is pasted unquoted into the
			// javascript: URL below.
			if (!JsCacheBridge.isCallbackName(callback)) {
				return;
			}
			HashMap<String,Integer> appInfo = new HashMap<String,Integer>();
			for (String app : pkgname.split(",")) {
				int status = 0;
				PackageManager pm = base.getContext().getPackageManager();
				try {
					// getPackageInfo throws NameNotFoundException for a package that is not
					// installed, so reaching the next line means it is installed (status 5).
					pm.getPackageInfo(app, PackageManager.GET_ACTIVITIES);
					status = 5;
				} catch (PackageManager.NameNotFoundException e) {
				}
				// Packages that are not installed are looked up among download tasks by package
				// name. Task state 2 gives 1, state 4 gives 3, any other state gives 2. A package
				// with no task keeps 0.
				if (status == 0) {
					DownloadTask task =  DownloadTasks.findByPkgName(app);
					if (task != null) {
						if (task.getState() == 2) {
							status = 1;//已下载
						} else if (task.getState() == 4) {
							status = 3;//下载失败
						} else {
							status = 2;//正在下载或未下载
						}
					}
				}
				appInfo.put(app, status);
			}
			// For example, with "a.b,c.d", where a.b is installed and c.d is downloading, the page
			// gets cb([{'a.b':5},{'c.d':2}]). The order of entries follows HashMap iteration, not
			// the request.
			String command = "javascript:"+callback+"(["+formatStatusMap(appInfo)+"]);";
			view.loadUrl(command);
		}
	}

	/**
	 * Builds one {'pkg':code} object per entry, joins them with commas and cuts off the last
	 * comma.
	 */
	private static String formatStatusMap(HashMap<String,Integer> map) {
		String statusMap = "";
		for (String key : map.keySet()) {
			statusMap += "{'"+GdtAppwall.escapeJsString(key)+"':"+map.get(key)+"},";
		}
		return statusMap.substring(0, statusMap.length()-1);
	}
}
