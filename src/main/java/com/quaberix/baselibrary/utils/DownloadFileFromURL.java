/*
 * Downloads a file, named by the last segment of a URL, into the external storage root, then asks
 * the system to install it as an Android package. Progress and results go through
 * BaseActivityInterface: showLoading runs before the task and closeLoading after it. Then
 * onSuccess runs once the install intent has started, or onError runs with a message.
 * doInBackground returns only the file name, and onPostExecute rebuilds the full path from it, so
 * both steps must derive the same location.
 */
package com.quaberix.baselibrary.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.quaberix.baselibrary.activity.BaseActivityInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromURL extends AsyncTask<Void, String, String> {
    private BaseActivityInterface activity;
    private String downloadURL = null;
    private String errorMessage;

    public DownloadFileFromURL(BaseActivityInterface activity, String downloadURL) {
        this.activity = activity;
        this.downloadURL = downloadURL;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String[] pathArray = downloadURL.split("/");
        String fileName = pathArray[pathArray.length - 1];
        // Computes the same target path that doInBackground writes to, so any earlier copy is gone
        // before loading starts.
        String outputPath = Environment.getExternalStorageDirectory().toString() + "/" + fileName;
        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }
        activity.showLoading();
    }

    @Override
    protected String doInBackground(Void... params) {
        int count;
        String outputPath = "";
        try {
            String[] pathArray = downloadURL.split("/");
            String fileName = pathArray[pathArray.length - 1];
            // Only the bare name is returned on success. A null return marks failure for
            // onPostExecute instead.
            outputPath = fileName;
            URL url = new URL(downloadURL);
            URLConnection conection = url.openConnection();
            conection.connect();

            int lenghtOfFile = conection.getContentLength();

            try {
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + fileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The nested finally blocks close the output before the input, even when reading or
            // writing throws.
            InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);
            try {
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/" + fileName);
                try {
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Example: once 300 of 1200 bytes have been read, this publishes "25".
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }
                    output.flush();
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
            errorMessage = e.getMessage();
            return null;
        }

        return outputPath;
    }

    @Override
    protected void onPostExecute(String fileName) {

        try {
            // The loading indicator is closed first so it is dismissed on both the error path and
            // the success path.
            activity.closeLoading();
            if (fileName == null) {
                activity.onError(errorMessage);
                return;
            }
            String outputPath = Environment.getExternalStorageDirectory().toString() + "/" + fileName;
            Intent intent;
            File file = new File(outputPath);
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                Uri apkUri = FileProvider.getUriForFile(activity.getContext(), activity.getPackageName() + ".provider", file);
                intent.setData(apkUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityWith(intent);
                activity.onSuccess();
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityWith(intent);
                activity.onSuccess();
            }
        } catch (Exception e) {
            // Failures while building or starting the intent are reported through onError, for
            // example a path the provider does not cover.
            e.printStackTrace();
            activity.onError(e.getMessage());
        }


    }

    @Override
    protected void onProgressUpdate(String... progress) {

    }

}
