/*
 * Callbacks for a DownloadTask as it starts, completes, fails or is found already downloaded.
 */
package com.qq.e.comm;

interface DownloadCallback {

	void onDownloadStart(DownloadTask task);

	void onDownloadComplete(DownloadTask task);

	void onDownloadFailed(DownloadTask task);

	void onAlreadyDownloaded(DownloadTask task);
}
