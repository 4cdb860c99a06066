/*
 * A click listener that finishes the given GdtBrowserActivity, closing the in-app browser.
 */
package com.qq.e.ads;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
  final GdtBrowserActivity activity;

  CloseClickListener(GdtBrowserActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View v) {
    this.activity.finish();
  }
}
