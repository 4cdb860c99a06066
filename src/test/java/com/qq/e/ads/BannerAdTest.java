package com.qq.e.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import adnetwork.AdNetworkServer;
import adnetwork.AdPageScript;

import com.qq.e.sysinfo.AdTimestamps;
import com.qq.e.sysinfo.HashUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
  private AdNetworkServer server;
  private Activity activity;
  private final int[] heard = new int[2];
  private AdView adView;
  private AdPageScript page;

  @Before
  public void setUp() throws Exception {
    server = new AdNetworkServer();
    server.route();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private void grant() {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  private void showBanner(String posId) {
    adView = new AdView(activity, new AdSize(), "1000", posId, new AdListener() {
      public void onAdReceive() { heard[0]++; }
      public void onNoAd() { heard[1]++; }
    });
    FrameLayout root = new FrameLayout(activity);
    activity.setContentView(root);
    root.addView(adView);
    AdRequest request = new AdRequest();
    request.setTestAd(true);
    request.setRefresh(60);
    request.addKeyValues("age", 30);
    adView.fetchAd(request);
    page = new AdPageScript(adView.getWebView());
  }

  private Intent nextStarted() {
    return shadowOf((Application) activity.getApplicationContext()).getNextStartedActivity();
  }

  @Test
  public void fetchAdLoadsThePageWithTheDeviceFactsAndTheRequest() {
    grant();
    showBanner("2000");
    String html = page.lastHtml();
    assertTrue(html, html.contains("'posid':'2000'"));
    assertTrue(html.contains("'adw':'320'") && html.contains("'adh':'50'"));
    assertTrue(html.contains("'testad':true,'rf':'60000','age':'30'"));
    assertTrue(html.contains("'md':'robolectric'") && html.contains("'an':'com.qq.e'"));
    assertTrue(html.contains("/1.3/sdk.js"));
    assertEquals(View.GONE, adView.getVisibility());
    adView.getWebView().measure(0, 0); // a scrolling parent leaves the size unspecified
    assertEquals(320, adView.getWebView().getMeasuredWidth());
    adView.fetchAd(new AdRequest());
    assertTrue(page.lastHtml().contains("'rf':'30000'"));
  }

  @Test
  public void theHashCoversEveryByteOfTheText() {
    assertEquals("A7BAC2239FCDCB3A067903D8077C4A07", HashUtil.md5("中文"));
  }

  @Test
  public void withoutThePermissionsANoticeShowsInsteadOfTheAd() {
    showBanner("2000");
    assertTrue(page.lastHtml().contains("INTERNET"));
    assertEquals(View.VISIBLE, adView.getVisibility());
  }

  @Test
  public void theListenerHearsTheAdArriveOrNotAndTheBannerShowsAndHides() {
    grant();
    showBanner("2000");
    page.send("/eventcb", "cbtype", "onnoad");
    page.send("/eventcb", "cbtype", "onadreceive");
    page.send("/eventcb");
    assertArrayEquals(new int[] {1, 1}, heard);
    page.send("/show");
    assertEquals(View.VISIBLE, adView.getVisibility());
    assertTrue(AdTimestamps.renderTime > 0);
    page.send("/hide");
    assertEquals(View.GONE, adView.getVisibility());
    page.send("/show");
    page.send("/destroy", "url", server.url("/close"));
    assertEquals(View.GONE, adView.getVisibility());
    assertEquals("<html></html>", page.lastHtml());
  }

  @Test
  public void pageFactsAreAnsweredThroughTheCallbacks() throws Exception {
    grant();
    showBanner("2000");
    page.send("/fillparams", "callback", "cbFill");
    assertTrue(page.lastAnswer(), page.lastAnswer().matches("javascript:cbFill\\(\\{.*'so':'p'.*,'rw':320,'rh':50\\}\\);"));
    page.finishLoading();
    page.send("/marktime");
    assertTrue(page.lastAnswer().matches("javascript:GDTMOB.timepot\\(\\[[1-9]\\d*,[1-9]\\d*,[1-9]\\d*,\\d+\\]\\)"));
    page.send("/appsinfo", "apps", "com.qq.e,com.absent.app", "callback", "cbApps");
    assertEquals("javascript:cbApps([{'pkgname':'com.qq.e','installed':true},"
        + "{'pkgname':'com.absent.app','installed':false}])", page.lastAnswer());
    page.send("/appsinfo");
    assertEquals("javascript:GDTMOB.appsinfo([])", page.lastAnswer());
    page.send("/appstatus", "app", "com.qq.e", "callback", "cbStatus");
    assertEquals("javascript:cbStatus([{'com.qq.e':5}]);", page.lastAnswer());
    page.send("/sessionstorage", "key", "k1", "val", "it's");
    assertEquals("javascript:GDTMOB.receiveMessage('gdtmsg://e.qq.com/sessionstorage?key=k1&val=it\\u0027s')", page.lastAnswer());
    page.send("/sessionstorage", "mod", "read", "key", "k1", "cb", "cbRead");
    assertEquals("javascript:cbRead({re:0,data:'it\\'s'});", page.lastAnswer());
    page.send("/sessionstorage", "mod", "read", "key", "k1", "cb", "alert(1)//");
    assertTrue(page.lastAnswer().startsWith("javascript:GDTMOB.receiveMessage("));
    page.send("/show");
    page.send("/statusnotify", "callback", "cbNotify", "pkgname", "com.qq.e");
    ShadowLooper.idleMainLooper();
    assertEquals("javascript:cbNotify([{'com.qq.e':true}],{'rw':320,'rh':50});", page.lastAnswer());
  }

  @Test
  public void navigationMessagesStartTheirActivitiesAndLoads() {
    grant();
    showBanner("2000");
    page.send("/innerbrowser", "url", "http://e.qq.com/landing");
    Intent browser = nextStarted();
    assertEquals(GdtBrowserActivity.class.getName(), browser.getComponent().getClassName());
    GdtBrowserActivity shown = Robolectric.buildActivity(GdtBrowserActivity.class, browser).setup().get();
    assertEquals("http://e.qq.com/landing", shadowOf(shown.webView).getLastLoadedUrl());
    ViewGroup layout = (ViewGroup) shown.webView.getParent();
    layout.getChildAt(0).performClick();
    assertTrue(shown.isFinishing());

    page.send("/popupdetail", "url", "http://e.qq.com/detail");
    Intent detail = nextStarted();
    assertEquals("http://e.qq.com/detail", detail.getStringExtra("detailUrl"));
    ActivityController<AdActivity> detailPage = Robolectric.buildActivity(AdActivity.class, detail).create();
    assertEquals("http://e.qq.com/detail", shadowOf(detailPage.get().webView).getLastLoadedUrl());
    page.send("/hidden");
    assertTrue(detailPage.get().isFinishing());

    page.send("/appdetail", "url", "market://details?id=com.other", "market", "");
    assertEquals("market://details?id=com.other", nextStarted().getDataString());
    page.send("/choosebroswer", "url", "http://e.qq.com/b");
    assertEquals("http://e.qq.com/b", nextStarted().getDataString());
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
        new ComponentName("com.browser", "com.browser.Main")).exported = true;
    page.send("/website", "url", "http://e.qq.com/w", "browser", "com.browser:com.browser.Main");
    assertEquals("com.browser", nextStarted().getComponent().getPackageName());
    page.send("/startapp", "pkgname", "com.absent.app");
    assertEquals("javascript:GDTMOB.failOnStart();", page.lastAnswer());
    page.send("/loadurl", "url", "http://e.qq.com/next");
    assertEquals("http://e.qq.com/next", page.lastAnswer());

    page.send("/popupad", "title", "A & B", "detailurl", "http://e.qq.com/d", "downloadurl", "http://e.qq.com/app.apk?ch=1&v=2");
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 下载
    Intent download = shadowOf((Application) activity.getApplicationContext()).getNextStartedService();
    assertEquals("A & B", download.getStringExtra("title"));
    assertEquals("http://e.qq.com/app.apk?ch=1&v=2", download.getStringExtra("url"));
  }

  @Test
  public void aPingIsSentAtOnceOrKeptUntilTheBannerShows() throws Exception {
    grant();
    showBanner("2000");
    page.send("/ping", "url", server.url("/ping/now"));
    assertNotNull(server.await("/ping/now", 3000));
    page.send("/ping", "url", server.url("/ping/shown"), "type", "1");
    ShadowLooper.idleMainLooper();
    Thread.sleep(200);
    assertNull(server.await("/ping/shown", 0));
    page.send("/show");
    ShadowLooper.idleMainLooper();
    adView.draw(new Canvas()); // the device draws the banner once it shows
    assertNotNull(server.await("/ping/shown", 3000));
  }

  @Test
  public void pauseSendsTheSpeedReportAndResumeReplays() throws Exception {
    grant();
    showBanner("2000");
    page.finishLoading();
    page.send("/eventcb", "cbtype", "onadreceive");
    AdServiceManager.onPause(activity);
    AdNetworkServer.Request report = server.await("/cgi-bin/r.cgi", 3000);
    assertEquals("speed.adnet.example", report.host);
    assertEquals("flag1=175&flag2=379&flag3=2&1=" + AdTimestamps.pageLoadTime + "&2=" + AdTimestamps.adLoadTime,
        report.query);
    assertTrue(AdTimestamps.pauseTime > 0 && AdTimestamps.adLoadTime > 0);
    AdServiceManager.onResume(activity);
    assertEquals("javascript:GDTMOB.playRepeat();", page.lastAnswer());
  }

  @Test
  public void theViewsOwnCallsActOnIt() {
    grant();
    showBanner("2000");
    adView.LoadJs("GDTMOB.x();");
    assertEquals("javascript:GDTMOB.x();", page.lastAnswer());
    adView.clearAdWebView();
    assertEquals("<html></html>", page.lastHtml());
    assertTrue(adView.setAdPopupEvent(new AdPopupCallback() {}));
    final boolean[] replaced = new boolean[1];
    adView.setAdListener(new AdListener() {
      public void onAdReceive() { replaced[0] = true; }
      public void onNoAd() {}
    });
    page.send("/eventcb", "cbtype", "onadreceive");
    assertTrue(replaced[0]);
    assertEquals(0, heard[0]);
  }
}
