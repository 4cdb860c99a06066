/*
 * Reads two values from the "adconfig" preferences: the page script version and the match package
 * name. Each falls back to an empty string when it was never stored.
 */
package com.qq.e.ads;

import android.content.Context;
import android.content.SharedPreferences;

// 读取应用墙 ConfigFetcher 存下的配置
final class AppInfoHelper {
  private SharedPreferences settings;

  AppInfoHelper(Context context) {
    settings = context.getSharedPreferences("adconfig", Context.MODE_PRIVATE);
  }

  // 页面脚本的版本号
  final String getCacheKey() {
    return settings.getString("jsver", "");
  }

  // 配置的匹配包名，为空时展示类 ping 等广告可见后再发
  final String getPackageName() {
    return settings.getString("matchpkg", "");
  }
}
