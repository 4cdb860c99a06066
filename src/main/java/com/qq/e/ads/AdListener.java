/*
 * Callbacks the host gets when its ad arrives or when there is no ad.
 */
package com.qq.e.ads;

public interface AdListener {

	void onAdReceive();

	void onNoAd();
}
