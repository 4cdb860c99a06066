/*
 * Handles the system's download-complete broadcast for banner downloads. It looks the task up in
 * DownloadTaskRegistry, then reads the row's status and local file from DownloadManager. On
 * success it starts the task, opens the file and pings the downloaded URL. On failure it marks the
 * task finished and pings the error URL. Either way it posts a notification whose tap goes to
 * AdService.
 */
package com.qq.e.ads;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.qq.e.appwall.AppwallUtils;
import com.qq.e.comm.PingThread;

// 横幅广告经系统 DownloadManager 下载完成后的处理，与应用墙的同名类对应
public class DownloadCompletedReceiver extends BroadcastReceiver {

  private static void showNotification(Context context, String title, String url,
      DownloadTask task) {
    Notification notification = AppwallUtils.buildNotification(title, context,
        task.getPkgName(), url);
    // 点击通知交给横幅广告自己的 AdService：安装已下载的文件，或重新下载
    Intent intent = new Intent(context, AdService.class);
    intent.putExtra("durl", url);
    intent.putExtra("pkgname", task.getPkgName());
    // The task's notification id is both the request code and the notify id. A later notification
    // for the same task therefore replaces the earlier one, and FLAG_UPDATE_CURRENT puts the new
    // extras in place.
    notification.contentIntent = PendingIntent.getService(context, task.getNotificationId(), intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationManager notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.notify(task.getNotificationId(), notification);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
      DownloadTask task = DownloadTaskRegistry.findTaskById(id);
      // 已处理过的下载不再处理
      if (task == null || task.isStarted() || task.isFinished()) {
        return;
      }
      DownloadManager dm = (DownloadManager) context
          .getSystemService(Context.DOWNLOAD_SERVICE);
      Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
      // With no row for the id there is nothing to do; the cursor is closed on both paths.
      if (!c.moveToFirst()) {
        c.close();
        return;
      }
      int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
      String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
      c.close();
      if (status == DownloadManager.STATUS_SUCCESSFUL) {
        DownloadTaskRegistry.startTask(task.getPkgName());
        AppwallUtils.openUri(filePath, context);
        new PingThread(task.getDownloadedPing()).start();
        showNotification(context, "点击安装", filePath, task);
        // AdService is stopped only once the registry reports every task finished.
        if (DownloadTaskRegistry.allTasksFinished()) {
          context.stopService(new Intent(context, AdService.class));
        }
      } else {
        // 下载失败：下次点击重新下载
        task.setFinished(true);
        new PingThread(task.getDownloadErrorPing()).start();
        showNotification(context, "下载失败", task.getClickUrl(), task);
      }
    } catch (Exception e) {
      // Any failure is printed and swallowed, so onReceive never throws.
      e.printStackTrace();
    }
  }
}
