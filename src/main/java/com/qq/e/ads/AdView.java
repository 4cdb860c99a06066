/*
 * Banner ad view: a RelativeLayout that hosts an AdWebView driven by an AdWebController.
 * Construction checks that AdActivity and DownloadService can be resolved, builds the controller
 * and the web view, registers itself with AdServiceManager and records whether required
 * permissions are granted. fetchAd then loads HTML built by the controller, or a permission notice
 * when one is missing. Each draw reports visibility back to the controller. The view starts hidden
 * and is shown through showAd, and most public calls log exceptions instead of throwing them.
 */
package com.qq.e.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.qq.e.comm.AdWebViewClient;
import com.qq.e.comm.DownloadService;
import com.qq.e.comm.SdkLog;
import com.qq.e.sysinfo.AdTimestamps;
import com.qq.e.sysinfo.DebugLog;
import com.qq.e.tracking.Tracker;

public class AdView extends RelativeLayout {
	private AdWebController presenter;

	private AdWebView webView;

	private boolean enabled = true;

	/**
	 * False when any of the four permissions checked in the constructor is denied; fetchAd then
	 * shows a notice instead of an ad.
	 */
	private boolean permissionsGranted;
	/**
	 * Set from the coarse location check only; it does not affect permissionsGranted.
	 */
	private boolean locationGranted;

	/**
	 * Returns false when the controller was never created, as happens when the constructor stopped
	 * early.
	 */
	public boolean setAdPopupEvent(AdPopupCallback sdkWebCallback) {
		boolean res = false;
		try {
			if (presenter == null)
				return false;
			presenter.setWebCallback(sdkWebCallback);
			res = true;
		} catch (Exception ex) {
			Log.e("gdt_mob_log", ex.getMessage());
		}
		return res;
	}

	public AdView(Activity activity, AdSize adSize, String appid, String posId,
			AdListener listener) {
		this(activity, adSize, appid, posId);
		try {
			// Runs after the whole constructor chain; any exception here is logged rather than
			// thrown.
			presenter.setAdListener(listener);
		} catch (Exception ex) {
			Log.e("gdt_mob_log", "" + ex.getMessage());
		}
	}

	public AdView(Activity activity, AdSize adSize, String appid, String posId) {
		this(activity, adSize, posId);

		if (appid == null || appid.length() == 0) {
			SdkLog.logError(302);
		} else {
			SdkLog.log("banner appid:" + appid);
		}

		try {
			// Tracking happens only when DebugLog.enabled is set: Tracker is initialized with the
			// app id and a banner init event is recorded.
			if (DebugLog.enabled) {
				Tracker.init(activity, appid);
				Tracker.track("adinit", "banner");
			}
		} catch (Throwable e) {
			Log.e("gdt_mob_log", e.getMessage());
		}
	}

