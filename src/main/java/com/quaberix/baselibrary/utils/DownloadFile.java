/*
 * Downloads a URL to a local file on a background thread and reports the outcome to a
 * DownloadFileListener. onPreExecute can remove an old file at the target path first.
 * doInBackground streams the body to that path and returns the path, or null on failure.
 * onPostExecute sends a non-null path to onDownload and sends null to onError with the message
 * saved in errorMessage. Apart from the return value, errorMessage is the only state passed from
 * the background step to the main-thread step.
 */
package com.quaberix.baselibrary.utils;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFile extends AsyncTask<Void, String, String> {
    private DownloadFileListener listener;
    private String downloadURL = null;
    private String outputPath = null;
    private boolean deleteIfExists = true;
    private String errorMessage;

    public DownloadFile(DownloadFileListener listener, String downloadURL) {
        this.listener = listener;
        this.downloadURL = downloadURL;
        // The file name is the text after the last '/', so a URL ending in /files/report.pdf is
        // saved as report.pdf in the external storage root.
        String[] pathArray = downloadURL.split("/");
        String fileName = pathArray[pathArray.length - 1];
        this.outputPath = Environment.getExternalStorageDirectory().toString() + "/" + fileName;
        this.deleteIfExists = true;
    }

    public DownloadFile(DownloadFileListener listener, String downloadURL, String outputPath, boolean deleteIfExists) {
        this.listener = listener;
        this.downloadURL = downloadURL;
        this.outputPath = outputPath;
        this.deleteIfExists = deleteIfExists;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // A failed delete is only printed. FileOutputStream later writes over the file anyway.
            if(deleteIfExists) {
                try {
                    File file = new File(this.outputPath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        int count;
        try {
            URL url = new URL(downloadURL);
            // This connection only supplies the content length. The body is read through
            // url.openStream(), which opens its own connection.
            URLConnection conection = url.openConnection();
            conection.connect();

            int lenghtOfFile = conection.getContentLength();

            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream output = new FileOutputStream(outputPath)) {

                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent done is bytes read so far times 100, divided by the reported length.
                    // For example, 512 of 2048 bytes publishes "25".
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();

                output.close();
                input.close();

                return outputPath;
            } catch (Exception e) {
                // A partial file would pass for a finished download where callers reuse an existing file.
                new File(outputPath).delete();
                throw e;
            } finally {
                if (conection instanceof HttpURLConnection) {
                    ((HttpURLConnection) conection).disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Saved for onPostExecute, which reads it only when the result is null.
            errorMessage = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String content) {
        if(content!=null) {
            listener.onDownload(content);
        } else {
            listener.onError(errorMessage);
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {

    }

    public interface DownloadFileListener {
        void onDownload(String path);
        void onError(String msg);
    }
}
