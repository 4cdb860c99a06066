/*
 * Static bridge that forwards pause and resume to the AdView registered most recently. Before any
 * AdView exists, both calls do nothing.
 */
package com.qq.e.ads;

import android.content.Context;

public class AdServiceManager {
	private static AdView adview;

	public static void setAdview(AdView adview) {
		AdServiceManager.adview = adview;
	}

	
	public static void onPause(Context context) {
		if (adview != null) {
			adview.pauseAd();
		}
	}

	
	public static void onResume(Context context) {
		if (adview != null) {
			adview.resumeAd();
		}
	}
}
