/*
 * Runs one file download as an AsyncTask: onPreExecute blocks the screen with a dialog on the main
 * thread, doInBackground streams the HTTP body to disk on a worker thread, and onPostExecute
 * closes the dialog and reports the result. The Boolean that doInBackground returns is the only
 * thing passed between the background and main-thread steps. Only the callback's onBtnClick runs
 * on success; on failure a toast is shown instead.
 */
package com.rallelin.sangam2017.AsyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rallelin.sangam2017.Util.OneBtnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into dir (created when missing) under the url's file name, showing a progress
 * dialog meanwhile, then calls onDownloaded on the main thread.
 */
public class DownloadAttachmentTask extends AsyncTask<Void, Void, Boolean> {

    private String url, dir;
    private Activity activity;
    private OneBtnClick onDownloaded;
    private ProgressDialog progressDialog;

    public DownloadAttachmentTask(String url, Activity activity, String dir, OneBtnClick onDownloaded) {
        this.url = url;
        this.activity = activity;
        this.dir = dir;
        this.onDownloaded = onDownloaded;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Downloading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The file name is whatever follows the last '/' of the url, so ".../files/a.pdf" becomes
        // "a.pdf"; a url with no '/' gives lastIndexOf -1 and so keeps the whole url as the name.
        File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        HttpURLConnection connection = null;
        try {
            // Creating the folder first keeps FileOutputStream from failing on a missing
            // directory; mkdirs returns false when the folder already exists, and that result is
            // ignored.
            new File(dir).mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 returns before the output file is opened, so nothing is
            // written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream, writing only the
            // n bytes actually read each time.
            for (int n; (n = input.read(buffer)) != -1; ) output.write(buffer, 0, n);
            output.close();
            input.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file so a failed download does not leave a truncated copy
            // under the expected name.
            file.delete();
            return false;
        } finally {
            // Runs on every path, including the early non-200 return.
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        // The dialog was created in onPreExecute, which always runs before this method.
        if (progressDialog.isShowing()) progressDialog.dismiss();
        if (downloaded) {
            onDownloaded.onBtnClick();
        } else {
            Toast.makeText(activity, "Unable to download file.", Toast.LENGTH_SHORT).show();
        }
    }
}
