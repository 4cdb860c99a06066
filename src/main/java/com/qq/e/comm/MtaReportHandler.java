/*
 * Sends an analytics event named by eid, using one of three forms chosen by the query. A time
 * parameter selects error or timing tracking, a kvs JSON object becomes a properties event, and
 * otherwise a plain event is sent with val. Requests without an eid are ignored.
 */
package com.qq.e.comm;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.tracking.Tracker;

import java.net.URLDecoder;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MtaReportHandler implements UrlHandler {

	@Override
	public void handleUrl(Uri uri, AdBase base, WebView view) {
		String eid = uri.getQueryParameter("eid");//mta event id
		if (eid == null || eid.length() == 0) {
			return;
		}
		String val = uri.getQueryParameter("val");
		String timemills = uri.getQueryParameter("time");
		String kvs = uri.getQueryParameter("kvs");//json
		if (timemills!= null && timemills.length() != 0) {
			// The time parameter only chooses the form: "s", in any case, sends an error event,
			// and any other non-empty value sends a timing event. val is passed in both cases.
			if (timemills.equalsIgnoreCase("s")) {
				Tracker.trackError(eid, val);
			} else {
				Tracker.trackTiming(eid, val);
			}
		} else if (kvs != null && kvs.length() != 0) {
			try {
				// kvs is URL-decoded a second time on top of the decoding done by
				// getQueryParameter. For example, {"a":1,"b":"x"} becomes properties a=1 and b=x.
				JSONObject json = new JSONObject(URLDecoder.decode(kvs, "utf-8"));
				JSONArray keys = json.names();
				// toJSONArray(keys) returns values in the same order as names(), so index i pairs
				// each key with its value.
				JSONArray values = json.toJSONArray(keys);
				Properties properties = new Properties();
				int len = keys.length();
				for (int i = 0; i < len; ++i) {
					properties.put(keys.get(i), values.get(i));
				}
				// Invalid JSON, a bad encoding or an empty object ends in the catch below, and no
				// event is sent.
				Tracker.trackWithProps(eid, properties);
			} catch (Throwable e) {
			}
		} else {//simple statistic
			Tracker.track(eid, val);
		}
	}

}
