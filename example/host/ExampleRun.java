/*
 * Runs the example host under Robolectric (Android's host here) against the ad network's
 * stand-ins, and prints what the library did: the pages it loaded, the listener's calls, the
 * answers it gave the pages and the requests the stand-in server received.
 * Run: mvn -B -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import adnetwork.AdNetworkServer;
import adnetwork.AdPageScript;

import com.milevio.client.core.AppInfo;
import com.qq.e.ads.InterstitialAd;
import com.qq.e.appwall.AppwallActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	/**
	 * Cuts long text to its first 300 characters plus "...". A 450-character page prints as 300
	 * characters and "...".
	 */
	private static void say(String what, String text) {
		System.out.println(what + ": " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
	}

	@Test
	public void run() throws Exception {
		AdNetworkServer server = new AdNetworkServer();
		server.route();
		// The /conf answer carries jsver "7" and an empty adshowtouser.
		server.serve("/conf", "{\"appwall\":{\"jsver\":\"7\",\"adshowtouser\":\"\"}}");
		// Reports go to the local server; this has to happen before the host activity is built,
		// because the library can start posting events during onCreate.
		AppInfo.setReportUrl(server.url("/report"));
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// The config address is stored under "confurl" in the "adconfig" preferences before the
		// host activity is built. The host's onCreate initialises the library, so the address has
		// to be in place by then.
		app.getSharedPreferences("adconfig", Context.MODE_PRIVATE).edit()
				.putString("confurl", server.url("/conf")).commit();
		// The permissions are granted before setup because onCreate already fetches the banner.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// setup runs create, start and resume, so the banner fetch and the interstitial load have
		// already started when this returns.
		ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
		HostActivity activity = host.get();

		// The cast relies on the AdView's first child being its WebView.
		AdPageScript banner = new AdPageScript((WebView) activity.banner.getChildAt(0));
		say("banner page", banner.lastHtml());
		banner.finishLoading();
		banner.send("/fillparams", "callback", "GDTMOB.fill");
		say("banner answer", banner.lastAnswer());
		banner.send("/eventcb", "cbtype", "onadreceive");
		// After the receive event, the show message makes the banner visible, so isShown can
		// report true.
		banner.send("/show");
		say("banner shown", String.valueOf(activity.banner.isShown()));
		banner.send("/ping", "url", server.url("/ping/banner"));

		// The field is package-private in com.qq.e.ads, so code in the host package can only reach
		// it through reflection.
		Field field = InterstitialAd.class.getDeclaredField("webView");
		field.setAccessible(true);
		AdPageScript interstitial = new AdPageScript((WebView) field.get(activity.interstitial));
		say("interstitial page", interstitial.lastHtml());
		// The host's listener calls show() from onAdReceive, so a dialog is expected to exist once
		// this message has been handled.
		interstitial.send("/interstitialreceive", "apurl", server.url("/ap/interstitial"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		say("interstitial shown", String.valueOf(dialog != null && dialog.isShowing()));
		interstitial.send("/interstitialclose");
		say("interstitial shown after close", String.valueOf(dialog.isShowing()));

		// showAppwall starts an activity. Its intent is taken from the shadow and built here,
		// because Robolectric does not launch it by itself.
		activity.openAppwall();
		Intent wallIntent = shadowOf(activity).getNextStartedActivity();
		ActivityController<AppwallActivity> wall = Robolectric.buildActivity(AppwallActivity.class, wallIntent).setup();
		AdPageScript wallPage = new AdPageScript(firstWebView(wall.get()));
		say("app wall page", wallPage.lastHtml());
		wallPage.send("/appsinfo", "apps", "com.qq.e,com.other.app", "callback", "GAppWall.apps");
		say("app wall answer", wallPage.lastAnswer());
		wallPage.send("/closewall");
		say("app wall closed", String.valueOf(wall.get().isFinishing()));

		// Pausing the host reaches AdServiceManager.onPause through HostActivity.onPause.
		host.pause();
		// Each await waits up to 3000 ms for its path. The extra 500 ms sleep lets any other
		// request in flight arrive before the list is printed.
		server.await("/cgi-bin/r.cgi", 3000);
		server.await("/ap/interstitial", 3000);
		server.await("/conf", 3000);
		Thread.sleep(500);
		for (AdNetworkServer.Request r : server.requests()) {
			say("stand-in server received", r.toString());
		}
		server.stop();
	}

	/**
	 * The content view's first child is the wall layout, and that layout's first child is the web
	 * view. A different layout makes one of the casts throw.
	 */
	private static WebView firstWebView(android.app.Activity activity) {
		android.view.ViewGroup content = activity.findViewById(android.R.id.content);
		android.view.ViewGroup wallLayout = (android.view.ViewGroup) content.getChildAt(0);
		return (WebView) wallLayout.getChildAt(0);
	}
}
