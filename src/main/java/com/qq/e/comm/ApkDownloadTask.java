/*
 * Downloads an APK on a background thread. doInBackground hands the first task to download, which
 * checks free external storage, fetches the task's URL with GET into its local path, and publishes
 * running byte counts. onProgressUpdate copies each count into the task and forwards it to the
 * service. download stores the task in a field, so the progress and result callbacks depend on it
 * having run first. onPostExecute hands the returned integer, either the task's state or 500, back
 * to the service together with the task.
 */
package com.qq.e.comm;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloadTask extends AsyncTask {
    /**
     * Target directory under the external storage root, resolved once when the class loads.
     */
    protected static final String downloadDir =
            new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory()
                    .getAbsolutePath())).append("/GDTDOWNLOAD")
                    .toString();
    private DownloadTask downloadInfo;
    private DownloadService service;

    protected ApkDownloadTask(DownloadService service) {
        this.service = service;
    }

    /**
     * Sets state 2 before closing anything; exceptions from closing are swallowed, so the state
     * stays set even if a close fails.
     */
    private void releaseConnection(InputStream in,
            HttpURLConnection httpConnection) {
        try {
            this.downloadInfo.setState(2);
            in.close();
            httpConnection.disconnect();
        } catch (Throwable t) {
        }
    }

    /**
     * Only the first task is used. Returns 500 if anything fails before the connection block,
     * otherwise the task's final state.
     */
    private Integer download(DownloadTask... downloadinfoSet) {
        this.downloadInfo = downloadinfoSet[0];
        this.service.showStartNotification(this.downloadInfo);
        long totalAvailableSpace = 0;
        try {
            // free space on external storage, in MB
            StatFs freeSpaceEval = new StatFs(Environment
                    .getExternalStorageDirectory().getPath());
            // Available blocks times block size in bytes, integer-divided by 1048576; e.g. 5000
            // blocks of 4096 bytes is 20480000 bytes, or 19 MB. The long casts keep the product
            // from overflowing int.
            totalAvailableSpace =
                    (long) freeSpaceEval.getAvailableBlocks()
                            * (long) freeSpaceEval.getBlockSize() / 1048576;

            // make sure the download directory exists
            File dir = new File(downloadDir);
            if (!dir.exists() || !dir.isDirectory()) {
                // The mkdirs result is not checked; a failure shows up when the output file is
                // opened.
                dir.mkdirs();
            }

            try {

                HttpURLConnection httpConnection =
                        (HttpURLConnection) new URL(this.downloadInfo.getUrl())
                                .openConnection();
                httpConnection.setRequestMethod("GET");

                httpConnection.setDoOutput(false);

                httpConnection.setInstanceFollowRedirects(true);


                httpConnection.connect();

                // getContentLength returns -1 when no length is sent; -1 / 1048576 is 0, so such
                // downloads always pass the space check.
                long total = httpConnection.getContentLength();
                this.downloadInfo.setTotalSize(total);

                // Both sides are whole megabytes: a 30 MB body against 20 MB free sets state 4 and
                // aborts.
                if ((total / 1048576) > totalAvailableSpace) {
                    httpConnection.disconnect();
                    this.downloadInfo.setState(4);
                    // The Throwable handler of the enclosing try catches this and sets state 4
                    // again, so the method returns the task state rather than 500.
                    throw new DownloadCancelledException();
                }

                InputStream in = httpConnection.getInputStream();

                // After redirects getURL reports the final location; when it differs, the task
                // takes its file name from that URL.
                if (!httpConnection.getURL().getPath()
                        .equals(this.downloadInfo.getUrl())) {
                    this.downloadInfo
                            .setFileNameFromUrl(httpConnection.getURL());
                }
                boolean bValid = false;
                String apkPath = this.downloadInfo.getLocalPath();
                File file = new File(apkPath);
                
                // An existing file is only overwritten when the service's checker rejects it.
                if (file.exists()) {
                    bValid = this.service.apkChecker.isValidApk(apkPath);
                }
                if (!bValid) {
                    FileOutputStream out =
                            new FileOutputStream(
                                    new File(this.downloadInfo.getLocalPath()));
                    byte buffer[] = new byte[1024];

                    int len = 0, totalLoaded = 0;

                    // Publishes the running total after every chunk of up to 1024 bytes.
                    while ((len = in.read(buffer)) > 0) {
                        totalLoaded += len;

                        this.publishProgress(new Integer[]{totalLoaded});

                        out.write(buffer, 0, len);
                    }

                    out.close();
                    releaseConnection(in, httpConnection);
                    // A known length that differs from the bytes read, e.g. 2048 expected and 1500
                    // read, replaces the state 2 that releaseConnection just set with state 4.
                    if (total != -1 && total != totalLoaded) {
                        this.downloadInfo.setState(4);
                    }
                } else {
                    releaseConnection(in, httpConnection);
                }

            } catch (Throwable e) {
                downloadInfo.setState(4);
            }

        } catch (DownloadCancelledException ce) {
            return 500;
        } catch (Throwable t) {
            return 500;
        }
        return this.downloadInfo.getState();
    }

    @Override
    protected final void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Always the Integer returned by download.
        Integer ret = (Integer) result;

        super.onPostExecute(ret);

        this.service.onDownloadResult(ret.intValue(), this.downloadInfo);
    }

    protected final Object doInBackground(Object... downloadInfos) {
        return this.download((DownloadTask) downloadInfos[0]);
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        // publishProgress is always given an Integer array, so this cast holds.
        Integer[] downloaded = (Integer[]) values;
        this.downloadInfo.setDownloaded(downloaded[0]);

        this.service.updateProgress(this.downloadInfo);
        super.onProgressUpdate(downloaded);
    }
}
