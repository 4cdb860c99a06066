/*
 * Service that downloads an ad's APK through the system DownloadManager. onStart looks up the
 * DownloadTask registered under the intent's package name. It then enqueues the download into a
 * per-package folder under the public Downloads directory, stores the download id on the task,
 * fires the task's download ping and gives the task a new notification id. One completion receiver
 * is registered on first use and removed in onDestroy. A download URL that is neither http nor
 * https is treated instead as something to install directly.
 */
package com.qq.e.ads;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.qq.e.comm.PingThread;
import com.qq.e.sysinfo.DebugLog;
import com.qq.e.sysinfo.HashUtil;

import java.io.File;

public class AdService extends Service {

	private DownloadCompletedReceiver receiver;

	public IBinder onBind(Intent i) {
		return null;
	}

	public void onDestroy() {
		super.onDestroy();

		// Shares the lock with the registration in onStart, so the receiver is never unregistered
		// while another thread is registering it.
		synchronized (this) {
			if (receiver != null) {
				getApplicationContext().unregisterReceiver(receiver);
				receiver = null;
			}
		}
	}

	public void onStart(Intent intent, int startId) {
		// Every exception is caught and ignored, so a bad or incomplete intent simply does
		// nothing.
		try {
			String packageName = intent.getStringExtra("pkgname");
			String downloadUrl = intent.getStringExtra("durl");
			if (downloadUrl != null && !downloadUrl.startsWith("http://")
					&& !downloadUrl.startsWith("https://")) {
				// Non-http values go straight to HashUtil to build an install intent, which is
				// started at once; no task lookup or download happens.
				Intent installIntent = HashUtil
						.buildApkInstallIntent(downloadUrl);
				getApplicationContext().startActivity(installIntent);
				return;
			}
			DownloadTask task = DownloadTaskRegistry.getTask(packageName);

			// Without a task registered for this package nothing is downloaded.
			if (task == null) {
				return;
			}

			if (downloadUrl == null) {
				// With no URL in the intent, the task's click URL is used instead.
				downloadUrl = task.getClickUrl();

			}

			// Both flags are cleared before the new download starts.
			task.setStarted(false);
			task.setFinished(false);
			DebugLog.logInfo("durl:", downloadUrl);

			// The file is named after the package, or "download.apk" when no package is given.
			String name = "download.apk";
			if (packageName != null) {
				name = packageName;
			}

			File file = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			String dirPath = file.getAbsolutePath() + "/gdtmdownload";

			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdir();
			}

			dir = new File(dirPath + "/" + packageName);
			if (!dir.exists()) {
				dir.mkdir();
			}

			DownloadManager downloadManager = (DownloadManager) getApplicationContext()
					.getSystemService(Context.DOWNLOAD_SERVICE);
			// Mobile and Wi-Fi are both allowed, roaming too, and the target path matches the
			// folders created above.
			Request request = new Request(Uri.parse(downloadUrl))
					.setAllowedNetworkTypes(Request.NETWORK_MOBILE
							| Request.NETWORK_WIFI).setAllowedOverRoaming(true)
					.setDestinationInExternalPublicDir(
							Environment.DIRECTORY_DOWNLOADS, "/gdtmdownload/"
									+ packageName + "/" + name).setTitle(name);
			long downloadId = downloadManager.enqueue(request);
			task.setDownloadId(Long.valueOf(downloadId));

			synchronized (this) {
				// One receiver serves every download this service starts.
				if (receiver == null) {
					receiver = new DownloadCompletedReceiver();
					getApplicationContext().registerReceiver(
							receiver,
							new IntentFilter(
									DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				}
			}

			NotificationManager manager = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			int oldNotificationId = task.getNotificationId();
			String ping = task.getDownloadPing();
			PingThread t = new PingThread(ping);
			t.start();
			// The task's earlier notification is cancelled and replaced by a fresh id from nextId.
			manager.cancel(oldNotificationId);
			task.setNotificationId(nextId());

		} catch (Exception ex) {
		}
	}

	/**
	 * A static counter shared by all instances; nextId pre-increments it, so the first id is 1.
	 */
	private static int sequence = 0;

	private synchronized int nextId() {
		return ++sequence;
	}
}
