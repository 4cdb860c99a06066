/*
 * Full-screen activity that hosts the shared AppwallWebView held by AppwallManager. On create it
 * points the web view's "/closewall" handler at this activity, reusing the handler across
 * launches. It then loads the page and adds the view to a vertical layout. onResume calls the
 * page's GDTMOB.onAppResume hook, and onDestroy detaches the view so the next launch can add the
 * same instance again.
 */
package com.qq.e.appwall;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.Map;

@SuppressWarnings("deprecation")
public class AppwallActivity extends Activity {

    private LinearLayout rootLayout;
    private AppwallWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lpFill = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        rootLayout.setLayoutParams(lpFill);

        // check useful permission
        boolean hasPermission = true;
        if (this.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
            hasPermission = false;
        }
        if (hasPermission
                && this.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
            hasPermission = false;
        }
        if (hasPermission
                && this.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            hasPermission = false;
        }
        if (hasPermission) {
            if (this.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                hasPermission = false;
            }
        }

        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this, AdService.class);
        PackageManager pm = this.getPackageManager();
        pm.resolveService(serviceIntent, PackageManager.MATCH_DEFAULT_ONLY);

        webView = AppwallManager.peekInstance().getWebView();
        // The web view outlives this activity, so its handler table may already hold a close
        // handler bound to a finished activity. Rebinding it makes closing act on this one.
        Map handlers = webView.client.handlers;
        if (handlers.get("/closewall") == null) {
            handlers.put("/closewall", new AppwallCloseHandler(this));
        }
        else {
            ((AppwallCloseHandler) handlers.get("/closewall")).setActivity(this);
        }
        webView.loadPage();
        // onDestroy removes the view again. A view that still has a parent can't be added to
        // another layout, so without that the next launch would fail here.
        rootLayout.addView(webView);
        setContentView(rootLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.loadUrl("javascript:GDTMOB.onAppResume();");
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the key. If finish throws, returning false
        // leaves the key unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                this.finish();
            } catch (Throwable e) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rootLayout.removeAllViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
