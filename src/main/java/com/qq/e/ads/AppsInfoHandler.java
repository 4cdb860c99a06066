/*
 * Answers the page's question about which apps are installed. It takes a comma-separated apps list
 * and a JavaScript callback name from the URL, checks each package with the PackageManager, and
 * calls the callback with an array of pkgname and installed objects.
 */
package com.qq.e.ads;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.AdBase;
import com.qq.e.comm.UrlHandler;

import java.util.HashMap;

public final class AppsInfoHandler implements UrlHandler {
  @Override
  public final void handleUrl(Uri url, AdBase owner, WebView view) {
    String apps = url.getQueryParameter("apps");
    String jsCallback = url.getQueryParameter("callback");
    HashMap params = new HashMap();
    if ((jsCallback == null) || ("".equals(jsCallback))) {
      jsCallback = "GDTMOB.appsinfo";
    }
    params.put("cb", jsCallback);

    if (!(apps == null || apps.equals(""))) {
      StringBuilder jsonArray;
      // For example, "a.b,c.d" with only a.b installed yields
      // callback([{'pkgname':'a.b','installed':true},{'pkgname':'c.d','installed':false}]). split
      // drops trailing empty strings, so input made only of commas gives an empty array and
      // nothing is loaded.
      String[] packageNames = apps.split(",");
      if (packageNames.length > 0) {
        jsonArray = new StringBuilder();
        jsonArray.append("[");
        String firstPackageName = packageNames[0];
        jsonArray.append("{" + "'pkgname':'" + firstPackageName + "'").append(
            "," + "'installed':" + isAppInstalled(firstPackageName, owner)).append(
            "}");
        for (int i = 1; i < packageNames.length; i++) {
          String anotherPackageName = packageNames[i];
          jsonArray.append(",{" + "'pkgname':'" + anotherPackageName + "'")
              .append(
                  "," + "'installed':"
                      + isAppInstalled(anotherPackageName, owner))
              .append("}");
        }
        jsonArray.append("]");
        view.loadUrl("javascript:" + jsCallback + "(" + jsonArray + ")");
        return;
      }
    } else {
      view.loadUrl("javascript:" + jsCallback + "([])");
      return;
    }
  }

  /**
   * A package counts as not installed whenever the lookup throws NameNotFoundException.
   */
  private static boolean isAppInstalled(String packageName, AdBase owner) {
    try {
      owner.getContext().getPackageManager().getPackageInfo(
          packageName, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return false;
  }
}
