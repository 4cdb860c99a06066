/*
 * Collects per-device facts for the events: a user id kept across runs, whether that id was just
 * created, and the Wi-Fi MAC address. CoreManager keeps one instance per process.
 */
package com.milevio.client.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import java.util.UUID;

public final class DeviceInfo {
	public static final int USER_NEW = 0;
	public static final int USER_RETURNING = 1;

	private String userId;

	private String mac;

	private int userType;

	public DeviceInfo(Context ctx) {
		/* the user id is kept across runs: a device that has one is a returning user */
		SharedPreferences prefs = ctx.getSharedPreferences("milevio_core",
				Context.MODE_PRIVATE);
		userId = prefs.getString("ui", null);
		if (userId == null) {
			userId = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before the constructor returns. A
			// later DeviceInfo finds it and reports USER_RETURNING.
			prefs.edit().putString("ui", userId).commit();
			userType = USER_NEW;
		} else {
			userType = USER_RETURNING;
		}
		try {
			WifiManager wifi = (WifiManager) ctx.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			mac = wifi.getConnectionInfo().getMacAddress();
		} catch (Throwable e) {
			mac = null;
		}
	}

	public final String getUserId() {
		return userId;
	}

	public final String getMac() {
		return mac;
	}

	public final int getUserType() {
		return userType;
	}
}
