/*
 * Loads appwall settings from the private "adconfig" preferences, using empty strings when they
 * are unset, then starts a ConfigFetcher that downloads fresh values in the background. Fetched
 * values are written back to preferences only. This instance keeps what it read at construction,
 * and the new values take effect in the next AppConfig.
 */
package com.qq.e.appwall;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppConfig {
    /**
     * Keys that ConfigFetcher copies from the fetched "appwall" object into preferences. A key
     * missing there keeps its stored value.
     */
    final static String[] CONFIG_KEYS = new String[] { "confurl", "jsver", "noDetectDownload",
            "adshowtouser", "matchpkg" };
    Context context;
    private String configUrl;
    private String jsVersion;
    private String noDetectDownload;
    private String adShowToUser;

    protected final String getJsVersion() {
        return jsVersion;
    }

    protected final String getNoDetectDownload() {
        return noDetectDownload;
    }

    protected final String getAdShowToUser() {
        return adShowToUser;
    }

    protected AppConfig(final Context context) {
        SharedPreferences settings = context.getSharedPreferences("adconfig", Context.MODE_PRIVATE);
        configUrl = settings.getString("confurl",
                "http://sdk-config.example/mob/sdk/1.2/version.js");
        jsVersion = settings.getString("jsver", "");
        noDetectDownload = settings.getString("noDetectDownload", "");
        adShowToUser = settings.getString("adshowtouser", "");

        this.context = context;
        new ConfigFetcher(this).execute(new String[] { configUrl });
    }
}
