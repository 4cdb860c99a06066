/*
 * Forwards a download task's life cycle events to the ad page and fires the matching ping URLs. It
 * sends appInfoStatus codes 2 for started, 1 for completed, 3 for failed and 4 for already
 * downloaded, each keyed by the escaped package name. DownloadHandler creates it and stores it as
 * DownloadService's static listener, and the service calls it.
 */
package com.qq.e.comm;

import android.webkit.WebView;

import com.qq.e.appwall.GdtAppwall;

final class DownloadStatusListener implements DownloadCallback {
	final DownloadHandler owner;
	private final WebView view;

	DownloadStatusListener(final DownloadHandler d, final WebView v) {
		this.owner = d;
		this.view = v;
	}

	@Override
	public void onDownloadComplete(DownloadTask task) {
		// Each ping runs on its own thread. A null or bad URL fails inside the thread's own catch
		// and does not affect the status update.
		new PingThread(task.getDledPing()).start();
		try {
			String command = "javascript:GDTMOB.appInfoStatus([{'"
					+ GdtAppwall.escapeJsString(task.getPkgName()) + "':1}]);";
			view.loadUrl(command);
		} catch (Throwable t) {
		}
	}

	@Override
	public void onDownloadStart(DownloadTask task) {
		new PingThread(task.getDlPing()).start();
		try {
			String command = "javascript:GDTMOB.appInfoStatus([{'"
					+ GdtAppwall.escapeJsString(task.getPkgName()) + "':2}]);";
			view.loadUrl(command);
		} catch (Throwable t) {
		}
	}

	@Override
	public void onAlreadyDownloaded(DownloadTask task) {
		// Unlike the other callbacks, this one has no try, so an error here reaches the caller.
		String command = "javascript:GDTMOB.appInfoStatus([{'"
				+ GdtAppwall.escapeJsString(task.getPkgName()) + "':4}]);";
		view.loadUrl(command);
	}

	@Override
	public void onDownloadFailed(DownloadTask task) {
		String dlerrping = task.getDlerrPing();
		// Only this callback skips a null or empty ping URL before starting a thread.
		if (dlerrping != null && dlerrping.length() != 0) {
			new PingThread(task.getDlerrPing()).start();
		}
		try {
			String command = "javascript:GDTMOB.appInfoStatus([{'"
					+ GdtAppwall.escapeJsString(task.getPkgName()) + "':3}]);";
			view.loadUrl(command);
		} catch (Throwable t) {
		}
	}
}
