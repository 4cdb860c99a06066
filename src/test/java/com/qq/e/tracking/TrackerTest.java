/*
 * Checks that Tracker's session, plain, property, error and timing events, and the reports an ad
 * page sends through /mtareport, reach the report url as JSON POST bodies. setUp points AppInfo at
 * this server before any activity is built. reports() waits for, parses and orders the requests so
 * each test can index its events.
 */
package com.qq.e.tracking;

import static org.junit.Assert.*;

import android.app.Activity;

import adnetwork.AdNetworkServer;
import adnetwork.AdPageScript;

import com.milevio.client.core.AppInfo;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
  private AdNetworkServer server;
  private Activity activity;

  @Before
  public void setUp() throws Exception {
    server = new AdNetworkServer();
    AppInfo.setReportUrl(server.url("/report"));
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * Waits up to about 5 seconds for count requests, then demands exactly count, so one report too
   * many also fails.
   */
  private JSONObject[] reports(int count) throws Exception {
    for (int i = 0; i < 100 && server.requests().size() < count; i++) {
      Thread.sleep(50);
    }
    List<AdNetworkServer.Request> requests = server.requests();
    assertEquals(count, requests.size());
    JSONObject[] events = new JSONObject[count];
    for (int i = 0; i < count; i++) {
      assertEquals("POST", requests.get(i).method);
      events[i] = new JSONObject(requests.get(i).body);
    }
    // by event id, then type: the session's (2) and the error's (3) have no id
    java.util.Arrays.sort(events, (a, b) -> (a.optString("ei") + a.optInt("et"))
        .compareTo(b.optString("ei") + b.optInt("et")));
    // Events without an id sort by their type alone, so the session's key "2" and the error's "3"
    // come before any "com.qq.e/mad/..." id: index 0 is the session, 1 the error, and the rest
    // follow by id.
    return events;
  }

  @Test
  public void eachKindOfEventReachesTheReportServer() throws Exception {
    Tracker.init(activity, "1000");
    Tracker.track("click", "banner");
    Properties props = new Properties();
    props.put("k", "v");
    Tracker.trackWithProps("props", props);
    Tracker.trackError("crash", "in page");
    // The duration is given as text and must arrive as the number 1500 in du.
    Tracker.trackTiming("timing", "1500");
    JSONObject[] e = reports(5);
    JSONObject session = e[0];
    JSONObject error = e[1];
    assertEquals("Agdt1000", session.getString("ky"));
    assertEquals(0, session.getInt("ut"));
    assertEquals(server.url("/report"), session.getJSONObject("cfg").getString("ru"));
    assertEquals("robolectric", session.getString("md"));
    assertTrue(session.has("os") && session.has("lg") && session.has("sr"));
    assertTrue(error.getString("er").contains("com.qq.e/mad/crash: in page"));
    assertEquals(0, error.getInt("ea"));
    assertEquals("com.qq.e/mad/click", e[2].getString("ei"));
    assertEquals("banner", e[2].getJSONArray("ar").getString(0));
    assertEquals(1000, e[2].getInt("et"));
    assertEquals("v", e[3].getJSONObject("kv").getString("k"));
    assertEquals(1500, e[4].getLong("du"));
    // Every event must carry the session's ui and si, which ties it to that session.
    for (JSONObject event : e) {
      assertEquals(session.getString("ui"), event.getString("ui"));
      assertEquals(session.getInt("si"), event.getInt("si"));
      assertTrue(event.getLong("ts") > 0);
    }
  }

  @Test
  public void theAdPagesReportsAreTracked() throws Exception {
    AdPageScript page = new AdPageScript((android.webkit.WebView)
        new AdView(activity, new AdSize(), "1000", "2000").getChildAt(0));
    page.send("/mtareport", "eid", "plain", "val", "");
    page.send("/mtareport", "eid", "kvs", "kvs", "{\"a\":1}");
    page.send("/mtareport", "eid", "slow", "val", "20", "time", "1");
    // Neither val nor time is a number here; the report must come back as an error event with the
    // text oops.
    page.send("/mtareport", "eid", "bad", "val", "oops", "time", "s");
    // A report with no eid must produce nothing, since one more request would make reports(6)
    // fail.
    page.send("/mtareport", "val", "no event id");
    JSONObject[] e = reports(6); // the banner's session and adinit, and four page reports
    assertTrue(e[1].getString("er").contains("com.qq.e/mad/bad: oops"));
    assertEquals("com.qq.e/mad/adinit", e[2].getString("ei"));
    assertEquals(1, e[3].getJSONObject("kv").getInt("a"));
    assertEquals("", e[4].getJSONArray("ar").getString(0));
    assertEquals(20, e[5].getLong("du"));
  }
}
