/*
 * Covers the two ways an ad page's click downloads an app: the library's own DownloadService,
 * started by /download, and the platform DownloadManager, used by AdService for /download_sys.
 * Each test builds a banner, scripts its WebView, and then runs the queued service by hand,
 * because Robolectric only records a startService call. Results are read from the page's
 * JavaScript answers, the started install activity, the notifications and the pings
 * AdNetworkServer recorded. System downloads are ended by calling SystemDownloads.finish with the
 * wanted status.
 */
package com.qq.e.comm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import adnetwork.AdNetworkServer;
import adnetwork.AdPageScript;

import com.milevio.client.core.AppInfo;
import com.qq.e.SystemDownloads;

import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
  private AdNetworkServer server;
  private Activity activity;
  private Application app;
  private byte[] apk;

  @Before
  public void setUp() throws Exception {
    server = new AdNetworkServer();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    app = activity.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    apk = Files.readAllBytes(Paths.get("target/resources.ap_")); // an apk that aapt packaged
    server.serveChunked("/apps/one.apk", apk); // no length ahead: the download ends with the stream
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * Each call makes a new banner, puts it in a new content view and fetches an ad, then scripts
   * the banner's first child as its WebView, so a second call gives a page with its own answers.
   */
  private AdPageScript banner() {
    AdView adView = new AdView(activity, new AdSize(), "1000", "2000");
    FrameLayout root = new FrameLayout(activity);
    activity.setContentView(root);
    root.addView(adView);
    adView.fetchAd(new AdRequest());
    return new AdPageScript((WebView) adView.getChildAt(0));
  }

  /**
   * Pops the next intent Robolectric recorded for startService, or null when none is left, which
   * tests use to show that a click started nothing.
   */
  private Intent nextService() {
    return shadowOf(app).getNextStartedService();
  }

  /**
   * Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each time so
   * tasks posted there can reach the page; the closing assertEquals turns a timeout into a failure
   * that shows both answers.
   */
  private void waitForMain(AdPageScript page, String answer) throws Exception {
    for (int i = 0; i < 100 && !answer.equals(page.lastAnswer()); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(answer, page.lastAnswer());
  }

  @Test
  public void theLibrarysOwnDownloaderFetchesInstallsAndReports() throws Exception {
    AdPageScript page = banner();
    page.send("/download", "url", server.url("/apps/one.apk"), "pkgname", "com.app.one",
        "title", "One", "unstartapp", "true", "dlping", server.url("/dl/one"),
        "dledping", server.url("/dled/one"), "dlerrping", server.url("/dlerr/one"));
    Intent start = nextService();
    assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
    // Start id 1; the answer with status 2 already exists when startCommand returns, while the one
    // with status 1 only appears after waitForMain has run the main looper.
    Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
    assertEquals("javascript:GDTMOB.appInfoStatus([{'com.app.one':2}]);", page.lastAnswer());
    waitForMain(page, "javascript:GDTMOB.appInfoStatus([{'com.app.one':1}]);");
    // The downloaded file must be one.apk under downloadDir and hold exactly the served bytes.
    File file = new File(ApkDownloadTask.downloadDir, "one.apk");
    assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    assertNotNull(server.await("/dl/one", 3000));
    assertNotNull(server.await("/dled/one", 3000));
    // The install is an activity intent whose data is that file's uri and whose type is the
    // package-archive MIME type.
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(Uri.fromFile(file), install.getData());
    assertEquals("application/vnd.android.package-archive", install.getType());
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals("点击安装", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());

    // the same app again, from another page: the valid file installs at once and that page hears it
    page = banner();
    page.send("/download", "url", server.url("/apps/one.apk"), "pkgname", "com.app.one", "unstartapp", "true");
    // There is no waitForMain this time: status 4 and the install intent must both be in place as
    // soon as startCommand returns.
    Robolectric.buildService(DownloadService.class, nextService()).create().startCommand(0, 2);
    assertEquals("javascript:GDTMOB.appInfoStatus([{'com.app.one':4}]);", page.lastAnswer());
    assertEquals(Uri.fromFile(file), shadowOf(app).getNextStartedActivity().getData());
  }

  @Test
  public void aFailedDownloadReportsAndOffersARetry() throws Exception {
    // Sends the usage reports to this server so the downloaderr event can be read from the
    // recorded POST bodies below.
    AppInfo.setReportUrl(server.url("/report"));
    AdPageScript page = banner();
    // This url names a loopback port the server does not listen on, so the fetch fails.
    page.send("/download", "url", "http://127.0.0.1:1/apps/two.apk", "pkgname", "com.app.two",
        "title", "Two", "unstartapp", "true", "dlerrping", server.url("/dlerr/two"));
    Robolectric.buildService(DownloadService.class, nextService()).create().startCommand(0, 1);
    waitForMain(page, "javascript:GDTMOB.appInfoStatus([{'com.app.two':3}]);");
    assertNotNull(server.await("/dlerr/two", 3000));
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The task is found by its url, and its notify id picks that task's own notification out of
    // any others.
    Notification two = shadowOf(nm).getNotification(DownloadTasks.find("http://127.0.0.1:1/apps/two.apk").getNotifyId());
    assertEquals("下载失败,点击重试", shadowOf(two).getContentText());
    String report = null;
    // The report is sent in the background, so this polls the recorded requests for a body
    // containing downloaderr and keeps its ei field; a later match replaces an earlier one.
    for (int i = 0; i < 100 && report == null; i++) {
      Thread.sleep(50);
      for (AdNetworkServer.Request r : server.requests()) {
        report = r.body.contains("downloaderr") ? new JSONObject(r.body).getString("ei") : report;
      }
    }
    assertEquals("com.qq.e/mad/downloaderr", report);

    // a second download's notification leaves the first one's click to retry it
    page.send("/download", "url", "http://127.0.0.1:1/apps/three.apk", "pkgname", "com.app.three", "unstartapp", "true");
    Robolectric.buildService(DownloadService.class, nextService()).create().startCommand(0, 2);
    waitForMain(page, "javascript:GDTMOB.appInfoStatus([{'com.app.three':3}]);");
    // Firing two's saved contentIntent queues a DownloadService start whose url extra is two's
    // url, not three's.
    two.contentIntent.send();
    assertEquals("http://127.0.0.1:1/apps/two.apk", nextService().getStringExtra("url"));
    // With only a package name and no url, the message must queue no service start, which the null
    // below checks.
    page.send("/download", "pkgname", "com.app.two");
    assertNull(nextService());
  }

  @Test
  public void theBannersSystemDownloadInstallsOrIsDownloadedAgainAfterAFailure() throws Exception {
    AdPageScript page = banner();
    String[] click = {"url", server.url("/apps/six.apk"), "pkgname", "com.app.six",
        "dlping", server.url("/dl/six"), "dledping", server.url("/dled/six"), "dlerrping", server.url("/dlerr/six")};
    page.send("/download_sys", click);
    Intent start = nextService();
    assertEquals(com.qq.e.ads.AdService.class.getName(), start.getComponent().getClassName());
    Robolectric.buildService(com.qq.e.ads.AdService.class, start).create().startCommand(0, 1);
    assertNotNull(server.await("/dl/six", 3000));
    DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    page.send("/download_sys", click); // still downloading: nothing new
    assertNull(nextService());

    // lastId finds the request AdService queued; ending it as failed must send the error ping and
    // leave one notification.
    SystemDownloads.finish(app, dm, SystemDownloads.lastId(dm), DownloadManager.STATUS_FAILED);
    assertNotNull(server.await("/dlerr/six", 3000));
    assertEquals(1, shadowOf(nm).size());
    page.send("/download_sys", click); // the next click downloads again
    Robolectric.buildService(com.qq.e.ads.AdService.class, nextService()).create().startCommand(0, 2);
    // Starting the retry clears the failure notification before the new download ends.
    assertEquals(0, shadowOf(nm).size());
    long id = SystemDownloads.lastId(dm);
    SystemDownloads.finish(app, dm, id, DownloadManager.STATUS_SUCCESSFUL);
    assertNotNull(server.await("/dled/six", 3000));
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(shadowOf(shadowOf(dm).getRequest(id)).getDestination(), install.getData());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals(1, shadowOf(nm).size());
    // AdService must be recorded as stopped after this success.
    assertEquals(com.qq.e.ads.AdService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
  }

  @Test
  public void aSystemDownloadEndsWhileAnotherClickAwaitsItsService() throws Exception {
    AdPageScript page = banner();
    // Nine's service start is run at once, so seven's click below arrives while nine's download is
    // unfinished.
    page.send("/download_sys", "url", server.url("/apps/nine.apk"), "pkgname", "com.app.nine", "dlerrping", server.url("/dlerr/nine"));
    Robolectric.buildService(com.qq.e.ads.AdService.class, nextService()).create().startCommand(0, 1);
    page.send("/download_sys", "url", server.url("/apps/seven.apk"), "pkgname", "com.app.seven");
    assertNotNull(nextService()); // not started yet: seven has no download id
    DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    // Ending nine while seven's start intent is still unhandled must not lose nine's result: its
    // error ping is still sent.
    SystemDownloads.finish(app, dm, SystemDownloads.lastId(dm), DownloadManager.STATUS_FAILED);
    assertNotNull(server.await("/dlerr/nine", 3000));
  }
}
