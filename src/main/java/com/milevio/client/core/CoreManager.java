/*
 * Lazy process-wide singleton that builds one DeviceInfo from the first context it is given and
 * returns that same instance afterwards. Both steps are synchronized, so two threads cannot build
 * two instances.
 */
package com.milevio.client.core;

import android.content.Context;

import com.milevio.client.core.common.DeviceInfo;

public final class CoreManager {
	private static CoreManager instance = null;

	private DeviceInfo deviceInfo = null;

	public static synchronized CoreManager getInstance(Context context) {
		if (instance == null)
			instance = new CoreManager();
		return instance;
	}

	/* one DeviceInfo for the process */
	public final synchronized DeviceInfo getDeviceInfo(Context context) {
		if (deviceInfo == null)
			deviceInfo = new DeviceInfo(context);
		return deviceInfo;
	}
}
