/*
 * Reacts to DownloadManager's completion broadcast for the app wall's downloads. It maps the
 * broadcast's download id to its DownloadTask and marks it complete so a repeated broadcast is
 * ignored. It then reads the status from DownloadManager. On success it reports the package to the
 * page, marks the task ignored, opens the installer, sends the downloaded ping and posts a
 * notification whose tap installs from the local file. On failure it makes the task retryable and
 * posts a notification that downloads again. AdService is stopped once every task is ignored.
 */
package com.qq.e.appwall;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.qq.e.appwall.device.AppUtil;
import com.qq.e.appwall.device.SdkLog;
import com.qq.e.comm.PingThread;

public class DownloadCompletedReceiver extends BroadcastReceiver {

    /**
     * Posts under the task's current notification id, which AdService assigned when it queued this
     * download. A later notification for the same task therefore replaces this one.
     */
    private static void showNotification(Context context, String title, String url,
            DownloadTask task) {
        Notification notification = AppwallUtils.buildNotification(title, context,
                task.getPackageName(), url);
        SdkLog.logInfo("in notify:", url);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(task.getNotificationId(), notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            synchronized (this) {
                // A missing extra gives 0, which findTaskById matches only if some task was given
                // that id.
                Long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                SdkLog.logInfo("download_complete id", String.valueOf(id));
                SdkLog.logInfo("packagename:", intent.getPackage());
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(new long[] {
                    id
                });
                DownloadManager dm = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = dm.query(query);
                DownloadTask task = DownloadClickHandler.findTaskById(id);
                // Downloads with no task are skipped. The complete flag stops one download from
                // being handled twice, and AdService clears it when it queues the task again.
                if (task == null || task.isComplete()) {
                    return;
                }
                else {
                    task.markComplete();
                }

                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                    if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                        String filePath = c.getString(c
                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        Intent installIntent = AppUtil.buildApkInstallIntent(filePath);
                        boolean packageNameNull = false;

                        // The package name read from the archive is tried first, because the file
                        // may name a different package than the task that downloaded it.
                        String pkgName = AppUtil.getApkPackageName(context, filePath);
                        if (pkgName == null) {
                            packageNameNull = true;
                        }
                        DownloadTask t = DownloadClickHandler.getTask(pkgName);
                        if (t == null) {
                            // Without a name from the archive, the package folder from the
                            // download path is used, e.g. .../gdtmdownload/com.a/com.a.apk gives
                            // com.a.
                            if (pkgName == null || pkgName.equals("")) {
                                pkgName = AppwallUtils.getPathSegment(filePath);
                            }
                            t = DownloadClickHandler.getTask(pkgName);
                        }
                        if (t == null && !packageNameNull) {
                            // the archive names another package: this download's own task
                            pkgName = task.getPackageName();
                            t = task;
                        }
                        // From here on, pkgName is the key whose task is marked ignored, so that
                        // task no longer counts as pending.
                        GdtAppwall.notifyAppStatus1(pkgName);
                        DownloadClickHandler.ignoreTask(pkgName);

                        // The download is treated as failed only when neither the archive nor the
                        // path yields a known task. The task found by id is used for that.
                        if (packageNameNull && t == null) {
                            handleFailure(task, context);
                            return;
                        }

                        SdkLog.logInfo("downloadsuccess:", uri);

                        AppwallUtils.registerPackageAddedReceiver(context);
                        // openUri builds the install intent again itself. This earlier intent only
                        // decides whether to try.
                        if (installIntent != null) {
                            AppwallUtils.openUri(filePath, context);
                        }
                        String downloadedPing = t.getDownloadedPing();
                        if (downloadedPing != null && !"".equals(downloadedPing)) {
                            PingThread p = new PingThread(downloadedPing);
                            p.start();
                        }
                        String title = "点击安装";
                        DownloadCompletedReceiver.showNotification(context, title, filePath, t);
                        // Once no task is active the service is stopped, and its onDestroy
                        // unregisters the completion receiver.
                        if (DownloadClickHandler.allTasksIgnored()) {
                            SdkLog.logDebug("stop service");
                            Intent stopServiceIntent = new Intent(context, AdService.class);
                            context.stopService(stopServiceIntent);
                        }
                    }
                    else {
                        // Any status other than success counts as a failure.
                        handleFailure(DownloadClickHandler.findTaskById(id), context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the task retryable, so the next click on it in DownloadClickHandler restarts the
     * download. Its notification carries the remote URL, so a tap does the same through AdService.
     */
    private static void handleFailure(DownloadTask task, Context context) {
        GdtAppwall.notifyAppStatus3(task.getPackageName());
        {
            // fail
            String pingUrl = task.getErrorPing();
            task.setRetryable(true);
            SdkLog.logInfo("error", "fail to download:" + pingUrl);
            PingThread p = new PingThread(pingUrl);
            p.start();
            String title = "下载失败";
            DownloadCompletedReceiver.showNotification(context, title, task.getUrl(), task);
        }
    }
}
