/*
 * Decodes an image file, scales it so its longer side matches a given size, corrects its rotation
 * from the EXIF orientation and writes the result into a chosen directory. getScaledImage creates
 * the directory and output path, gets the bitmap from getScaledBitmap, and passes it with the byte
 * limit to FileUtils.writeBitmapToFile.
 */
package com.quaberix.baselibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ImageUtils {
    public static File getScaledImage(int max_bitmap_size, int max_byte, Bitmap.CompressFormat format, String directory_to_save, String filename, File image) throws IOException {
        File output_directory = new File(directory_to_save);

        if(!output_directory.exists()){
            output_directory.mkdirs();
        }

        String output_filepath = FileUtils.getOutputFilePath(format, directory_to_save, filename, image);

        Bitmap scaled_bitmap = getScaledBitmap(max_bitmap_size,image);
        // getScaledBitmap returns null when the file cannot be decoded, and that null becomes an
        // IOException naming the file.
        if (scaled_bitmap == null) {
            throw new IOException("Unable to decode image: " + image.getAbsolutePath());
        }

        FileUtils.writeBitmapToFile(
                scaled_bitmap,
                format,
                max_byte,
                output_filepath
        );

        return new File(output_filepath);
    }

    public static Bitmap getScaledBitmap(int max_bitmap_size, File image){
        Bitmap bm_image;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        bm_image = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        if (bm_image == null) {
            return null;
        }

        int image_width = bm_image.getWidth();
        int image_height = bm_image.getHeight();
        int max_image_size = max_bitmap_size;
        float ratio = (float) image_width / (float) image_height;
        // Example with max 1024: a 4000x3000 image has ratio 1.333 and becomes 1024x768, while
        // 3000x4000 becomes 768x1024. A square image takes the else branch and becomes 1024x1024.
        // Smaller images are scaled up the same way.
        if (image_width > image_height) {
            image_width = max_image_size;
            image_height = Math.round((image_width / ratio));
        } else {
            image_height = max_image_size;
            image_width = Math.round((image_height / (1.0f / ratio)));
        }

        bm_image = Bitmap.createScaledBitmap(bm_image, image_width, image_height, true);

        try {
            ExifInterface exif = new ExifInterface(image.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            // Rotation runs after scaling. Orientation values 3, 6 and 8 are corrected by rotating
            // 180, 90 and 270 degrees, and any other value leaves the bitmap as scaled. A failure
            // to read EXIF is only printed.
            switch (orientation) {
                case 3:
                    bm_image = BitmapUtil.rotateImage(bm_image, 180);
                    break;
                case 6:
                    bm_image = BitmapUtil.rotateImage(bm_image, 90);
                    break;
                case 8:
                    bm_image = BitmapUtil.rotateImage(bm_image, 270);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bm_image;
    }
}
