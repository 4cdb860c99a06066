/*
 * Handles the system broadcast for a newly installed package. It reports the package to the page
 * through GdtAppwall, cancels the notification of that package's DownloadTask, and unregisters
 * itself, so each registration from AppwallUtils handles one install.
 */
package com.qq.e.appwall;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qq.e.appwall.device.SdkLog;

public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkLog.logInfo("receive broadcast:", intent.getAction());
        try {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // The data URI has the form package:<name>, so its scheme-specific part is the
                // package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                SdkLog.logInfo("receive scheme:", packageName);
                GdtAppwall.notifyAppStatus5(packageName);
                DownloadTask t = DownloadClickHandler.getTask(packageName);
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(t.getNotificationId());
                context.unregisterReceiver(this);
            }
        } catch (Exception e) {
        }
    }
}
