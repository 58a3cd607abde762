package com.mellatix.utils.file;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.mellatix.application.EatAndShareApplication;
import com.quaberix.baselibrary.utils.ImageUtils;

import java.io.File;

/**
 * Opens the system image picker; the picked image's Uri comes back to the activity's
 * onActivityResult under the request code given.
 */
public class FilePicker {
    /**
     * The code both base activities forward to their fragments.
     */
    private static final int REQUEST_CODE = 1000;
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
     * A copy of the image scaled by the helper library to 1024 pixels on its longer side, in the
     * cache directory as name plus ".png" for a PNG and ".jpg" otherwise. A file that isn't an
     * image is returned as it is.
     */
    public static File resize(File file, String name) {
        Bitmap.CompressFormat format = FileUtils.getExtension(file.getPath()).equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            return ImageUtils.getScaledImage(MAX_SIDE, 85, format, EatAndShareApplication.getInstance().getCacheDir().getPath(), name, file);
        } catch (Exception e) {
            e.printStackTrace();
            return file;
        }
    }
}
