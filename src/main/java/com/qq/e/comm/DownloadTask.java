/*
 * Holds the state of one APK download: its source URL, title, package name, the three ping URLs,
 * byte counts, its notification builder and id, and a state code. DownloadTasks creates and stores
 * these tasks, DownloadService updates them, and the status handlers read them. The file name
 * comes from the URL's last path segment, and the local path is built lazily from
 * ApkDownloadTask.downloadDir.
 */
package com.qq.e.comm;

import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.qq.e.appwall.AppwallUtils;

import java.net.MalformedURLException;
import java.net.URL;

public final class DownloadTask {

	private String dlPing, dledPing, dlerrPing;
	private int notifyId;
	private long downloaded;
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Byte count at the last notification redraw; DownloadService compares it with downloaded to
	 * throttle updates.
	 */
	private long lastReported;
	private String localPath;
	private String pkgName;
	private String url;
	private String fileName;
	private long totalSize;
	private String title;
	/**
	 * 0 until set. Status handlers map 2 to downloaded, 4 to failed, and anything else to in
	 * progress.
	 */
	private int state;// 2已下载，3下载中，4删除旧文件后重新下载

	protected String getDlPing() {
		return dlPing;
	}

	protected void setDlPing(String dlPing) {
		this.dlPing = dlPing;
	}

	protected String getDledPing() {
		return dledPing;
	}

	protected void setDledPing(String dledPing) {
		this.dledPing = dledPing;
	}

	protected String getDlerrPing() {
		return dlerrPing;
	}

	protected void setDlerrPing(String dlerrPing) {
		this.dlerrPing = dlerrPing;
	}

	protected String getPkgName() {
		return pkgName;
	}

	protected void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	/**
	 * The path is built once and cached. For example, a download directory of "/d" and a file name
	 * of "app.apk" give "/d/app.apk". A later change to downloadDir does not affect a task that
	 * has already built its path.
	 */
	public final String getLocalPath() {
		if (localPath == null) {
			localPath = ApkDownloadTask.downloadDir + "/" + fileName;
		}
		// Logs the path on every call, including from status checks.
		Log.i("downloadservice", localPath == null ? "" : localPath);
		return localPath;
	}

	public NotificationCompat.Builder getNotificationBuilder() {
		return notificationBuilder;
	}

	public void setNotificationBuilder(
			NotificationCompat.Builder notificationBuilder) {
		this.notificationBuilder = notificationBuilder;
	}

	public final int getNotifyId() {
		return notifyId;
	}

	public final long getDownloaded() {
		return downloaded;
	}

	public final void setDownloaded(long downloaded) {
		this.downloaded = downloaded;
	}

	public final long getLastReported() {
		return lastReported;
	}

	public final void setLastReported(long lastReported) {
		this.lastReported = lastReported;
	}

	protected DownloadTask(String url, String title) {
		this.url = url;
		this.title = title;
		// The same id serves as the notification id and as the PendingIntent request code in
		// DownloadService.
		notifyId = AppwallUtils.nextNotificationId();
		if (url != null) {
			if (url.indexOf("/") != -1) {
				try {
					URL u = new URL(url);
					this.setFileNameFromUrl(u);
				} catch (final MalformedURLException e) {

				}
			} else {
				this.fileName = url;
			}
		}
	}

	public final String getUrl() {
		return url;
	}

	public final String getFileName() {
		return fileName;
	}

	public final void setFileNameFromUrl(URL url) {
		if (url != null) {
			final String path = url.getPath();
			final Uri uri = Uri.parse(path);
			// The query and fragment are already removed by URL.getPath, so only the final segment
			// is kept.
			this.fileName = uri.getLastPathSegment().substring(0);
		}
	}

	public final long getTotalSize() {
		// Returns 1 instead of 0 so that progress division in DownloadService never divides by
		// zero before the size is known.
		return totalSize != 0 ? totalSize : 1;
	}

	public final void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public final String getTitle() {
		return title;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}
}
