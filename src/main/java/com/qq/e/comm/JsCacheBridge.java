/*
 * Lets page script keep strings in the shared map from AdWebController.getInitInfo. mod=read
 * returns the value for key through a named callback, and mod=del removes the key. Any other mod,
 * including none, stores val under key. Reads run only when the callback name passes
 * isCallbackName.
 */
package com.qq.e.comm;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.ads.AdWebController;

import java.util.Map;

public final class JsCacheBridge implements UrlHandler {

    @Override
    public final void handleUrl(Uri data, AdBase ad, WebView webView) {
        Map evtMap = AdWebController.getInitInfo();
        String mod = data.getQueryParameter("mod");
        String key = data.getQueryParameter("key");
        String callback = data.getQueryParameter("cb");

        if ((mod != null) && (mod.equalsIgnoreCase("read"))) {
            if (!isCallbackName(callback)) {
                return;
            }
            String value = (String) evtMap.get(key);
            // escape the value so it stays inside the quoted JS string
            if (value != null) {
                // Backslashes are doubled first so that the later escapes are not doubled again;
                // it's becomes it\'s.
                value = value.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
            }
            // A missing key leaves value null, which append writes as the text null inside the
            // quotes.
            StringBuilder sb =
                    new StringBuilder("javascript:").append(callback).append(
                            "({re:0,data:'").append(value).append("'});");
            webView.loadUrl(sb.toString());
        } else if ((mod != null) && (mod.equalsIgnoreCase("del"))) {
            evtMap.remove(key);
        } else {
            String val = data.getQueryParameter("val");
            evtMap.put(key, val);
        }

    }

    /**
     * Accepts only letters, digits, '_', '$' and '.', so a name containing quotes or parentheses,
     * or an empty or null name, never reaches the generated script.
     */
    static boolean isCallbackName(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.')) {
                return false;
            }
        }
        return true;
    }

}
