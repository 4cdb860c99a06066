/*
 * Per-package download state kept in DownloadClickHandler's static map. The URL, package name and
 * three ping URLs come from the clicked link's query parameters. downloadId, notificationId and
 * the ignored, retryable and complete flags are updated by AdService, DownloadCompletedReceiver
 * and DownloadClickHandler as a download starts, finishes or fails.
 */
package com.qq.e.appwall;

import android.net.Uri;

public final class DownloadTask {
    final DownloadClickHandler owner;

    /**
     * Null until AdService queues the first download; replaced on each retry.
     */
    private Long downloadId;

    private String url;

    private String packageName;

    private String downloadPing;

    private String downloadedPing;

    private String errorPing;

    /**
     * Set once the download has succeeded and cleared by AdService when a download starts.
     * allTasksIgnored reads it.
     */
    private boolean ignored;

    private int notificationId;

    private boolean retryable;

    /**
     * Stops DownloadCompletedReceiver from handling one download id twice.
     */
    private boolean complete;

    public final boolean isComplete() {
        return complete;
    }

    public final void markComplete() {
        this.complete = true;
    }

    public final String getUrl() {
        return url;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getDownloadPing() {
        return downloadPing;
    }

    public final String getDownloadedPing() {
        return downloadedPing;
    }

    public final String getErrorPing() {
        return errorPing;
    }

    public final boolean isIgnored() {
        return ignored;
    }

    public final void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public final boolean isRetryable() {
        return retryable;
    }

    public final void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    public final Long getDownloadId() {
        return downloadId;
    }

    public final void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
        // a new download has not completed yet
        this.complete = false;
    }

    public final int getNotificationId() {
        return notificationId;
    }

    public final void setNotificationId(int nid) {
        this.notificationId = nid;
    }

    DownloadTask(DownloadClickHandler owner, Uri uri) {
        this.owner = owner;
        this.url = uri.getQueryParameter("url");
        // Requires pkgname. DownloadClickHandler creates tasks only after checking that it is
        // non-empty.
        this.packageName = uri.getQueryParameter("pkgname").replace(" ", "");
        this.downloadPing = uri.getQueryParameter("dlping");
        this.downloadedPing = uri.getQueryParameter("dledping");
        this.errorPing = uri.getQueryParameter("dlerrping");
    }

}
