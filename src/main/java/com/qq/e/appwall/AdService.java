/*
 * Runs each APK download through the system DownloadManager. Intents carry "pkgname" and
 * optionally "durl". A durl that is not http or https is treated as a downloaded file and handed
 * straight to the installer. Otherwise the matching DownloadTask from DownloadClickHandler is
 * re-armed, its download is queued under Downloads/gdtmdownload/<pkg>/, and the new id is stored
 * on the task so DownloadCompletedReceiver can find it later. One completion receiver is
 * registered lazily and dropped in onDestroy, both under the service's own lock.
 */
package com.qq.e.appwall;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.qq.e.appwall.device.AppUtil;
import com.qq.e.comm.PingThread;

import java.io.File;

public class AdService extends Service {

    /**
     * Completion receiver shared by all downloads. It stays null until the first enqueue and is
     * registered on the application context, so it must be unregistered there too.
     */
    private DownloadCompletedReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the lazy registration in onStart. Clearing the field lets a later start
        // register a fresh receiver.
        synchronized (this) {
            if (receiver != null) {
                this.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            }

        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            String pkg = intent.getStringExtra("pkgname");
            String url = intent.getStringExtra("durl");
            // Notifications from AppwallUtils.buildNotification put the local file URI from
            // DownloadCompletedReceiver here, so tapping a success notification installs instead
            // of downloading again. Only an http or https address, or no address, falls through to
            // a download.
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                Intent installIntent = AppUtil.buildApkInstallIntent(url);
                this.getApplicationContext().startActivity(installIntent);
                return;
            }
            // Only packages already clicked in the wall have a task; an unknown package is
            // ignored.
            DownloadTask task = DownloadClickHandler.getTask(pkg);
            if (task == null) {
                return;
            }
            // DownloadClickHandler starts this service with pkgname only, so the task's own URL is
            // used.
            if (url == null) {
                url = task.getUrl();
            }

            // Marks the task active again, so allTasksIgnored stays false and a repeat click in
            // DownloadClickHandler won't start another download. Retryable becomes true again only
            // through a failure.
            task.setIgnored(false);
            task.setRetryable(false);

            String filename = AppwallUtils.getApkFileName(pkg);
            String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            dir = dir + "/gdtmdownload";
            File f = new File(dir);
            // mkdir creates one level only, so the parent folder is made before the per-package
            // folder.
            if (!f.exists()) {
                f.mkdir();
            }
            dir += "/" + pkg;
            f = new File(dir);
            if (!f.exists()) {
                f.mkdir();
            }
            DownloadManager dm = (DownloadManager) this.getApplicationContext().getSystemService(
                    Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url)).setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                    .setAllowedOverRoaming(true).setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS, "/gdtmdownload/" + pkg + "/" + filename)
                    .setTitle(pkg);
            long id = dm.enqueue(request);
            // setDownloadId also clears the task's complete flag, so the receiver handles this new
            // download even if an earlier one for the package finished.
            task.setDownloadId(Long.valueOf(id));

            synchronized (this) {
                if (receiver == null) {
                    receiver = new DownloadCompletedReceiver();
                    this.getApplicationContext().registerReceiver(receiver,
                            new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                }
            }

            NotificationManager notificationManager = (NotificationManager) this
                    .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            int nid = task.getNotificationId();
            String downloadPing = task.getDownloadPing();
            PingThread p = new PingThread(downloadPing);
            p.start();
            // The notification from the previous attempt is cleared and a fresh id is kept, so the
            // next success or failure notification for this task gets a new slot.
            notificationManager.cancel(nid);
            nid = AppwallUtils.nextNotificationId();
            task.setNotificationId(nid);
        } catch (Exception e) {
        }
    }
}
