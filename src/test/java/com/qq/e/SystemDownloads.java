/*
 * Test helpers over Robolectric's DownloadManager shadow: finding the newest download id, and
 * completing a download the way the device would.
 */
package com.qq.e;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;

import org.robolectric.shadows.ShadowLooper;

/** The device's DownloadManager, as a test drives it: Robolectric's shadow stands in for it. */
public final class SystemDownloads {

  public static long lastId(DownloadManager dm) {
    Cursor c = dm.query(new DownloadManager.Query());
    // The search starts at -1, so an empty table returns -1; otherwise the largest id wins.
    long id = -1;
    while (c.moveToNext()) {
      id = Math.max(id, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
    }
    return id;
  }

  /** Says, as the device would, that a download ended with the status. */
  public static void finish(Application app, DownloadManager dm, long id, int status) {
    // The status is set on the shadow request before the broadcast, so the receiver's query reads
    // it.
    shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    // Idling the main looper runs the receivers of the broadcast, such as
    // DownloadCompletedReceiver, before finish returns.
    ShadowLooper.idleMainLooper();
  }
}
