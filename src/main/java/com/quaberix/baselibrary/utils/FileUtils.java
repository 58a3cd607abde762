/*
 * File helpers for picked media and generated images. getPath turns a picker or gallery Uri into a
 * file system path, using getDataColumn to ask the ContentResolver for the DATA column when the
 * Uri points at a provider row. getMimeType and getMimetypeImage both classify a file by the
 * lowercase text after its last dot, taken by getExtension. writeBitmapToFile and
 * getOutputFilePath together save a compressed bitmap under a name that matches its format.
 */
package com.quaberix.baselibrary.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.annotation.DrawableRes;

import com.quaberix.baselibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Also creates any missing parent directories; a folder that already exists is left alone.
     */
    public static void createFolderIfNotExist(String directory) {
        File folder = new File(directory);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * The file system path of a file, content (MediaStore) or document Uri from the gallery or file picker,
     * or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document IDs take the form type:id, so "primary:DCIM/a.jpg" splits into "primary"
            // and "DCIM/a.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(split[0])) {
                    // Only the primary volume is mapped; a document on any other volume falls
                    // through to null.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // For a raw download ID, the part after the prefix is already the path.
                if ("raw".equals(split[0])) {
                    return split[1];
                }
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[split.length - 1]));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The type prefix picks the MediaStore table and the id part is matched against
                // _id, so "image:17" looks up row 17 of the images table.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Files.getContentUri("external");
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content Uri is queried directly for its DATA column.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, or a document authority not matched above, has no path.
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The cursor closes through try-with-resources. A null cursor, an empty result or any
        // query error yields null, and errors are only printed.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The MIME type by the file's extension, or "application/octet-stream" when it is unknown. */
    public static String getMimeType(File file) {
        // For "Report.PDF" the extension is "pdf", which maps to application/pdf.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    /** An icon for a file message by the extension of its file name. */
    @DrawableRes
    public static int getMimetypeImage(String fileName) {
        switch (getExtension(fileName)) {
            case "pdf":
                return R.drawable.ic_library_file_pdf;
            case "doc":
            case "docx":
            case "rtf":
            case "txt":
                return R.drawable.ic_library_file_doc;
            case "xls":
            case "xlsx":
            case "csv":
                return R.drawable.ic_library_file_xls;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return R.drawable.ic_library_file_img;
            default:
                return R.drawable.ic_library_file_other;
        }
    }

    private static String getExtension(String fileName) {
        // lastIndexOf gives -1 when there is no dot, so the whole name is used: "README" yields
        // "readme", and "a.tar.gz" yields "gz".
        return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
    }

    public static void writeBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            // Lossy formats use quality, while PNG ignores it. The stream closes even when
            // compress fails.
            bitmap.compress(format, quality, out);
        }
    }

    /** directory/filename with the extension of the format (jpg, png or webp). */
    public static String getOutputFilePath(Bitmap.CompressFormat format, String directory, String filename, File source) {
        // Any format other than JPEG or PNG gets .webp; for example, "img" in /tmp with PNG gives
        // /tmp/img.png.
        String extension = format == Bitmap.CompressFormat.JPEG ? ".jpg" : format == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
        return new File(directory, filename + extension).getPath();
    }
}
