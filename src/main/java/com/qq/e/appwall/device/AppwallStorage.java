/*
 * Keeps the context it is given and has no other state or behaviour.
 */
package com.qq.e.appwall.device;

import android.content.Context;

public final class AppwallStorage {
	private Context context;

	public AppwallStorage(Context context) {
		this.context = context;
	}
}
