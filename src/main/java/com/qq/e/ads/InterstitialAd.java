/*
 * Interstitial ad whose page loads into an AdWebView driven by a BannerAdView presenter and then
 * appears in a dialog over the host activity. loadAd clears the received flag and loads the page.
 * Two extra handlers take the page's receive and close messages, and close ends in onClosed. The
 * received and showing flags and the listener are static, so every instance in the process shares
 * them.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.qq.e.comm.PingThread;
import com.qq.e.comm.SdkLog;
import com.qq.e.sysinfo.DebugLog;
import com.qq.e.sysinfo.HashUtil;
import com.qq.e.tracking.Tracker;

// 插屏广告：广告页收到后以对话框盖在宿主 Activity 上展示
public class InterstitialAd {
	static AdListener listener;
	// 已有广告可以展示
	private static boolean received;
	// 已有插屏在屏幕上
	private static boolean showing;

	private Activity activity;
	private BannerAdView presenter;
	AdWebView webView;
	int originalOrientation;
	Dialog dialog;
	String apUrl;

	static void markReceived() {
		received = true;
	}

	static void resetShowing() {
		showing = false;
	}

	public InterstitialAd(Activity activity, String appid, String posId) {
		this.activity = activity;
		if (appid == null || appid.length() == 0) {
			SdkLog.logError(302);
		}
		if (posId == null || posId.length() == 0) {
			SdkLog.logError(303);
		}
		try {
			// The size is fixed at 300 by 250 dp. The two handlers below are added to the
			// presenter's path map, so the same page client routes them.
			presenter = new BannerAdView(activity, new AdSize(300, 250, "interstitial"), posId);
			webView = new AdWebView(activity, null, presenter);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(presenter.getWebViewClient());
			presenter.getHandlers().put("/interstitialreceive", new InterstitialReceiveHandler(this));
			presenter.getHandlers().put("/interstitialclose", new InterstitialCloseHandler(this, activity));
			if (DebugLog.enabled) {
				Tracker.init(activity, appid);
				Tracker.track("adinit", "interstitial");
			}
		} catch (Exception ex) {
			// A construction failure is only logged, not rethrown.
			Log.e("gdt_mob_log", "" + ex.getMessage());
		}
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		// While a dialog is set, which lasts until onClosed, a new load is ignored.
		if (dialog != null) {
			return;
		}
		received = false;
		webView.loadHtml(presenter.buildHtml(request));
	}

	public void show() {
		// show() needs an ad that was received and nothing already on screen. It consumes
		// received, so each received ad shows at most once.
		if (!received || showing) {
			return;
		}
		received = false;
		showing = true;
		originalOrientation = activity.getRequestedOrientation();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCancelable(false);
		dialog.setContentView(webView);
		// 广告页经 /containerconfig 给出的尺寸（dp）
		if (BannerAdView.containerWidth > 0 && BannerAdView.containerHeight > 0) {
			float density = activity.getResources().getDisplayMetrics().density;
			// The size is in dp: 300 by 250 at density 2.0 gives a 600 by 500 pixel window.
			dialog.getWindow().setLayout((int) (BannerAdView.containerWidth * density),
					(int) (BannerAdView.containerHeight * density));
		} else {
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		dialog.show();
		if (HashUtil.isNotEmpty(apUrl)) {
			new PingThread(apUrl).start();
		}
	}

	void onClosed() {
		// The view is detached first, because a view that still has a parent cannot become the
		// content of the next dialog.
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}
		webView.loadHtml("<html></html>");
		dialog = null;
		apUrl = null;
	}
}
