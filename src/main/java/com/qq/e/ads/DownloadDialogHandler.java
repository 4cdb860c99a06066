/*
 * Handles a URL by showing a dialog titled from its "title" parameter, offering download, details
 * and cancel. The click is handed to DownloadDialogListener. The title, detail URL, download URL
 * and controller are kept in fields so that the listener can read them.
 */
package com.qq.e.ads;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;
import com.qq.e.sysinfo.HashUtil;
import com.qq.e.sysinfo.SystemInfo;

public final class DownloadDialogHandler implements UrlHandler {
	String title;
	String detailUrl;
	String downloadUrl;
	AdWebController presenter;

	@Override
	public final void handleUrl(Uri uri, AdBase base, WebView webView) {
		title = uri.getQueryParameter("title");
		String detailUrl = uri.getQueryParameter("detailurl");
		String downloadUrl = uri.getQueryParameter("downloadurl");

		// The dialog opens only when both the title and the detail URL are non-empty; otherwise
		// nothing happens. The download URL may be missing.
		if (HashUtil.isNotEmpty(title) && HashUtil.isNotEmpty(detailUrl)) {
			this.detailUrl = detailUrl;
			this.downloadUrl = downloadUrl;
			presenter = (AdWebController) base;

			String[] items;
			// Below Froyo the download item is left out, so the indexes shift and there 0 means
			// details.
			if (SystemInfo.SDK_VERSION < Build.VERSION_CODES.FROYO)
				items = new String[] { "详情", "取消" };
			else {
				items = new String[] { "下载", "详情", "取消" };
			}

			new AlertDialog.Builder(base.getContext()).setTitle(title)
					.setItems(items, new DownloadDialogListener(this)).show();
		} else {
			return;
		}
	}
}
