/*
 * Opens the url parameter of a website message outside the wall. It tries, in turn, a browser
 * named by the page, the system's default handler for the URL, and the first activity able to
 * handle it. Each step returns once it has started an activity. A failure in the later steps falls
 * back to starting the intent as it stands.
 */
package com.qq.e.appwall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.appwall.device.AppUtil;
import com.qq.e.appwall.device.SdkLog;
import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;

import java.util.List;

public final class WebsiteClickHandler implements UrlHandler {

	@Override
	public final void handleUrl(Uri url, AdBase adBase, WebView webview) {
		String requestUrl = url.getQueryParameter("url");
		SdkLog.logInfo("click website", requestUrl);
		String browser = url.getQueryParameter("browser");
		if (AppUtil.isNotEmpty(requestUrl)) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(requestUrl));
			// "browser" is given as package:activity
			if (AppUtil.isNotEmpty(browser)) {
				try {
					String[] b = browser.split(":");
					// For example "pkg:pkg.Main" names that activity. A value without ':' makes
					// b[1] throw, which is caught and the named component dropped.
					intent.setComponent(new ComponentName(b[0], b[1]));
					// The named activity is started only if it is exported. If it is not exported
					// or not installed, the code falls through to default resolution.
					if (adBase.getContext().getPackageManager().getActivityInfo(intent.getComponent(), 0).exported) {
						adBase.getContext().startActivity(intent);

						return;
					}
				} catch (Exception localException) {
				}
				// Cleared so that resolution below is not pinned to the rejected component.
				intent.setComponent(null);
			}

			Context context = adBase.getContext();
			try {
				PackageManager packageManager = context.getPackageManager();
				intent.addCategory("android.intent.category.DEFAULT");
				ResolveInfo defaultResolveInfo = packageManager
						.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (defaultResolveInfo != null
						&& defaultResolveInfo.activityInfo != null) {
					// When several apps match and none is the default, resolveActivity returns the
					// system chooser, so that case skips to the list lookup.
					String activityName = defaultResolveInfo.activityInfo.name;
					SdkLog.logInfo("resolver:", activityName);
					// skip the system chooser and open the default handler directly
					if ((activityName != null)
							&& (!(activityName
									.equals("com.android.internal.app.ResolverActivity")))) {
						intent
								.setComponent(new ComponentName(
										defaultResolveInfo.activityInfo.packageName,
										defaultResolveInfo.activityInfo.name));
						// setFlags replaces any earlier flags. NEW_TASK is needed because the
						// context need not be an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);

						return;
					}
				}

				// Takes the first match. An empty list throws, and the catch below then starts the
				// intent without a component.
				List resolveInfoList = packageManager
						.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

				ResolveInfo firstResolveInfo = (ResolveInfo) resolveInfoList
						.get(0);
				if (firstResolveInfo == null) {
					return;
				}

				intent.setComponent(new ComponentName(
						firstResolveInfo.activityInfo.packageName,
						firstResolveInfo.activityInfo.name));

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

				return;
			} catch (Exception localException1) {
				try {
					// Final attempt with whatever component and flags the intent holds at this
					// point; a failure here is dropped.
					context.startActivity(intent);
				} catch (Exception localException2) {
				}
			}
		}
	}

}
