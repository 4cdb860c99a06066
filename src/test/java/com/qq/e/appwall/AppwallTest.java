package com.qq.e.appwall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;

import adnetwork.AdNetworkServer;
import adnetwork.AdPageScript;

import com.qq.e.comm.DownloadService;

import com.qq.e.SystemDownloads;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppwallTest {
  private AdNetworkServer server;
  private Activity activity;
  private Application app;
  private SharedPreferences settings;

  @Before
  public void setUp() throws Exception {
    server = new AdNetworkServer();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    app = activity.getApplication();
    settings = app.getSharedPreferences("adconfig", Context.MODE_PRIVATE);
    settings.edit().putString("confurl", server.url("/conf")).commit();
    newProcess();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** The wall's manager and view live as long as the process: a new test starts a new one. */
  private static void newProcess() throws Exception {
    for (String name : new String[] {"instance", "webView"}) {
      Field f = AppwallManager.class.getDeclaredField(name);
      f.setAccessible(true);
      f.set(null, null);
    }
  }

  private ActivityController<AppwallActivity> showWall() {
    GdtAppwall.showAppwall();
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(AppwallActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(AppwallActivity.class, intent).setup();
  }

  private AdPageScript page() {
    return new AdPageScript(AppwallManager.peekInstance().getWebView());
  }

  private void idleUntil(String key) throws Exception {
    for (int i = 0; i < 100 && settings.getString(key, null) == null; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
  }

  @Test
  public void initFetchesTheSettingsAndShowAppwallOpensTheWallUntilClosed() throws Exception {
    server.serve("/conf", "{\"appwall\":{\"jsver\":\"7\",\"adshowtouser\":\"1\",\"noDetectDownload\":\"1\"}}");
    GdtAppwall.init(activity, "1000", "4000", true);
    assertNotNull(server.await("/conf", 3000));
    idleUntil("jsver");
    assertEquals("1", settings.getString("adshowtouser", null));
    ActivityController<AppwallActivity> wall = showWall();
    String html = page().lastHtml();
    assertTrue(html, html.contains("'posid':'4000','adtype':'maw','testad':true};"));
    assertTrue(html.contains("'md':'robolectric'") && html.contains("'an':'com.qq.e'"));
    assertFalse(html.contains("&ver="));
    assertTrue(wall.get().onKeyDown(KeyEvent.KEYCODE_BACK, null));
    assertTrue(wall.get().isFinishing());

    // the next start uses the stored settings: the script's version, pings at once
    newProcess();
    GdtAppwall.init(activity, "1000", "4001");
    ActivityController<AppwallActivity> second = showWall();
    assertTrue(page().lastHtml().contains("'posid':'4001','adtype':'maw','testad':false};"));
    assertTrue(page().lastHtml().contains("sdk.js?_=1&ver=7") || page().lastHtml().contains("&ver=7>"));
    page().send("/ping", "url", server.url("/ping/first"), "type", "1");
    assertNotNull(server.await("/ping/first", 3000));
    page().send("/closewall");
    assertTrue(second.get().isFinishing());
  }

  @Test
  public void theWallPagesMessagesReachTheirHandlers() throws Exception {
    GdtAppwall.init(activity, "1000", "4000");
    AdPageScript page = page();
    page.send("/ping", "url", server.url("/ping/now"));
    assertNotNull(server.await("/ping/now", 3000));
    page.send("/ping", "url", server.url("/ping/kept"), "type", "1");
    ActivityController<AppwallActivity> wall = showWall();
    Thread.sleep(200);
    assertNull(server.await("/ping/kept", 0));
    AppwallManager.peekInstance().getWebView().draw(new Canvas()); // the device draws the wall
    assertNotNull(server.await("/ping/kept", 3000));
    page.send("/ping", "url", server.url("/ping/post"), "type", "1", "method", "post", "data", "a=1&&b=2");
    AdNetworkServer.Request post = server.await("/ping/post", 3000);
    assertEquals("POST", post.method);
    assertEquals("a=1&b=2", post.body);

    page.send("/appsinfo", "apps", "com.qq.e,com.absent.app", "infotype", "13", "callback", "cbApps");
    assertEquals("javascript:cbApps([{'pkgname':'com.qq.e','installed':true,'ver':'0'},"
        + "{'pkgname':'com.absent.app','installed':false}])", page.lastAnswer());
    page.send("/appsinfo", "apps", "com.absent.app", "infotype", "2", "callback", "cbDl");
    assertEquals("javascript:cbDl([{'pkgname':'com.absent.app','download':false,'downloadfilever':null}])",
        page.lastAnswer());
    page.send("/appsinfo", "callback", "cbApps");
    assertTrue(page.lastAnswer().startsWith("javascript:GDTMOB.receiveMessage("));
    page.send("/appstatus", "app", "com.qq.e,com.absent.app", "callback", "cbStatus");
    assertTrue(page.lastAnswer().contains("{'com.qq.e':5}") && page.lastAnswer().contains("{'com.absent.app':0}"));
    page.send("/startapp", "pkgname", "com.absent.app");
    assertEquals("javascript:GDTMOB.failOnStart();", page.lastAnswer());
    page.send("/loadurl", "url", "http://e.qq.com/more");
    assertEquals("http://e.qq.com/more", page.lastAnswer());
    Object before = shadowOf(AppwallManager.peekInstance().getWebView()).getLastLoadDataWithBaseURL();
    page.send("/reloadpage");
    assertNotSame(before, shadowOf(AppwallManager.peekInstance().getWebView()).getLastLoadDataWithBaseURL());
    page.send("/website", "url", "http://e.qq.com/site");
    assertEquals("http://e.qq.com/site", shadowOf(app).getNextStartedActivity().getDataString());
    page.send("/log", "msg", "the wall's log");
    assertEquals("javascript:GDTMOB.receiveMessage('gdtmsg://e.qq.com/log?msg=the wall\\u0027s log')", page.lastAnswer());
    assertEquals("the wall's log", ShadowLog.getLogsForTag("gdtmob_sdk").get(0).msg);
    page.send("/adlog", "msg", "ad log");
    assertTrue(ShadowLog.getLogsForTag("gdt_ad_log").stream().anyMatch(l -> l.msg.equals("ad log")));
  }

  @Test
  public void theWallsSystemDownloadInstallsAndTheInstalledAppsNewsReachesTheWall() throws Exception {
    GdtAppwall.init(activity, "1000", "4000");
    showWall();
    AdPageScript page = page();
    String[] click = {"url", server.url("/apps/five.apk"), "pkgname", "com.app.five",
        "dlping", server.url("/dl/five"), "dledping", server.url("/dled/five"), "dlerrping", server.url("/dlerr/five")};
    page.send("/download_sys", click);
    Robolectric.buildService(AdService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    assertNotNull(server.await("/dl/five", 3000));
    DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    SystemDownloads.finish(app, dm, SystemDownloads.lastId(dm), DownloadManager.STATUS_FAILED);
    assertEquals("javascript:GAppWall.appStatusNotify({'com.app.five':3});", page.lastAnswer());
    assertNotNull(server.await("/dlerr/five", 3000));
    assertEquals(1, shadowOf(nm).size());

    page.send("/download_sys", click); // the retry
    Robolectric.buildService(AdService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
    long id = SystemDownloads.lastId(dm);
    File apk = new File(Uri.parse(shadowOf(shadowOf(dm).getRequest(id)).getDestination().toString()).getPath());
    apk.getParentFile().mkdirs();
    Files.write(apk.toPath(), Files.readAllBytes(Paths.get("target/resources.ap_")));
    SystemDownloads.finish(app, dm, id, DownloadManager.STATUS_SUCCESSFUL);
    assertEquals("javascript:GAppWall.appStatusNotify({'com.app.five':1});", page.lastAnswer());
    assertNotNull(server.await("/dled/five", 3000));
    assertEquals(apk, new File(shadowOf(app).getNextStartedActivity().getData().getPath()));
    assertEquals(AdService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    assertEquals(1, shadowOf(nm).size());

    // a second app's notification leaves the first one's click to install the first
    page.send("/download_sys", "url", server.url("/apps/eight.apk"), "pkgname", "com.app.eight");
    Robolectric.buildService(AdService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 3);
    SystemDownloads.finish(app, dm, SystemDownloads.lastId(dm), DownloadManager.STATUS_FAILED);
    assertEquals(2, shadowOf(nm).size());
    shadowOf(nm).getNotification(DownloadClickHandler.getTask("com.app.five").getNotificationId()).contentIntent.send();
    assertEquals("com.app.five", shadowOf(app).getNextStartedService().getStringExtra("pkgname"));

    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.app.five")));
    ShadowLooper.idleMainLooper();
    assertEquals("javascript:GAppWall.appStatusNotify({'com.app.five':5});", page.lastAnswer());
    assertEquals(1, shadowOf(nm).size());
    page.send("/download_sys", click); // downloaded already: installs
    assertEquals(apk, new File(shadowOf(app).getNextStartedActivity().getData().getPath()));
  }

  @Test
  public void theWallInstallsWhatTheLibrarysDownloaderFetched() throws Exception {
    server.serve("/apps/seven.apk", Files.readAllBytes(Paths.get("target/resources.ap_")));
    GdtAppwall.init(activity, "1000", "4000");
    showWall();
    AdPageScript page = page();
    page.send("/installapp", "pkgname", "com.app.seven", "callback", "cbInstall");
    assertEquals("javascript:cbInstall([{'com.app.seven':4}]);", page.lastAnswer());
    page.send("/download", "url", server.url("/apps/seven.apk"), "pkgname", "com.app.seven", "unstartapp", "true");
    Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    Intent installed = null;
    for (int i = 0; i < 100 && installed == null; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
      installed = shadowOf(app).getNextStartedActivity();
    }
    page.send("/installapp", "pkgname", "com.app.seven");
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(installed.getData(), install.getData());
    assertTrue(new File(install.getData().getPath()).getName().equals("seven.apk"));
  }
}
