/*
 * Portrait activity without a title bar that shows an ad's detail page. It uses the WebView
 * supplied by AdWebController and loads the URL passed in the "detailUrl" intent extra. It
 * registers itself with the controller, notifies the page script when the app resumes and empties
 * its layout on destroy.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class AdActivity extends Activity {
	WebView webView;
	private LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);
		try{
		layout = (LinearLayout) findViewById(0);
		webView = null;
		if (layout == null) {
			layout = new LinearLayout(this);
			layout.setId(0);

			// The activity is handed to the controller before its web view is fetched and
			// attached.
			AdWebController.getInstance().setAdActivity(this);
			webView = AdWebController.getDetailWebView();
			layout.addView(webView, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT));
			setContentView(layout);

		}
		String url = getIntent().getStringExtra("detailUrl");
		// Any exception during setup or loading is caught and ignored, so the activity stays open
		// with no page loaded.
		webView.loadUrl(url);
		}catch(Throwable e){}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			// Calls a function in the loaded page so the page can react to the app coming back.
			webView.loadUrl("javascript:GDTMOB.onAppResume();");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
		webView = null;
		layout.removeAllViews();
		}catch(Throwable e){}
	}
}
