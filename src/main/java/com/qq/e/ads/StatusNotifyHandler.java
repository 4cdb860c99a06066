/*
 * Answers the page's question about whether one package is installed. It needs a callback name,
 * then leaves the answer on the AdWebController until the view is next measured.
 */
package com.qq.e.ads;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;

import java.util.HashMap;

public final class StatusNotifyHandler implements UrlHandler {
  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    String callback = url.getQueryParameter("callback");
    if ((callback == null) || (callback.length() == 0)) {
      return;
    }
    String pkgName = url.getQueryParameter("pkgname");
    HashMap params = new HashMap();
    params.put("cb", callback);
    params.put("pkgname", pkgName);
    boolean installed = false;
    try {
      owner.getContext().getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
      installed = true;
    } catch (Exception e) {
    }
    // The values are strings, so installed becomes "true" or "false". A lookup that throws counts
    // as not installed; for example, com.qq.e gives cb, pkgname and "true".
    params.put("installed", installed + "");
    ((AdWebController) owner).setPendingCallbackParams(params);
    // 回调在广告宽高量好之后由 AdWebView.onMeasure 发出
    view.requestLayout();
  }
}
