/*
 * Static helpers shared by the download flow. They map a package name to its fixed APK path under
 * Downloads/gdtmdownload, test whether that file parses as an APK, build the notification whose
 * tap restarts AdService, hand out notification ids, and register the PackageAddedReceiver that
 * reacts to installs. DownloadClickHandler, AdService and DownloadCompletedReceiver all rely on
 * these paths matching the destination AdService gives DownloadManager.
 */
package com.qq.e.appwall;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.qq.e.appwall.device.AppUtil;

public final class AppwallUtils {

    /**
     * Example: "com.foo.bar" gives <Downloads>/gdtmdownload/com.foo.bar/com.foo.bar.apk, the same
     * place AdService downloads to.
     */
    protected static String getApkPath(String pkgName) {
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
        dir += "/gdtmdownload/" + pkgName + "/" + getApkFileName(pkgName);
        return dir;
    }

    protected static String getApkFileName(String pkgName) {
        String apkFileName = "download.apk";
        // A name without any dot, such as "game", becomes "download.apk". Any dotted name keeps
        // its own name plus ".apk".
        if (pkgName.lastIndexOf(".") != -1) {
            apkFileName = pkgName + ".apk";
        }
        return apkFileName;
    }

    protected static String getInstalledVersion(String pkgName, PackageManager pm) {
        // Reads the version code from the downloaded archive, not from an installed package. It
        // returns null when the file is missing or can't be parsed.
        PackageInfo pi = pm.getPackageArchiveInfo(AppwallUtils.getApkPath(pkgName),
                PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            return pi.versionCode + "";
        }
        return null;
    }

    protected static boolean isApkDownloaded(String pkgName, PackageManager pm) {
        String filepath = AppwallUtils.getApkPath(pkgName);
        try {
            // Only a file the package manager can parse counts, so a partial or corrupt download
            // reads as not downloaded.
            PackageInfo pi = pm.getPackageArchiveInfo(filepath, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static Notification buildNotification(String title, Context context, String pkgName,
            String url) {
        int icon = android.R.drawable.stat_sys_download_done;
        Notification notification = new Notification(icon, title, System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        Intent intent = new Intent();
        // AdService reads these same extras. A local file path in durl makes it launch the
        // installer, and an http address makes it download again.
        intent.putExtra("durl", url);
        intent.putExtra("pkgname", pkgName);

        intent.setClass(context, AdService.class);
        // The package's hash is the request code and FLAG_UPDATE_CURRENT swaps in the newest
        // extras. A later notification for the same package therefore changes what an earlier tap
        // will do.
        PendingIntent pendingIntent = PendingIntent.getService(context, pkgName.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, title, pendingIntent);
        return notification;
    }

    /**
     * Shared counter for notification ids. It starts at 0, so the first id handed out is 1.
     */
    private static int notificationCounter = 0;

    public synchronized static int nextNotificationId() {
        // Synchronized so that two callers never get the same id.
        return ++notificationCounter;
    }

    protected static String getPathSegment(String filePath) {
        String segment = null;
        String[] pathList = filePath.split("/");
        if (pathList != null && pathList.length >= 2) {
            segment = pathList[pathList.length - 2];
        }
        return segment;
    }

    protected static void registerPackageAddedReceiver(Context context) {
        PackageAddedReceiver packageAddedReceiver = new PackageAddedReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // A new receiver is registered on every call. Each one unregisters itself after the first
        // package install it handles.
        context.registerReceiver(packageAddedReceiver, filter);
    }

    public static void openUri(String filePath, Context context) {
        Intent installIntent = AppUtil.buildApkInstallIntent(filePath);
        if (installIntent != null) {
            context.startActivity(installIntent);
        }
    }
}
