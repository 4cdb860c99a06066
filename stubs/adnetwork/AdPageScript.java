/*
 * Stand-in for the script of the ad network's pages (the banner, the interstitial and the app
 * wall). A real WebView runs that script, which talks to the library by navigating to
 * gdtmsg://e.qq.com/<path>?... ; Robolectric's WebView runs no script, so this class plays the
 * script's part: it hands the messages it is given to the WebView's client, as the WebView would,
 * and reads back what the library last asked the page to run.
 */
package adnetwork;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import static org.robolectric.Shadows.shadowOf;

public final class AdPageScript {
	private final WebView page;

	public AdPageScript(WebView page) {
		this.page = page;
	}

	/** Sends gdtmsg://e.qq.com/<path>?<key>=<value>&... ; values are URL-encoded. */
	public boolean send(String path, String... keysAndValues) {
		Uri.Builder b = new Uri.Builder().scheme("gdtmsg").authority("e.qq.com").path(path);
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			b.appendQueryParameter(keysAndValues[i], keysAndValues[i + 1]);
		}
		WebViewClient client = shadowOf(page).getWebViewClient();
		return client.shouldOverrideUrlLoading(page, b.build().toString());
	}

	/** Tells the page's client that the page has loaded, as the WebView would. */
	public void finishLoading() {
		// Passes a fixed URL, whereas a real WebView reports the URL of the page it actually
		// finished loading.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://e.qq.com/");
	}

	/** The last URL or javascript the library loaded into the page. */
	public String lastAnswer() {
		return shadowOf(page).getLastLoadedUrl();
	}

	/** The last HTML the library loaded into the page. */
	public String lastHtml() {
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}
}
