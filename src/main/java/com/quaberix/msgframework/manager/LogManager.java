/*
 * Writes timestamped entries to a per-user text file in a logs folder and ships that whole folder
 * to a server as one zip. createLogFile must run first, because it sets the shared logFolder and
 * logFile statics that addLog and zipAndUploadLogFolder read. An upload zips logs/, starts a new
 * log file so later entries land outside the archive, then posts the zip as a multipart request.
 * The response callback deletes the zip and, on success, the uploaded logs. The static isUploading
 * flag stops a second upload from starting until a callback or an early failure clears it.
 */
package com.quaberix.msgframework.manager;

import android.content.Context;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.quaberix.baselibrary.utils.FileUtils;
import com.quaberix.baselibrary.utils.TimeUtils;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class LogManager {
    private static String logFolder;
    public static Context context;
    /**
     * Set while a zip is built and in flight; cleared on each early return or failure of
     * zipAndUploadLogFolder and in both upload callbacks.
     */
    private static boolean isUploading;
    /**
     * The file addLog appends to; while it is null, addLog drops every entry.
     */
    private static File logFile;

    /**
     * Each call names a new file <userID>_<timestamp>.txt, so a file already on disk is reused
     * only when two calls fall in the same millisecond.
     */
    public static void createLogFile(){
        FileUtils.createFolderIfNotExist(Consts.LOCAL_FILE_DIR);

        logFolder = Consts.LOCAL_FILE_DIR + "logs/";
        FileUtils.createFolderIfNotExist(logFolder);

        String fileName = UserInfo.myUserID + "_" + getCurrentDateTime() + ".txt";

        // logFolder already ends in a slash; File collapses the doubled separator, so this path
        // equals the entries listFiles returns for logFolder, which the keep-current-file check
        // after an upload relies on.
        logFile = new File(logFolder + "/" + fileName);

        if(!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the file in append mode and closes it on every call, so each entry is on disk once the
     * call returns; an entry is the timestamp, an arrow and the text, then a blank line.
     */
    public static void addLog(String log){
        if(!Config.logEnabled)
            return;

        if(logFile == null)
            return;

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(logFile, true));
            writer.append(getCurrentDateTime() + " -> " + log);
            writer.newLine();
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Covers the case where append throws before the close above; closing a BufferedWriter
            // that is already closed has no effect.
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String getCurrentDateTime() {
        // Millisecond stamp that uses only underscores and hyphens as separators, so it can go
        // into file names.
        return TimeUtils.getStringFromDate(Calendar.getInstance().getTime(),"yyyy-MM-dd_HH-mm-ss-SSS");
    }

    /**
     * The listener is only called from the upload callbacks; it is never called when an upload is
     * already running, the folder is empty or unreadable, or zipping fails.
     */
    public static void zipAndUploadLogFolder(LogUploadListener listener) {
        if(isUploading)
            return;

        isUploading = true;

        String fileName = UserInfo.myUserID + "_" + getCurrentDateTime();

        final File sourceFolder = new File(logFolder);

        File[] files = sourceFolder.listFiles();
        if(files == null || files.length <= 0) {
            isUploading = false;
            return;
        }

        // Entries added from here on go to a fresh file, which the cleanup after a successful
        // upload keeps.
        createLogFile();

        // The zip sits in the parent directory, outside logs/, so it is not archived with the logs
        // and the folder cleanup does not touch it.
        File target = new File(Consts.LOCAL_FILE_DIR, String.format("%s.zip", fileName));

        try {
            try (ZipOutputStream localZipOutputStream = new ZipOutputStream(new FileOutputStream(target))) {
                // The log file just created is also in logs/, so it goes into the archive with
                // whatever it holds so far.
                zipSubFolder(localZipOutputStream, sourceFolder, sourceFolder.getPath().length(), 100);
            }

            // The request is queued asynchronously, so isUploading stays set after this returns
            // until a callback clears it.
            uploadZip(target, listener);
        } catch (Exception e) {
            e.printStackTrace();
            target.delete();
            isUploading = false;
        }
    }

    /**
     * Recursively writes each regular file as an entry named by its path after the first
     * basePathLength+1 characters; e.g. with base /data/logs (length 10), /data/logs/a/b.txt
     * becomes a/b.txt. maxDepth counts subdirectories, not nesting: each directory visited lowers
     * it by one for the rest of this folder's listing, and once it is zero the loop stops at the
     * next directory, skipping anything listed after it.
     */
    public static void zipSubFolder(ZipOutputStream out, File folder, int basePathLength, int maxDepth) throws IOException {
        for (File file : folder.listFiles()) {
            if (file.isDirectory() && maxDepth == 0)
                break;

            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength, maxDepth);
                maxDepth -= 1;
            } else {
                // Copies in 2048-byte chunks; the finally closes the input even if a write fails,
                // while closeEntry runs only after a full copy.
                byte[] buffer = new byte[2048];
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath.substring(basePathLength + 1);
                FileInputStream fileInputStream = new FileInputStream(unmodifiedFilePath);
                BufferedInputStream origin = new BufferedInputStream(fileInputStream, buffer.length);

                try {
                    ZipEntry entry = new ZipEntry(relativePath);
                    entry.setTime(file.lastModified());
                    out.putNextEntry(entry);

                    int count;
                    while ((count = origin.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    origin.close();
                }
                out.closeEntry();
            }
        }
    }

    /**
     * Deletes children first because File.delete fails on a non-empty directory.
     */
    public static void deleteFileOrDirectory(File dir){
        if(dir.isDirectory()){
            File[] files = dir.listFiles();
            for(File f : files){
                deleteFileOrDirectory(f);
            }
        }

        dir.delete();
    }

    /**
     * Uses its own client that must connect within 30 seconds but allows 30 minutes for reading
     * and writing, so a long transfer of a large zip is not cut off early. Both callbacks delete
     * the zip, clear isUploading and pass a status message to the listener, so the listener must
     * not be null.
     */
    public static void uploadZip(File file, LogUploadListener listener){
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.MINUTES)
                .writeTimeout(30, TimeUnit.MINUTES)
                .build();

        AndroidNetworking.upload(UserInfo.context.getString(R.string.settings_log_upload_address))
                .addMultipartFile("zip", file)
                .setTag("uploadTest")
                .setPriority(Priority.HIGH)
                .setOkHttpClient(okHttpClient)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("testtest", response.toString());
                        // On success the zip and everything in logs/ are removed, except the
                        // active log file, which holds entries added after zipping.
                        deleteFileOrDirectory(file);

                        File[] files = new File(logFolder).listFiles();
                        if(files != null){
                            for(File f : files){
                                if(!f.equals(logFile))
                                    deleteFileOrDirectory(f);
                            }
                        }

                        isUploading = false;
                        listener.onFinish("Yüklendi.");
                    }
                    @Override
                    public void onError(ANError error) {
                        // On failure the zip is removed and the logs are left in place. The error is
                        // appended to the current log, so it is sent with the next upload.
                        deleteFileOrDirectory(file);
                        isUploading = false;
                        Log.e("testtest", error.toString());
                        addLog("log göndermede hata: " + error.getErrorDetail());
                        listener.onFinish("Hata: " + error.getErrorDetail());
                    }
                });
    }

    /**
     * Receives a short status text once an upload attempt ends with a server response or an error.
     */
    public interface LogUploadListener {
        void onFinish(String result);
    }
}
