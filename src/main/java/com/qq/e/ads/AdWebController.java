/*
 * Holds the state of one web-rendered ad. At construction it gathers device and app parameters,
 * which buildHtml turns into a page whose inline script defines window['GDTMOBDATA'] before the
 * remote sdk.js loads. URL handlers reach it through their owner argument, calling markLoaded,
 * clearAutoLoad and loadUrlWhenReady, and reading the static width and height that AdWebView
 * writes during measurement. onPageLoaded must run once the page has finished, so that the
 * deferred URL and any pending ping are released. flushCallbackParams runs from
 * AdWebView.onMeasure, so callbacks carry the measured size.
 */
package com.qq.e.ads;

import android.content.Context;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.AdWebViewClient;
import com.qq.e.comm.PingThread;
import com.qq.e.sysinfo.AdTimestamps;
import com.qq.e.sysinfo.DebugLog;
import com.qq.e.sysinfo.LbsInfo;
import com.qq.e.sysinfo.SystemInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdWebController extends AdBase {
  // 已初始化的静态信息
  private static ConcurrentHashMap initInfo = new ConcurrentHashMap();

  public static ConcurrentHashMap getInitInfo() {
    return initInfo;
  }

  static {
    // Runs once when the class loads, so "inittime" holds the class load time for the whole
    // process and is shared by every controller.
    initInfo.put("inittime", System.currentTimeMillis() + "");
  }

  // 处理广告URL Scheme的类
  private AdWebViewClient webViewClient;

  public final AdWebViewClient getWebViewClient() {
    return webViewClient;
  }

  // 广告视图
  private AdView adView;
  // 上下文
  private Context context;
  // 端外请求的参数
  private HashMap params;
  // 广告展示的宽高
  private AdSize adSize;
  // 广告位ID
  private String posId;
  // 辅助获取广告应用信息的类
  private AppInfoHelper appInfoHelper;
  private String pendingLoadUrl;
  // 交互回调对象
  private AdPopupCallback webCallback;
  // 是否展示完毕
  private boolean loaded = false;
  // 是否自动请求广告
  private boolean autoLoad = true;
  // 存放等待发送的回调数据
  private HashMap pendingCallbackParams;
  /**
   * Every constructor call overwrites this, so it points to the most recently built controller.
   * initDetailWebView builds its view from it, so a controller must exist first.
   */
  protected static AdWebController instance;
  // 已经关闭的标记
  private boolean closed;

  private boolean popular = false;
  private String deferredUrl;
  /**
   * True means no ping is waiting. setPendingLoadUrl clears it and loadPendingUrl sets it back
   * when it starts the ping, so each stored URL is sent at most once.
   */
  private boolean urlLoadPending = true;
  // 标示广告页是否加载完毕
  private boolean pageLoaded;
  private boolean hasError;
  // 广告内部宽高
  protected static int width;
  /**
   * Together with width, this is the measured ad size in pixels. AdWebView.onMeasure writes it,
   * and callbacks report it as 'rw' and 'rh'. Because it is static, the last measured view sets it
   * for every controller.
   */
  protected static int height;
  private AdListener adListener;

  protected final boolean isLoaded() {
    return loaded;
  }

  protected final void markLoaded() {
    loaded = true;
  }

  protected final void clearAutoLoad() {
    autoLoad = false;
  }

  protected final void setWebCallback(AdPopupCallback ad) {
    webCallback = ad;
  }

  private static com.qq.e.comm.AdWebView detailWebView;

  protected static void initDetailWebView() {
    detailWebView = new com.qq.e.comm.AdWebView(instance);
  }

  protected static com.qq.e.comm.AdWebView getDetailWebView() {
    return detailWebView;
  }

  public final boolean hasError() {
    return hasError;
  }

  public final void setAdListener(AdListener adList) {
    this.adListener = adList;
  }

  protected final AdListener getAdListener() {
    return adListener;
  }

  protected final void setPendingLoadUrl(String url) {
    pendingLoadUrl = url;
    // The flag is cleared under the same lock that loadPendingUrl uses. The ping itself fires on
    // the next onPageLoaded.
    synchronized (this) {
      urlLoadPending = false;
    }
  }

  /**
   * Does nothing unless setPendingLoadUrl has stored a URL since the last send. The stored URL is
   * dropped after its ping thread starts.
   */
  private synchronized void loadPendingUrl() {
    if (!urlLoadPending) {
      urlLoadPending = true;
      new PingThread(pendingLoadUrl).start();
      pendingLoadUrl = null;
    }
  }

  protected final AppInfoHelper getAppInfoHelper() {
    return appInfoHelper;
  }

  public final void markClosed() {
    this.closed = true;
  }

  private AdActivity adActivity;

  protected final void setAdActivity(AdActivity adActivity) {
    this.adActivity = adActivity;
  }

  protected final AdActivity getAdActivity() {
    return adActivity;
  }

  protected final AdView getAdView() {
    return adView;
  }

  protected final void setAdView(AdView adView) {
    this.adView = adView;
  }

  /**
   * A null size falls back to a default AdSize. requestLocation is called before fillDeviceParams
   * reads the lat and lng values.
   */
  protected AdWebController(Context context, AdSize adSize, String publisherID) {
    this.context = context;
    this.webViewClient = new AdWebViewClient(this);
    this.popular = true;
    if (adSize == null) {
      adSize = new AdSize();
    }
    this.appInfoHelper = new AppInfoHelper(this.context);
    this.adSize = adSize;
    this.posId = publisherID;

    // params has no initializer, so it is always null here and a new map is created.
    if (params == null) {
      params = new HashMap();
    }
    SystemInfo.requestLocation(this.context);
    params.put("uid", SystemInfo.getAndroidId(this.context));
    params.put("mv", SystemInfo.getMarketVersion(this.context));
    params.put("lg", SystemInfo.getLanguage());
    params.put("w", SystemInfo.getScreenWidth(this.context) + "");
    params.put("h", SystemInfo.getScreenHeight(this.context) + "");
    params.put("an", SystemInfo.getPackageName(this.context));
    params.put("dd", SystemInfo.getScreenDensityDpi(this.context) + "");
    params.put("did", SystemInfo.getImeiHash(this.context));
    params.put("apil", SystemInfo.SDK_VERSION + "");
    params.put("md", SystemInfo.model);
    params.put("sdkv", "1.3");
    fillDeviceParams(params);

    AdTimestamps.initTime = System.currentTimeMillis();
    instance = this;
  }

  protected static AdWebController getInstance() {
    return instance;
  }

  @Override
  public Context getContext() {
    return this.adView.getContext();
  }

  /**
   * The data script goes in the body ahead of the sdk.js tag, so the global object already exists
   * when the SDK script runs. The script URL is the DebugLog base URL, the version segment and a
   * cache-buster built from the app's cache key.
   */
  protected final String buildHtml(AdRequest adRequest) {
    StringBuilder htmlBuilder = new StringBuilder();
    htmlBuilder.append("<html>").append("<head></head>").append("<body>")
        .append(buildScript(adRequest)).append("</body>")
        .append("<script src=").append(DebugLog.getBaseUrl()).append("1.3").append("/")
        .append("sdk.js")
        .append(DebugLog.buildCacheBuster(this.appInfoHelper.getCacheKey()))
        .append("></script>").append("</html>");
    return htmlBuilder.toString();
  }

  /**
   * Every value is wrapped in single quotes. For example, a 320 by 50 size with posId "p1" yields
   * 'adw':'320','pubid':'p1','posid':'p1','adh':'50'. The literal always ends with 'nver' followed
   * by the test parameters.
   */
  private String buildScript(AdRequest adRequest) {
    StringBuilder scriptBuilder = new StringBuilder();
    scriptBuilder.append("<script>").append("window['GDTMOBDATA'] = {");
    Set entries = params.entrySet();
    Iterator iterator = entries.iterator();

    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      String key = (String) entry.getKey();
      String value = (String) entry.getValue();
      // Each entry ends with a comma, so the fixed keys appended next continue the same object
      // literal.
      scriptBuilder.append("'" + key + "'" + ":" + "'" + value + "'" + ",");
    }
    scriptBuilder.append("'adw':'" + this.adSize.getWidth() + "',");
    scriptBuilder.append("'pubid':'" + this.posId + "',");
    scriptBuilder.append("'posid':'" + this.posId + "',");
    scriptBuilder.append("'adh':'" + this.adSize.getHeight() + "',");
    scriptBuilder.append("'adtype':" + "'" + this.adSize.getAdType() + "',");
    scriptBuilder.append("'nver':'2.1'");
    scriptBuilder.append("," + buildTestParams(adRequest));
    scriptBuilder.append("};");
    scriptBuilder.append("</script>");
    return scriptBuilder.toString();
  }

  /**
   * Builds the tail of the object: 'testad' unquoted, then 'rf' only when refresh is not -1, then
   * each key-value pair. For example, testad true and refresh 30 give 'testad':true,'rf':'30'.
   */
  private static String buildTestParams(AdRequest adRequest) {
    StringBuilder testIdBuilder = new StringBuilder();
    testIdBuilder.append("'testad':" + adRequest.getTestAd());
    if (adRequest.getRefresh() != -1)
      testIdBuilder.append(",'rf':" + "'" + adRequest.getRefresh() + "'");
    if (adRequest.getKeyValues() != null) {
      Set entries = adRequest.getKeyValues().entrySet();
      Iterator iterator = entries.iterator();

      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();
        String key = (String) entry.getKey();
        Object value = entry.getValue();
        testIdBuilder.append("," + "'" + key + "'" + ":" + "'" + value + "'");
      }
    }
    return testIdBuilder.toString();
  }

  /**
   * Writes the values that can change while the app runs. It is used both at construction and by
   * buildDeviceQuery, so each query reflects the current orientation, network and location.
   */
  private void fillDeviceParams(Map params) {
    params.put("so", SystemInfo.getOrientation(this.context));
    params.put("pn", SystemInfo.getNetworkType(this.context));
    params.put("dn", SystemInfo.getConnectionType(this.context));
    params.put("op", SystemInfo.getNetworkOperator(this.context));
    params.put("lat", SystemInfo.getLatitude());
    params.put("lng", SystemInfo.getLongitude());
  }

  /**
   * Reads fresh device values into a new map instead of reusing params. The LbsInfo text is
   * appended after the last trailing comma, and SizeCallbackHandler wraps the whole result in
   * braces.
   */
  protected final String buildDeviceQuery() {
    HashMap deviceParams = new HashMap();
    fillDeviceParams(deviceParams);
    Iterator iterator = deviceParams.entrySet().iterator();
    StringBuilder deviceQuery = new StringBuilder();
    while (iterator.hasNext()) {
      Map.Entry it = (Map.Entry) iterator.next();
      String key = (String) it.getKey();
      String value = (String) it.getValue();
      deviceQuery.append("'" + key + "'" + ":" + "'" + value + "'" + ",");
    }
    deviceQuery.append(LbsInfo.getLbsInfo(this.context));
    return deviceQuery.toString();
  }

  private Map handlers;

  protected final Map getHandlers() {
    return handlers;
  }

  public final void setHandlers(Map handlers) {
    this.handlers = handlers;
  }

  /**
   * Starts a PingThread with the page and ad load times as query values. Nothing is sent once
   * markClosed has been called.
   */
  public final void reportSpeed() {
    if (!this.closed) {
      String speedUrl = "http://speed.adnet.example/cgi-bin/r.cgi?" + "flag1=175&flag2=379&flag3=2&1=";
      speedUrl += AdTimestamps.pageLoadTime;
      speedUrl += "&2=" + AdTimestamps.adLoadTime;
      new PingThread(speedUrl).start();
    }
  }

  protected final synchronized void resetState() {
    hasError = false;
    pageLoaded = false;
  }

  /**
   * Sets the flag first, so that later loadUrlWhenReady calls load at once. It then releases the
   * pending ping and any URL deferred while the page was loading. The deferred URL is cleared so
   * it runs only once.
   */
  protected final void onPageLoaded() {
    synchronized (this) {
      pageLoaded = true;
    }
    loadPendingUrl();
    if ((deferredUrl != null) && (!deferredUrl.equals(""))) {
      adView.getWebView().loadUrl(deferredUrl);
      deferredUrl = null;
    }
  }

  private synchronized boolean isPageLoaded() {
    return pageLoaded;
  }

  // 页面已加载完毕则立即执行，否则等加载完毕后再执行
  public final void loadUrlWhenReady(String url) {
    // SizeCallbackHandler reads this flag through hasError() to pick its replay branch on later
    // calls.
    hasError = true;
    // While the page is loading only the latest URL is kept, and an earlier deferred one is
    // overwritten.
    if (isPageLoaded())
      adView.getWebView().loadUrl(url);
    else
      deferredUrl = url;
  }

  /**
   * Called from AdWebView.onMeasure after width and height are set. The map is cleared before
   * loading, so a stored callback runs once.
   */
  protected final void flushCallbackParams() {
    if (pendingCallbackParams != null) {
      String callbackUrl = buildCallbackUrl(pendingCallbackParams);
      pendingCallbackParams = null;
      adView.getWebView().loadUrl(callbackUrl);
    }
  }

  protected final void setPendingCallbackParams(HashMap params) {
    pendingCallbackParams = params;
  }

  /**
   * Produces javascript:cb([...],{'rw':w,'rh':h}); with an empty array when pkgname is absent. For
   * example, cb "f", pkgname "a.b", installed "true" and a 320 by 50 size give
   * javascript:f([{'a.b':true}],{'rw':320,'rh':50});
   */
  private static String buildCallbackUrl(HashMap params) {
    StringBuilder paramsBuilder;
    String cb = (String) params.get("cb");
    paramsBuilder = new StringBuilder();
    paramsBuilder.append("javascript:").append(cb)
        .append("(");

    String pkgname = (String) params.get("pkgname");
    if ((pkgname == null) || (pkgname.length() == 0)) {
      paramsBuilder.append("[]");

    } else {
      String installed = (String) params.get("installed");
      paramsBuilder.append("[")
          .append("{" + "'" + pkgname + "'" + ":" + installed + "}")
          .append("]");
    }

    paramsBuilder.append(",{" + "'rw':" + width + ","
        + "'rh':" + height + "});");
    return paramsBuilder.toString();
  }
}