	/**
	 * Shared setup for the public constructors.
	 */
	private AdView(Activity activity, AdSize adSize, String posId) {
		super(activity);

		try {

			Intent adIntent = new Intent();
			adIntent.setClass(activity, AdActivity.class);
			ResolveInfo resolve = activity.getPackageManager().resolveActivity(
					adIntent, PackageManager.MATCH_DEFAULT_ONLY);
			// If AdActivity cannot be resolved, error 304 is logged and setup stops, leaving
			// presenter and webView null.
			if (resolve == null) {
				SdkLog.logError(304);
				return;
			}

			adIntent.setClass(activity, DownloadService.class);
			resolve = activity.getPackageManager().resolveService(adIntent,
					PackageManager.MATCH_DEFAULT_ONLY);
			// The same check for DownloadService, with error 305.
			if (resolve == null) {
				SdkLog.logError(305);
				return;
			}

			// A missing position id is only logged; setup continues.
			if (posId == null || posId.length() == 0) {
				SdkLog.logError(303);
			} else {
				SdkLog.log("banner ad posid:" + posId);
			}

			AdTimestamps.initTime = System.currentTimeMillis();
			// Without this, a ViewGroup skips onDraw, and the visibility reporting in onDraw would
			// never run.
			setWillNotDraw(false);
			presenter = new AdWebController(activity, adSize, posId);
			presenter.setAdView(this);
			webView = new AdWebView(activity, adSize, presenter);

			// The newest AdView replaces any earlier one as the target of app pause and resume.
			AdServiceManager.setAdview(this);

			webView.setWebViewClient(new AdWebViewClient(presenter));
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportMultipleWindows(false);
			webSettings.setSavePassword(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setBackgroundColor(Color.TRANSPARENT);

			setGravity(Gravity.CENTER);
			setFocusable(false);
			// Stays hidden until showAd is called.
			setVisibility(View.GONE);

			setBackgroundColor(Color.TRANSPARENT);
			LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			setLayoutParams(p);

			p = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			addView(webView, p);

			// Starts true and is cleared by any denied permission below.
			permissionsGranted = true;

			if (activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
				permissionsGranted = false;
			}
			if (activity
					.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
				permissionsGranted = false;
			}

			if (activity
					.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
				permissionsGranted = false;

			if (activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
				permissionsGranted = false;
			
			try {
				if (activity
						.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
					locationGranted = false;
				} else {
					locationGranted = true;
				}
			} catch (Exception e) {
			}
		} catch (Exception ex) {
			Log.e("gdt_mob_log", ex.getMessage());
		}
	}

	protected final void showAd() {
		this.setVisibility(VISIBLE);
	}

	protected final void hideAd() {
		this.setVisibility(GONE);
	}

	public void fetchAd(AdRequest request) {
		try {
			if (!permissionsGranted) {
				// Shows a plain notice, in Chinese, asking that the app hold the listed
				// permissions, and makes the view visible so the notice is seen.
				webView.loadHtml("<html><body>请确保应用程序拥有以下权限：INTERNET"
						+ "，ACCESS_NETWORK_STATE"
						+ "，READ_PHONE_STATE,INSTALL_PACKAGES"
						+ ",WRITE_EXTERNAL_STORAGE</body></html>");
				showAd();
				return;
			}
			// Marks the start of the load in AdTimestamps before the HTML is built.
			AdTimestamps.startTime = System.currentTimeMillis();

			webView.loadHtml(presenter.buildHtml(request));
		} catch (Exception ex) {
			Log.e("gdt_mob_log", "" + ex.getMessage());
		}
	}

	public void clearAdWebView() {

		try {
			webView.loadHtml("<html></html>");
		} catch (Exception ex) {
			Log.e("gdt_mob_log", "" + ex.getMessage());
		}

	}

	/**
	 * Runs the given script in the page through a javascript: URL.
	 */
	public void LoadJs(String js) {
		try {
			webView.loadUrl("javascript:" + js);
		} catch (Exception ex) {
			Log.e("gdt_mob_log", "" + ex.getMessage());
		}
	}

	protected final void pauseAd() {

		// Records the pause time first, so the controller's report can use it.
		AdTimestamps.pauseTime = System.currentTimeMillis();
		presenter.reportSpeed();
	}

	protected final void resumeAd() {
		// Asks the page script to start playback again.
		LoadJs("GDTMOB.playRepeat();");
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each draw tells the controller whether the view is actually on screen.
		if (isShown()) {
			presenter.onPageLoaded();
		} else {
			presenter.resetState();
		}
	}

	protected final AdWebView getWebView() {
		return this.webView;
	}

	public void setAdListener(AdListener listener) {
		try {
			presenter.setAdListener(listener);
		} catch (Exception ex) {
			Log.e("gdt_mob_log", "" + ex.getMessage());
		}
	}

	public void setShowAdLog(boolean show) {
		try {
			SdkLog.setEnabled(show);
		} catch (Exception ex) {
			Log.e("gdt_mob_log", ex.getMessage());
		}
	}
}
