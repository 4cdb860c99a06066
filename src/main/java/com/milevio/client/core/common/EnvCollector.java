/*
 * Writes the session environment into an event's JSON: OS release, model, locale, screen size, app
 * version name and active network type. The first four are always put. The last two go through
 * JsonUtils and any lookup failure is swallowed, so either can be absent.
 */
package com.milevio.client.core.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class EnvCollector {
	private Context context;

	public EnvCollector(Context ctx) {
		context = ctx;
	}

	/* the session's environment, in the two-letter keys of the events */
	public final void fillEnv(JSONObject object) throws JSONException {
		object.put("os", Build.VERSION.RELEASE);
		object.put("md", Build.MODEL);
		object.put("lg", Locale.getDefault().toString());
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height are in pixels, joined by "*", for example "1080*1920".
		object.put("sr", dm.widthPixels + "*" + dm.heightPixels);
		try {
			JsonUtils.putString(object, "av", context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			/* no version: left out */
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// With no active network the value is null, which putString drops, so "nt" is left out
			// rather than written as null.
			JsonUtils.putString(object, "nt", info == null ? null : info.getTypeName());
		} catch (Exception e) {
			/* no network facts: left out */
		}
	}
}
