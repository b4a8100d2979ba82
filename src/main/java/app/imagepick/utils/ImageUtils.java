package app.imagepick.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File paths for Uris and downsampled decoding of image files.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * A readable file path for the Uri: the path itself for a file Uri, the MediaStore data column
     * when the provider has one, otherwise a copy of the Uri's content in the app's cache folder.
     * Returns null when the Uri cannot be read.
     */
    public static String getPath(Uri uri, Context context) {
        // A Uri with no scheme is treated as a plain path.
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // try-with-resources closes the cursor. A null cursor or an empty result falls through to
        // the copy below.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    // A path is used only if it can be read; otherwise the content is copied.
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            // providers such as FileProvider have no data column: copy the content below
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            String name = uri.getLastPathSegment();
            // The cache name comes from the Uri string's hash plus the last segment's extension,
            // e.g. "uri_<hex>.jpg". Opening the same Uri again overwrites the same cache file.
            File copy = new File(context.getCacheDir(), "uri_" + Integer.toHexString(uri.toString().hashCode())
                    + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                // The whole content is copied on every call; nothing is reused from earlier
                // copies.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the image file with its longer side at most maxDim pixels: first by a power-of-two
     * sample size, then scaled down to maxDim if still larger. Returns null when the file cannot
     * be decoded.
     */
    public static Bitmap decodeBitmap(String path, int maxDim) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // For a file that is not a decodable image, the bounds stay non-positive and the method
        // returns null.
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        if (longer <= 0) {
            return null;
        }
        int sample = 1;
        // maxDim must be positive. For example, 4000 px with maxDim 1000 stops at sample 4 (1000
        // px). With 3000 px, sample 2 gives 1500 px, scaled below to 1000. Sampling never goes
        // below maxDim.
        while (longer / (sample * 2) >= maxDim) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int decodedLonger = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (decodedLonger > maxDim) {
            float scale = (float) maxDim / decodedLonger;
            // Math.max(1, …) keeps a very thin image from rounding a side to 0, which
            // createScaledBitmap rejects.
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            // createScaledBitmap may return the same bitmap; recycling it then would destroy the
            // result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }
}
