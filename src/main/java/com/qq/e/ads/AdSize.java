/*
 * Ad size in dp plus a type string. The public constructor gives a 320 by 50 banner; package code
 * picks other sizes, such as the 300 by 250 interstitial.
 */
package com.qq.e.ads;

public class AdSize {
	// 宽高以dp计，AdWebView按屏幕密度换算
	private int width;
	private int height;
	private String adType;

	// 标准横幅
	public AdSize() {
		this(320, 50, "banner");
	}

	AdSize(int width, int height, String adType) {
		this.width = width;
		this.height = height;
		this.adType = adType;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getAdType() {
		return adType;
	}
}
