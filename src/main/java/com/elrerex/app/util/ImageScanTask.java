/*
 * Runs a MediaScannerConnection for one path from an AsyncTask. onPreExecute tells the
 * ScanListener the scan is starting. The background step builds the connection with a
 * ScanConnectionClient wrapping this task, then connects it.
 */
package com.elrerex.app.util;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import app.log.AppLog;

public class ImageScanTask extends AsyncTask<Void, Void, Boolean> {

    MediaScannerConnection scanner = null;
    private Activity activity;
    ScanListener callback;
    String path;

    public ImageScanTask(Activity activity, String path, ScanListener callback) {
        this.activity = activity;
        this.path = path;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onScanStart();
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        try {
            // The result is true once connect() returns without throwing. connect only begins
            // binding to the scanner service, so no scan has finished at that point.
            scanner = new MediaScannerConnection(activity, new ScanConnectionClient(this));
            scanner.connect();
        } catch (Throwable e) {
            AppLog.error("ImageScanTask", e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean res) {
        super.onPostExecute(res);
    }
}
