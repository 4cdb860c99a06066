/*
 * Static entry point of the app wall. init creates the AppwallManager and the tracker, and
 * showAppwall opens the wall. The notifyAppStatus methods push a package's status into the page by
 * evaluating JavaScript in the shared web view. Until init sets the manager it is null, so
 * showAppwall and every status call do nothing.
 */
package com.qq.e.appwall;

import android.content.Context;
import android.util.Log;

import com.qq.e.appwall.device.SdkLog;
import com.qq.e.tracking.Tracker;

public class GdtAppwall {
    private static AppwallManager appwallManager;
    private static Context appContext;

    public static void init(Context context, String devId, String pubId, boolean isTrial) {
        // Any failure, including Errors, is only logged, never thrown to the host app.
        try {
            appwallManager = AppwallManager.getInstance(context, pubId);
            com.qq.e.comm.SdkLog.verbose = isTrial;
            appContext = context;
            Tracker.init(context, devId);
            Tracker.track("adinit", "appwall");
        } catch (Throwable e) {
            Log.e("gdt_mob_log", "" + e.getMessage());
        }
    }

    public static void init(Context context, String devId, String pubId) {
        init(context, devId, pubId, false);
    }

    public static void init(Context context, String pubId) {
        init(context, "", pubId, false);
    }

    public static void showAppwall() {
        try {
            if (appwallManager == null) {
                return;
            }
            appwallManager.launchActivity();
        } catch (Exception e) {
            Log.e("gdt_mob_log", "" + e.getMessage());
        }
    }

    private static void evaluateJs(String js) {
        if (appwallManager != null) {
            AppwallWebView webView = appwallManager.getWebView();
            if (webView != null) {
                // loadUrl with a javascript: prefix runs the code in the current page.
                webView.loadUrl("javascript:" + js);
            }
        }
    }

    public static String escapeJsString(String s) {
        String v = String.valueOf(s);
        StringBuilder sb = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '%'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                // %04x writes four lowercase hex digits, which covers every char value.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The notify methods differ only in the status number. The name is escaped because it comes
     * from intents and downloaded files.
     */
    protected static void notifyAppStatus1(String pkgName) {
        String name = escapeJsString(pkgName);
        SdkLog.logInfo("downloadFail:", "GAppWall.appStatusNotify({'" + name + "':1});");
        evaluateJs("GAppWall.appStatusNotify({'" + name + "':1});");
    }

    protected static void notifyAppStatus3(String pkgName) {
        String name = escapeJsString(pkgName);
        SdkLog.logInfo("downloadFail:", "GAppWall.appStatusNotify({'" + name + "':3});");
        evaluateJs("GAppWall.appStatusNotify({'" + name + "':3});");
    }

    protected static void notifyAppStatus4(String pkgName) {
        String name = escapeJsString(pkgName);
        SdkLog.logInfo("downloadFail:", "GAppWall.appStatusNotify({'" + name + "':4});");
        evaluateJs("GAppWall.appStatusNotify({'" + name + "':4});");
    }

    protected static void notifyAppStatus5(String pkgName) {
        String name = escapeJsString(pkgName);
        SdkLog.logInfo("downloadFail:", "GAppWall.appStatusNotify({'" + name + "':5});");
        evaluateJs("GAppWall.appStatusNotify({'" + name + "':5});");
    }

}
