/*
 * Handles the web page's download links for the app wall; each link carries url, pkgname and ping
 * query parameters. Outside silent mode, an APK already at the package's path is installed
 * directly, and one that can't be parsed is deleted. Otherwise a DownloadTask is kept per package
 * in a static map shared with AdService and DownloadCompletedReceiver, and AdService is started to
 * download it. On systems older than Gingerbread the URL is opened in a viewing app instead. The
 * map also answers lookups by download id and whether every task is done.
 */
package com.qq.e.appwall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.qq.e.appwall.device.AppUtil;
import com.qq.e.appwall.device.DeviceInfo;
import com.qq.e.comm.AdBase;
import com.qq.e.comm.PingThread;
import com.qq.e.comm.UrlHandler;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class DownloadClickHandler implements UrlHandler {
    /**
     * Keyed by package name with spaces removed. Entries are never removed, so a package's task is
     * reused on later clicks.
     */
    private static Map tasks = Collections.synchronizedMap(new HashMap());
    private Context context;
    private boolean silentMode;

    public DownloadClickHandler(String silent) {
        // Only the exact string "1" turns on silent mode; null or anything else leaves it off.
        if (silent != null && "1".equals(silent)) {
            silentMode = true;
        }
    }

    public static DownloadTask getTask(String pkg) {
        return (DownloadTask) tasks.get(pkg);
    }

    public static void ignoreTask(String pkg) {
        DownloadTask task = (DownloadTask) tasks.get(pkg);
        if (task != null)
            task.setIgnored(true);
    }

    /**
     * Also true for an empty map. DownloadCompletedReceiver stops AdService when this holds.
     */
    public static boolean allTasksIgnored() {
        Collection cc = tasks.values();
        for (Iterator i = cc.iterator(); i.hasNext();) {
            DownloadTask t = (DownloadTask) i.next();
            if (!t.isIgnored()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void handleUrl(Uri uri, AdBase ad, WebView webview) {
        // Kept for startDownloadService, which is called later in this method.
        this.context = ad.getContext();
        String url = uri.getQueryParameter("url");
        String pkgName = uri.getQueryParameter("pkgname");
        if (pkgName == null || pkgName.equals("")) {
            return;
        }
        // Spaces are stripped so the key matches the one DownloadTask stores, e.g. "com.a .b"
        // becomes "com.a.b".
        pkgName = pkgName.replace(" ", "");
        if (!silentMode) {
            PackageManager pm = context.getPackageManager();

            if ((AppwallUtils.isApkDownloaded(pkgName, pm))) {
                GdtAppwall.notifyAppStatus1(pkgName);
                try {
                    AppwallUtils.registerPackageAddedReceiver(context);
                    AppwallUtils.buildNotification("点击安装", this.context, pkgName,
                            AppwallUtils.getApkPath(pkgName));
                    Intent installIntent = AppUtil
                            .buildApkInstallIntent(AppwallUtils.getApkPath(pkgName));
                    context.startActivity(installIntent);
                    return;
                } catch (Exception e) {
                    return;
                }
            }

            // 清理无法解析的apk

            try {
                // A file at the path that did not parse as an APK above is reported and deleted
                // before the download starts again.
                String apkpath = AppwallUtils.getApkPath(pkgName);
                File f = new File(apkpath);
                if (f.exists()) {
                    PackageInfo pi = pm.getPackageArchiveInfo(apkpath, PackageManager.GET_ACTIVITIES);
                    if (pi == null) {
                        GdtAppwall.notifyAppStatus4(pkgName);
                        f.delete();
                    }
                }
            } catch (Exception e) {

            }
        }

        DownloadTask task = (DownloadTask) tasks.get(pkgName);
        // Pending means the task exists and is not ignored: a download was started and has not yet
        // succeeded.
        boolean taskPending = task == null ? false : task.isIgnored() ? false : true;

        if (taskPending) {
            // A pending task restarts its download only after a failure made it retryable.
            // Otherwise a repeat click during a download does nothing.
            if (task.isRetryable()) {
                startDownloadService(pkgName);
            }
            return;
        }
        // An ignored task stays in the map and is reused, so its notification id and other state
        // carry over.
        if (!tasks.containsKey(pkgName)) {
            DownloadTask newTask = new DownloadTask(this, uri);
            tasks.put(pkgName, newTask);
        }

        // DownloadManager arrived with Gingerbread, so older systems hand the URL to an app
        // instead.
        if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
            startDownloadService(pkgName);
        }
        else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri data = Uri.parse(url);
            intent.setData(data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResolveInfo bestResolve = null;
            // The do-while(false) runs once and lets each break skip the launch.
            do {
                bestResolve = context.getPackageManager().resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (bestResolve == null) {
                    break;
                }
                else if (bestResolve.activityInfo == null) {
                    break;
                }
                // The download ping is sent once an activity resolves, even if the chooser case
                // below then launches nothing.
                PingThread p = new PingThread(uri.getQueryParameter("dlping"));
                p.start();

                String packageName = bestResolve.activityInfo.name;
                if (packageName == null
                        || packageName.equals("com.android.internal.app.ResolverActivity")) {
                    // 系统选择器，不是具体的应用
                    break;
                }
                // Targeting the resolved component directly opens that app without showing a
                // choice.
                ComponentName name = new ComponentName(bestResolve.activityInfo.packageName,
                        bestResolve.activityInfo.name);
                intent.setComponent(name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } while (false);
        }
    }

    /**
     * Compares with Long.equals, so a task whose download never started (null id) never matches.
     */
    public static DownloadTask findTaskById(Long id) {
        Collection cc = tasks.values();
        for (Iterator i = cc.iterator(); i.hasNext();) {
            DownloadTask t = (DownloadTask) i.next();
            if (id.equals(t.getDownloadId())) {
                return t;
            }
        }
        return null;
    }

    /**
     * Starts AdService with only pkgname, so it falls back to the task's stored URL.
     */
    private void startDownloadService(String pkgname) {
        try {
            Intent intent = new Intent();
            intent.putExtra("pkgname", pkgname);
            intent.setClass(context, AdService.class);
            context.startService(intent);
        } catch (Exception e) {
        }
    }
}
