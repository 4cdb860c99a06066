/*
 * The example host app: one Activity that embeds the library as a host app does. It shows a
 * banner and fetches an ad, loads an interstitial and shows it once it arrives, and opens the app
 * wall. ExampleRun runs it under Robolectric with the ad network's stand-ins.
 */
package host;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdServiceManager;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.qq.e.ads.InterstitialAd;
import com.qq.e.appwall.GdtAppwall;

public class HostActivity extends Activity {
	/**
	 * One app id is shared by the banner, the interstitial and the app wall; each has its own
	 * position id.
	 */
	static final String APP_ID = "1000";
	AdView banner;
	InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		setContentView(root);

		banner = new AdView(this, new AdSize(), APP_ID, "2000", new AdListener() {
			public void onAdReceive() {
				System.out.println("host: banner onAdReceive");
			}

			public void onNoAd() {
				System.out.println("host: banner onNoAd");
			}
		});
		root.addView(banner);
		AdRequest request = new AdRequest();
		// Test ads are requested for the banner only.
		request.setTestAd(true);
		banner.fetchAd(request);

		interstitial = new InterstitialAd(this, APP_ID, "3000");
		// InterstitialAd keeps its listener in a static field, so this listener also replaces the
		// one used by any other instance.
		interstitial.setAdListener(new AdListener() {
			public void onAdReceive() {
				System.out.println("host: interstitial onAdReceive, showing it");
				// show() does nothing unless an ad was received and no interstitial is on screen.
				interstitial.show();
			}

			public void onNoAd() {
				System.out.println("host: interstitial onNoAd");
			}
		});
		interstitial.loadAd(new AdRequest());

		// The app wall is set up here, so openAppwall can show it later without further setup.
		GdtAppwall.init(this, APP_ID, "4000");
	}

	void openAppwall() {
		GdtAppwall.showAppwall();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are forwarded so the library can report on pause and replay on resume.
		AdServiceManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdServiceManager.onResume(this);
	}
}
