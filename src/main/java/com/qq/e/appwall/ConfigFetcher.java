/*
 * Background task that downloads the remote config text for AppConfig and stores parts of it.
 * doInBackground fetches the URL as one string on a worker thread. onPostExecute, back on the main
 * thread, parses it as JSON and copies each key of AppConfig.CONFIG_KEYS found under "appwall"
 * into the "adconfig" preferences. Any network or parse failure leaves the stored settings as they
 * were.
 */
package com.qq.e.appwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

final class ConfigFetcher extends AsyncTask {
    final AppConfig appConfig;

    ConfigFetcher(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * Lines are joined without their line breaks, which JSON parsing tolerates. A null URL or any
     * failure gives null.
     */
    private static String fetchContent(String... params) {
        String urlToFetch = params[0];
        if (urlToFetch != null) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet get = new HttpGet(urlToFetch);
            try {
                HttpResponse response = httpClient.execute(get);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        String content = (String) result;
        if (content != null) {
            try {
                // A response without an "appwall" object throws JSONException here, so nothing is
                // written.
                JSONObject root = new JSONObject(content);
                JSONObject appwallConfig = root.getJSONObject("appwall");
                SharedPreferences settings = this.appConfig.context.getSharedPreferences("adconfig",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                for (String key : AppConfig.CONFIG_KEYS) {
                    if (appwallConfig.has(key)) {
                        editor.putString(key, appwallConfig.getString(key));
                    }
                }
                // Reached only if every copied key was read without error. An exception earlier
                // discards the whole edit.
                editor.commit();
            } catch (JSONException e) {
            }
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // AppConfig passes a one-element String array, which arrives here unchanged as the params
        // array.
        return fetchContent((String[]) params);
    }
}
