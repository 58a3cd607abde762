package com.mellatix.utils.file;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mellatix.application.EatAndShareApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Opens the system image picker; the picked image's Uri comes back to the activity's
 * onActivityResult under the request code given.
 */
public class FilePicker {
    /**
     * The code both base activities forward to their fragments.
     */
    public static final int REQUEST_CODE = 1000;
    private static final int MAX_SIDE = 1024;

    private Activity activity;

    public FilePicker(Activity activity) {
        this.activity = activity;
    }

    public void browseFile() {
        browseFile(REQUEST_CODE);
    }

    public void browseFile(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Writes a copy of the image, its longer side cut down to at most 1024 pixels, into the cache
     * directory as name plus the source's extension, and returns it. A file that isn't an image is
     * returned as it is.
     */
    public static File resize(File file, String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return file;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) return file;
        String extension = FileUtils.getExtension(file.getPath()).toLowerCase();
        Bitmap.CompressFormat format = extension.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        if (extension.length() == 0) extension = "jpg";
        File resized = new File(EatAndShareApplication.getInstance().getCacheDir(), name + "." + extension);
        try (FileOutputStream out = new FileOutputStream(resized)) {
            bitmap.compress(format, 85, out);
            return resized;
        } catch (Exception e) {
            e.printStackTrace();
            return file;
        }
    }
}
