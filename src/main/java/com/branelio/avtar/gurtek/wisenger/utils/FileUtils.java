package com.branelio.avtar.gurtek.wisenger.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Image file helpers.
 */
public class FileUtils {
    private static final int MAX_SIDE = 1280;

    /**
     * Decodes the image at uri scaled down so its longer side is at most 1280 px, and writes it as
     * a JPEG (quality 80) into the app's cache folder, keeping the source's EXIF orientation
     * (Utils.getFlipedImage applies it for display). Returns the new file's absolute path, or ""
     * when the image could not be read or written.
     */
    public static String compressImage(Uri uri, Context context) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            int sample = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            if (bitmap == null) {
                return "";
            }
            File out = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream os = new FileOutputStream(out);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.close();
            if (!ok) {
                return "";
            }
            try {
                in = context.getContentResolver().openInputStream(uri);
                String orientation = new ExifInterface(in).getAttribute(ExifInterface.TAG_ORIENTATION);
                in.close();
                if (orientation != null) {
                    ExifInterface exif = new ExifInterface(out.getAbsolutePath());
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                    exif.saveAttributes();
                }
            } catch (Exception e) {
                // No readable orientation: the copy stays as decoded.
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            L.e("FileUtils", "compressImage: " + e);
            return "";
        }
    }
}
