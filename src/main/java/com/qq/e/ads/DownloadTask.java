/*
 * A record for one app download, filled from the query values of the page's download URL: the
 * target URL, the package name, and the ping URLs for start, completion and error.
 * DownloadTaskRegistry keys tasks by package name and flips their started and finished flags. The
 * download id and notification id stay unset until other code calls their setters.
 */
package com.qq.e.ads;

import android.net.Uri;

public final class DownloadTask {
  // 应用的Market Url
  private String clickUrl;
  // 应用包名
  private String pkgName;
  // 下载前监测url
  private String downloadPing;
  // 下载后监测url
  private String downloadedPing;
  // 下载失败监测url
  private String downloadErrorPing;
  // 标示任务是否被执行
  private boolean started;
  // 标示下载是否完成
  private boolean finished;
  // 系统下载任务的id
  private Long downloadId;
  // 下载通知的id
  private int notificationId;
  final DownloadTaskRegistry owner;

  public final String getClickUrl() {
    return clickUrl;
  }

  public final String getPkgName() {
    return pkgName;
  }

  public final String getDownloadPing() {
    return downloadPing;
  }

  public final String getDownloadedPing() {
    return downloadedPing;
  }

  public final String getDownloadErrorPing() {
    return downloadErrorPing;
  }

  public final boolean isStarted() {
    return started;
  }

  public final void setStarted(boolean started) {
    this.started = started;
  }

  public final boolean isFinished() {
    return finished;
  }

  public final void setFinished(boolean finished) {
    this.finished = finished;
  }

  public final Long getDownloadId() {
    return downloadId;
  }

  public final void setDownloadId(Long downloadId) {
    this.downloadId = downloadId;
  }

  public final int getNotificationId() {
    return notificationId;
  }

  public final void setNotificationId(int notificationId) {
    this.notificationId = notificationId;
  }

  DownloadTask(DownloadTaskRegistry owner, Uri url) {
    this.owner = owner;
    this.clickUrl = url.getQueryParameter("url");
    // Spaces are stripped so the name matches the registry key. A missing pkgname would throw
    // NullPointerException here, which the registry avoids by checking for null before building a
    // task.
    this.pkgName = url.getQueryParameter("pkgname").replace(" ", "");
    this.downloadPing = url.getQueryParameter("dlping");
    this.downloadedPing = url.getQueryParameter("dledping");
    this.downloadErrorPing = url.getQueryParameter("dlerrping");
  }
}
