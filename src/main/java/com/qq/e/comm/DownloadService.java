/*
 * A background service that runs APK downloads keyed by URL. onStartCommand finds or creates the
 * DownloadTask for the URL in the intent. If a valid APK already exists at the task's local path,
 * it opens the installer; if the task is already downloading, it does nothing; otherwise it starts
 * an ApkDownloadTask. The notification methods and onDownloadResult are called during and after a
 * download. They update one notification per task, identified by the task's notifyId, and report
 * to the static listener set by DownloadHandler.
 */
package com.qq.e.comm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.qq.e.appwall.device.AppUtil;
import com.qq.e.tracking.Tracker;

import java.io.File;

public class DownloadService extends Service {

	/**
	 * Shared by all tasks and replaced on each /download call; it may be null when the service is
	 * started by a notification tap.
	 */
	protected static DownloadCallback listener;
	/**
	 * Minimum progress gain, in whole percent, before the notification is redrawn.
	 */
	private static int progressStep = 5;

	protected ApkChecker apkChecker;
	private NotificationManager notificationManager;
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override	
	public void onCreate() {
		super.onCreate();
		apkChecker = new ApkChecker(getApplicationContext());
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			String url = intent.getStringExtra("url");
			DownloadTask task = null;
			// The title, package name and ping URLs are read only for a new task; repeat starts,
			// such as a notification tap that sends only "url", reuse the stored task.
			if ((task = DownloadTasks.find(url)) == null) {
				String title = intent.getStringExtra("title");
				String pkgname = intent.getStringExtra("pkgname");
				task = DownloadTasks.getOrCreate(url, title);
				task.setPkgName(pkgname);
				String dlping = intent.getStringExtra("dlping");
				String dledping = intent.getStringExtra("dledping");
				String dlerrping = intent.getStringExtra("dlerrping");
				task.setDlPing(dlping);
				task.setDledPing(dledping);
				task.setDlerrPing(dlerrping);
			}
			// A parseable APK at the local path means the download already finished, so the
			// installer opens at once and the task is marked state 2.
			if (apkChecker.isValidApk(task.getLocalPath())) {
				// 如果已经下载过，直接开始安装
				Intent i = AppUtil.buildApkInstallIntent(task.getLocalPath());
				task.setState(2);
				if (listener != null) {
					listener.onAlreadyDownloaded(task);
				}
				this.getApplicationContext().startActivity(i);
			} else {
				// State 3 means a download is already running; starting again would duplicate it.
				if (task.getState() == 3) {// 已经在下载中
				} else {
					// State 4 means the task must restart from scratch, so any leftover file at
					// the local path is removed first.
					if (task.getState() == 4) {
						try {
							String path = task.getLocalPath();
							if (path != null && !path.equals("")) {
								File f = new File(path);
								if (f.exists()) {
									f.delete();
								}
							}
						} catch (Exception e) {
							
						}
					}
					task.setState(3);// 正在下载
					try {
						if (listener != null) {
							listener.onDownloadStart(task);
						}
						new ApkDownloadTask(this).execute(task);
					} catch (Throwable t) {

					}
				} 
			}
		} catch (Throwable t) {

		}
		// START_STICKY lets the system restart the service with a null intent. That throws inside
		// the try above and is swallowed.
		return START_STICKY;
	}

	protected final void showStartNotification(final DownloadTask task) {

		Notification n = null;
		NotificationCompat.Builder builder = new NotificationCompat.Builder( getBaseContext() );
		task.setNotificationBuilder(builder);
		// Tapping the notification restarts this service with only the URL, which leads back to
		// the same task through DownloadTasks.find.
		Intent i = new Intent(this, this.getClass());
		i.putExtra("url", task.getUrl());
		i.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using notifyId as the request code gives each task its own PendingIntent, so
		// FLAG_UPDATE_CURRENT does not overwrite other tasks' intents.
		PendingIntent pi = PendingIntent.getService(
				getBaseContext(), task.getNotifyId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		builder.setContentIntent(pi)
			.setContentTitle(task.getTitle())
			.setSmallIcon(android.R.drawable.stat_sys_download)
			.setAutoCancel(false)
			.setContentText("开始下载...");
		
		try {
			// setProgress is looked up by reflection first; if the builder lacks it, the exception
			// is ignored and the notification has no progress bar.
			if (builder.getClass().getMethod("setProgress",int.class,int.class,boolean.class) != null) {
				builder.setProgress(100,0,false);
			}
		}catch(Exception e) {
		}
		
		n = builder.build();
		n.flags |= Notification.FLAG_NO_CLEAR;
		notificationManager.notify(task.getNotifyId(), n);
	}

	protected final void updateProgress(DownloadTask task) {

		// Percentages use getTotalSize, which returns 1 for an unknown size. For example, with
		// 2,600,000 of 10,000,000 bytes downloaded and 2,000,000 last reported, progress is 26 and
		// lastProgress is 20. The gap of 6 is at least 5, so the notification is updated.
		int progress = (int) (100 * task.getDownloaded()
				/ task.getTotalSize());
		int lastProgress = (int) (100 * task.getLastReported()
				/ task.getTotalSize());
		if (progress - lastProgress < progressStep) {
			return;
		}
		// The byte count is stored, not the percentage, so the next comparison starts from the
		// exact point of this redraw.
		task.setLastReported(task.getDownloaded());
		Notification n = null;
		NotificationCompat.Builder builder =
				task.getNotificationBuilder()
				.setProgress(100, progress, false)
				.setContentText(progress + "%");
		n = builder.build();

		n.flags |= Notification.FLAG_NO_CLEAR;
		notificationManager.notify(task.getNotifyId(), n);
	}

	protected final void onDownloadResult(int result,
			DownloadTask task) {
		NotificationCompat.Builder builder;
		Notification n = null;
		// Result 2 means success: the notification becomes a finished one that clears when tapped,
		// and the installer opens at once. Any other value is treated as failure.
		if (result == 2) {
			builder = task.getNotificationBuilder()
					.setProgress(0, 0, false)
					.setContentText("点击安装");
			n = builder.setSmallIcon(
					android.R.drawable.stat_sys_download_done).build();
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(task.getNotifyId(), n);
			startActivity(AppUtil.buildApkInstallIntent(task.getLocalPath()));
			if (listener != null) {
				listener.onDownloadComplete(task);
			}
		} else { //下载失败
			if (listener != null) {
				listener.onDownloadFailed(task);
			}
			// The file name is added to an empty string so that a null name is tracked as the text
			// "null".
			Tracker.track("downloaderr", 
					task.getFileName() + "");
			
			// The failure notification keeps the service intent from showStartNotification, so
			// tapping it sends the URL back to onStartCommand.
			builder = task.getNotificationBuilder()
					.setContentText("下载失败,点击重试")
					.setProgress(0,0,false);
			n = builder.build();
			n.flags |= Notification.FLAG_AUTO_CANCEL;

			notificationManager.notify(task.getNotifyId(), n);
		}
	}

}
