/*
 * Two helpers for picked files and images: a byte-for-byte file copy and a rotation that returns a
 * new bitmap.
 */
package com.quaberix.baselibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {

    public static void copyFile(File source, String destinationPath) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destinationPath)) {
            // Copies in 8 KB chunks until read returns -1. Both streams close through
            // try-with-resources even when a write fails, and the IOException still reaches the
            // caller.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    public static Bitmap rotateImage(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Passing true as the filter smooths the resampled pixels. The result takes the rotated
        // bounds, so at 90 degrees a 640x480 bitmap becomes 480x640.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
