/*
 * Holds the single ad base object for the app wall: the context, the position id, a config cache
 * and a lazily created web view. Callers get it through getInstance and then call getWebView. The
 * view's constructor calls fillParams, which gathers device fields into params. buildHtml later
 * embeds those fields as a script object ahead of the page script. launchActivity opens
 * AppwallActivity using the shared static context.
 */
package com.qq.e.appwall;

import android.content.Context;
import android.content.Intent;

import com.qq.e.appwall.device.AppwallStorage;
import com.qq.e.appwall.device.DeviceInfo;
import com.qq.e.appwall.device.SdkLog;
import com.qq.e.comm.AdBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AppwallManager extends AdBase {
	private AppwallStorage storage;
	/**
	 * Static, even though the constructor writes it through this. It holds the context of the one
	 * instance, so launchActivity can use it without an instance.
	 */
	private static Context context;
	/**
	 * Static and created once by getWebView, so every later call reuses the same view.
	 */
	private static AppwallWebView webView;
	/**
	 * Set only by the first getInstance call and never cleared.
	 */
	private static AppwallManager instance;
	private String posId;
	private boolean testAd;
	/**
	 * Raw map of string keys to string values. It stays null until fillParams first runs; until
	 * then buildParamsScript writes only posid, adtype and testad.
	 */
	private HashMap params;
	/**
	 * Config values read by buildHtml for the script version and by the web view client when it
	 * sets up its handlers.
	 */
	private AppConfig cache;

	@Override
	public final Context getContext() {
		return this.context;
	}

	/**
	 * Only the first call's context and adId are used; later calls return the same instance
	 * whatever they pass. The method is synchronized so concurrent first calls cannot build two
	 * instances.
	 */
	protected static synchronized AppwallManager getInstance(Context context,
			String adId) {
		if (instance == null) {
			instance = new AppwallManager(context, adId);
		}

		return instance;
	}

	/**
	 * Returns null if getInstance has never been called.
	 */
	protected static AppwallManager peekInstance() {
		return instance;
	}

	private AppwallManager(Context context, String posId) {
		this.context = context;
		this.posId = posId;
		this.storage = new AppwallStorage(this.context);
		this.cache = new AppConfig(this.context);
	}

	protected final AppConfig getCache() {
		return this.cache;
	}

	/**
	 * getInstance must have run first, because the static context is null before that.
	 */
	protected static void launchActivity() {
		Intent localIntent = new Intent();
		localIntent.setClass(context, AppwallActivity.class);
		context.startActivity(localIntent);
	}

	/**
	 * The view is created on first use with the application context. Because the field is static,
	 * the same view, and the html it caches, are reused each time the wall opens.
	 */
	protected final AppwallWebView getWebView() {
		if (this.webView == null) {
			this.webView = new AppwallWebView(this.context.getApplicationContext(),
					this);
		}
		return this.webView;
	}

	/**
	 * Each call overwrites the same keys with current values, so calling it again refreshes
	 * entries rather than adding new ones. Numbers become strings by appending an empty string,
	 * which matches the String casts in buildParamsScript.
	 */
	protected final void fillParams() {
		if (params == null) {
			params = new HashMap();
		}

		this.params.put("uid", DeviceInfo.getAndroidId(this.context));
		this.params.put("mv", DeviceInfo.getMarketVersion(this.context));
		this.params.put("lg", DeviceInfo.getLanguage());
		this.params.put("w", DeviceInfo.getScreenWidth(this.context) + "");
		this.params.put("h", DeviceInfo.getScreenHeight(this.context) + "");
		this.params.put("an", DeviceInfo.getPackageName(this.context));
		this.params.put("dd", DeviceInfo.getScreenDensityDpi(this.context) + "");
		this.params.put("did", DeviceInfo.getDeviceId(this.context));
		this.params.put("apil", DeviceInfo.sdkVersion + "");
		this.params.put("md", DeviceInfo.model);
		this.params.put("sdkv", "1.3");
		// testad in the page data follows the verbose logging flag as it is at the time of the
		// call.
		this.testAd = com.qq.e.comm.SdkLog.verbose;
	}

	/**
	 * Writes every params entry as a quoted 'key':'value' pair followed by a comma, then the fixed
	 * posid, adtype and testad entries. testad comes last and has no comma, so the object literal
	 * always closes cleanly. With params holding only w=720 and posId p1, the result is
	 * <script>window['GDTMOBDATA'] =
	 * {'w':'720','posid':'p1','adtype':'maw','testad':false};</script>. Entry order follows
	 * HashMap iteration order.
	 */
	private String buildParamsScript() {
		StringBuilder cmds = new StringBuilder();
		cmds.append("<script>window['GDTMOBDATA'] = {");
		if (params != null) {
			Iterator iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				String val = (String) entry.getValue();
				cmds.append("'" + key + "':'" + val + "',");
			}
		}
		cmds.append("'posid':'" + this.posId + "',");
		cmds.append("'adtype':'maw',");
		cmds.append("'testad':" + this.testAd);
		cmds.append("};</script>");

		return cmds.toString();
	}

	/**
	 * Builds a static head (viewport, data script, inline styles) and a body. The body has a title
	 * bar whose back link is a message URL for /closewall, plus a loading indicator. The page
	 * script is appended last.
	 */
	protected final String buildHtml() {
		StringBuilder content = new StringBuilder();
		content.append("<!doctype html><html><head>");
		content.append("<meta http-equiv='X-UA-Compatible' content='edge' />");
		content.append("<meta charset='utf-8' />");
		content.append("<meta name='viewport' content='width=device-width,");
		content.append("height=device-height,");
		content.append("user-scalable=0'/>");
		// The data script comes before the page script in the document, so window['GDTMOBDATA'] is
		// already defined when the page script runs.
		content.append(buildParamsScript());
		content.append("<title>广点通移动广告</title>");
		content.append("<style>");
		content.append("*{margin:0;padding:0}ul,li,ol{list-style:none}");
		content.append("a{text-decoration:none;}img{border:none}html");
		content.append("{height:100%;}body{font-size:12px;height:");
		content.append("100%;font-family:sans-serif;");
		content.append("word-break: break-all;}");
		content.append(".screen{height:100%;position:relative;}");
		content.append(".title{position:absolute;z-index:999;top:0;");
		content.append("left:0;text-align:center;font-size:16px;");
		content.append("padding:15px 0;width:100%;");
		content.append("background-image:");
		content.append("-webkit-linear-gradient(top,#FCFCFD,#D6DADC);");
		content.append("background-image: -webkit-gradient(linear, ");
		content.append("left top, left bottom, from(#FCFCFD), ");
		content.append("to(#D6DADC));border-bottom:1px solid #A8AFB5;");
		content.append("-webkit-box-shadow:0 -2px 18px #000;}");
		content.append(".title .col-l{min-width:48px;position:absolute;");
		content.append("top:0;left:10px}");
		content.append(".title .b-bak{display:inline-block;font-size:");
		content.append("12px;text-align:center;text-decoration:none;");
		content.append("color:#000;font-weight:900;background-image:");
		content.append("url(http://qzonestyle.gtimg.cn/open_proj/html/gdt/app-phone/app-wall/sprite/gdt-app-wall.png?max_age=19830211&d=20130605182120);");
		content.append("background-position:0 -47px;position:relative;");
		content.append("height:28px;line-height:28px;margin-top:15px}");
		content.append(".title .b-bak:before{width:13px;content:\"\";");
		content.append("position:absolute;top:0;left:-13px;background-image:");
		content.append("url(http://qzonestyle.gtimg.cn/open_proj/html/gdt/app-phone/app-wall/sprite/gdt-app-wall.png?max_age=19830211&d=20130605182120);");
		content.append("background-position:-29px -47px;height:28px}");
		content.append(".title .b-bak:after{width:7px;content:\"\";");
		content.append("position:absolute;top:0;right:-7px;");
		content.append("background-image:url(http://qzonestyle.gtimg.cn/open_proj/html/gdt/app-phone/app-wall/sprite/gdt-app-wall.png?max_age=19830211&d=20130605182120);");
		content.append("background-position:-43px -47px;height:28px}");
		content.append(".load-before{position:absolute;top:50%;margin-");
		content.append("top:-49px;width:100%}.loading{height:32px;line-");
		content.append("height:32px;text-align:center;font-size:20px;");
		content.append("padding-bottom:15px}.load-fail{text-align:center;");
		content.append("font-size:14px;position:absolute;top:50%;left:");
		content.append("50%;margin:-35px 0 0 -54px;z-index:5}.load-fail p");
		content.append("{width:108px;text-align:center}.load-fail a{margin-");
		content.append("top:15px}.loading-fail{display:inline-block;height:");
		content.append("26px;width:70px;line-height:26px;");
		content.append("background-image:");
		content.append("-webkit-linear-gradient(top,#F5F6F7,#D0D7D9);border-");
		content.append("color:#B7BBBB #B2B5B7 #AEB1B3 #B2B5B7;color:");
		content.append("#42454B;border-width:1px;border-style:");
		content.append("solid}.loading .loading-fail{margin-top:7px}");
		content.append(".loading i{display:inline-block;height:32px;");
		content.append("width:32px;position:relative;background:");
		content.append("url(http://qzonestyle.gtimg.cn/open_proj/html/gdt/app-phone/app-wall/img/loading.gif?max_age=19830211&d=20130605182120);");
		content.append("top:7px}@media only screen and ");
		content.append("(-webkit-min-device-pixel-ratio:1.5),");
		content.append("only screen and (min--moz-device-pixel-ratio:1.5),");
		content.append("only screen and (-o-min-device-pixel-ratio:3/2),");
		content.append("only screen and (min-device-pixel-ratio:1.5)");
		// Screens with a pixel ratio of at least 1.5 switch the back-button sprite to the
		// double-size image, drawn at 125 by 28 pixels.
		content.append("{.wall .title .b-bak{background-image:url(http://qzonestyle.gtimg.cn/open_proj/html/gdt/app-phone/app-wall/sprite/gdt-app-wall@2x.png?max_age=19830211&d=20130605182120);");
		content.append("background-size:125px 28px;background-position:");
		content.append("0 0}.title .b-bak:before{background-image:");
		content.append("url(http://qzonestyle.gtimg.cn/open_proj/html/gdt/app-phone/app-wall/sprite/gdt-app-wall@2x.png?max_age=19830211&d=20130605182120);");
		content.append("background-size:125px 28px;background-position:");
		content.append("-29px 0}.title .b-bak:after{background-image:");
		content.append("url(http://qzonestyle.gtimg.cn/open_proj/html/gdt/app-phone/app-wall/sprite/gdt-app-wall@2x.png?max_age=19830211&d=20130605182120);");
		content.append("background-size:125px 28px;background-position:-43");
		content.append("px 0}");
		content.append("</style>");
		content.append("</head>");
		content.append("<body style=\"width:auto;\">");
		content.append("<div class=\"screen\"  style=\"height:100%;margin-bottom:30px;\">");
		content.append("<div class=\"title\" id=\"title\"><h2>精品推荐</h2><span class=\"col-l\">");
		content.append("<a href=\"gdtmsg://e.qq.com/closewall\" class=\"b-bak\">返回</a></span></div>");
		content.append("<div class=\"loading load-before\" id=\"pageloading\"><i></i>&nbsp;正在载入...</div>");
		content.append("</div>");
		StringBuilder main = new StringBuilder(content.toString());
		// The script address is the base URL, then the version path, then a suffix that
		// buildCacheBuster derives from the cached JS version.
		main.append("<script src=" + SdkLog.getBaseUrl()
				+ "1.3/sdk.js" + SdkLog.buildCacheBuster(getCache().getJsVersion())
				+ "></script>");
		main.append("</body></html>");
		return main.toString();
	}
}
