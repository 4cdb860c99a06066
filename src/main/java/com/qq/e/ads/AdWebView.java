/*
 * A WebView that shows the ad page and sizes itself to the requested AdSize, scaled by screen
 * density and capped by the parent's limits. Each measure pass stores the result in
 * AdWebController's static width and height, then flushes any pending callback so that it reports
 * this size.
 */
package com.qq.e.ads;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.WebView;

public final class AdWebView extends WebView {
  // 广告展示的宽高，取默认值或用户设置
  AdSize adSize;

  private AdWebController owner;

  public AdWebView(Context context, AdSize adSize, AdWebController owner) {
    super(context);
    this.adSize = adSize;
    this.owner = owner;
  }

  @Override
  public final void setDownloadListener(DownloadListener listener) {
    super.setDownloadListener(listener);
  }

  public final void loadHtml(String html) {
    // Uses a fixed base URL, so relative references and the page origin resolve against it.
    loadDataWithBaseURL("http://www.adnet.example/", html, "text/html", "utf-8", null);
  }

  // 如果指定广告位尺寸，则显示广告窗口为指定的大小；
  // 否则实时拉伸广告窗口大小，有可能会变样
  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (isInEditMode()) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    if (adSize == null) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    float density = getContext().getResources().getDisplayMetrics().density;
    // For example, a 320 by 50 size at density 2.0 gives 640 by 100 pixels. The cast truncates any
    // fraction.
    int adWidth = (int) (adSize.getWidth() * density);
    int adHeight = (int) (adSize.getHeight() * density);

    // With UNSPECIFIED the limit stays at Integer.MAX_VALUE, so only AT_MOST and EXACTLY can
    // shrink the ad.
    int maxWidth = Integer.MAX_VALUE;
    if ((widthMode == MeasureSpec.AT_MOST) || (widthMode == MeasureSpec.EXACTLY)) {
      maxWidth = widthSize;
    }
    int maxHeight = Integer.MAX_VALUE;
    if ((heightMode == MeasureSpec.AT_MOST) || (heightMode == MeasureSpec.EXACTLY)) {
      maxHeight = heightSize;
    }

    // 根据父容器宽高调整显示宽高
    if ((adWidth <= maxWidth) && (adHeight <= maxHeight)) {
      AdWebController.width = adWidth;
      AdWebController.height = adHeight;
      setMeasuredDimension(adWidth, adHeight);
    } else {
      if (adWidth > maxWidth) {
        AdWebController.width = maxWidth;
      } else {
        AdWebController.width = adWidth;
      }
      if (adHeight > maxHeight) {
        AdWebController.height = maxHeight;
      } else {
        AdWebController.height = adHeight;
      }

      setMeasuredDimension(AdWebController.width, AdWebController.height);
    }
    // 保证广告内部回调在广告宽高设置完毕后才生效
    owner.flushCallbackParams();
  }
}
