/*
 * Handles download requests from ad pages and tracks them in a static, synchronized map from
 * space-stripped package name to DownloadTask, shared by all instances. A request for an unknown
 * package, or for one whose task has already started, records a task. It then either starts
 * AdService with the package name or, below Gingerbread, opens the URL in an activity and pings
 * the start URL. Static helpers look tasks up by package or download id and mark them started.
 */
package com.qq.e.ads;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.PingThread;
import com.qq.e.comm.UrlHandler;
import com.qq.e.sysinfo.SystemInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class DownloadTaskRegistry implements UrlHandler {
  // 下载列表
  private static Map taskMap = Collections
      .synchronizedMap(new HashMap());
  // 当前处理下载相关事物的广告控制器
  private AdWebController browserController;

  protected static DownloadTask getTask(String pkgName) {
    return (DownloadTask) taskMap.get(pkgName);
  }

  /**
   * Assumes a task exists for the name; a missing one throws NullPointerException.
   */
  protected static void startTask(String pkgName) {
    DownloadTask task = (DownloadTask) taskMap.get(pkgName);
    task.setStarted(true);
    task.setFinished(false);
  }

  /**
   * Returns true when every task's started flag is set, and also when there are no tasks.
   */
  protected static boolean allTasksFinished() {
    for (Iterator iterator = taskMap.values().iterator(); iterator
        .hasNext(); ) {
      DownloadTask task = (DownloadTask) iterator.next();
      if (!task.isStarted()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    String sentryUrl = url.getQueryParameter("url");
    String pkgName = url.getQueryParameter("pkgname");
    if (pkgName == null) {
      return;
    }
    pkgName = pkgName.replace(" ", "");
    browserController = ((AdWebController) owner);
    boolean newTask = true;
    DownloadTask dt = (DownloadTask) taskMap
        .get(pkgName);
    // A known task that has not started is not recreated; it only restarts the service if its
    // finished flag is set. A started task falls through and is sent again, keeping its existing
    // record.
    if (dt != null) {
      if (!dt.isStarted()) {
        newTask = false;
      } else {
        newTask = true;
      }
    }
    if (!newTask) {
      if (((DownloadTask) taskMap.get(pkgName)).isFinished()) {
        startDownloadService(pkgName);
      }
      return;
    }
    if (!taskMap.containsKey(pkgName)) {
      taskMap.put(pkgName, new DownloadTask(this, url));
    }
    if (SystemInfo.SDK_VERSION >= Build.VERSION_CODES.GINGERBREAD) {
      startDownloadService(pkgName);
    } else {
      Intent intent = new Intent();
      intent.setAction("android.intent.action.VIEW");
      intent.setData(Uri.parse(sentryUrl));
      if (browserController.getAdView().getContext().getPackageManager()
          .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
        return;
      }
      owner.getContext().startActivity(intent);
      new PingThread(url.getQueryParameter("dlping")).start();
    }
  }

  protected static DownloadTask findTaskById(Long refId) {
    for (Iterator iterator = taskMap.values().iterator(); iterator
        .hasNext(); ) {
      DownloadTask task = (DownloadTask) iterator.next();
      if (refId.equals(task.getDownloadId())) {
        return task;
      }
    }
    return null;
  }

  /**
   * Relies on browserController, which handleUrl sets before any call here. Any exception from
   * starting the service is swallowed.
   */
  private void startDownloadService(String pkgName) {
    try {
      Intent intent = new Intent();
      intent.putExtra("pkgname", pkgName);
      intent.setClass(this.browserController.getContext(), AdService.class);

      this.browserController.getContext().startService(intent);
    } catch (Exception e) {
    }
  }
}
