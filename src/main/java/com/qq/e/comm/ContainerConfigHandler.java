/*
 * Stores the banner container size sent by the page in static fields of BannerAdView, which all
 * banners share.
 */
package com.qq.e.comm;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.ads.BannerAdView;

public final class ContainerConfigHandler implements UrlHandler {

	@Override
	public void handleUrl(Uri uri, AdBase base, WebView view) {
		try {
			String height = uri.getQueryParameter("height");
			String width = uri.getQueryParameter("width");
			// Height is assigned before width is parsed, so a valid height with a bad or missing
			// width still changes the height. A missing value reaches parseInt as null and throws
			// NumberFormatException, which is caught.
			BannerAdView.containerHeight = Integer.parseInt(height);
			BannerAdView.containerWidth = Integer.parseInt(width);
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
	}

}
