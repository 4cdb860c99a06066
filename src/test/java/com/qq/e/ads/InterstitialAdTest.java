/*
 * Runs two interstitial ads in turn through load, arrival, display and close over a landscape
 * Robolectric activity, with AdPageScript playing the ad page's messages and AdNetworkServer
 * recording the ping. Each round shows that show() does nothing before the page reports an ad, and
 * that the dialog takes the size sent in /containerconfig. It also shows that the activity is held
 * in portrait while the dialog is up and given back landscape on close.
 */
package com.qq.e.ads;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;

import adnetwork.AdNetworkServer;
import adnetwork.AdPageScript;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
  private AdNetworkServer server;
  private Activity activity;
  /**
   * Counts onAdReceive calls over both rounds, so after round i it must be exactly i.
   */
  private int received;

  @Before
  public void setUp() throws Exception {
    server = new AdNetworkServer();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Landscape at the start makes both the switch to portrait and the return after close visible.
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void twoInterstitialsInTurnArriveShowOverTheActivityAndClose() throws Exception {
    for (int i = 1; i <= 2; i++) {
      InterstitialAd ad = new InterstitialAd(activity, "1000", "3000");
      ad.setAdListener(new AdListener() {
        public void onAdReceive() { received++; }
        public void onNoAd() {}
      });
      ad.loadAd(new AdRequest());
      AdPageScript page = new AdPageScript(ad.webView);
      assertTrue(page.lastHtml().contains("'adtype':'interstitial'"));
      ad.show();
      assertNull("nothing shows before the ad arrives", ad.dialog);
      page.send("/containerconfig", "width", "300", "height", "400");
      page.send("/interstitialreceive", "apurl", server.url("/ap/" + i));
      assertEquals(i, received);
      ad.show();
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertTrue(dialog.isShowing());
      assertEquals(300, dialog.getWindow().getAttributes().width);
      assertEquals(400, dialog.getWindow().getAttributes().height);
      assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
      assertNotNull(server.await("/ap/" + i, 3000));
      page.send("/interstitialclose");
      assertFalse(dialog.isShowing());
      assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
  }
}
