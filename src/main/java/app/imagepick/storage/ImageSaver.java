package app.imagepick.storage;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap to a file path.
 */
public final class ImageSaver {

    private ImageSaver() {
    }

    /**
     * Compresses the bitmap in the given format (quality 100) into the file at path, creating its
     * folder first. Returns whether the file was written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 matters for JPEG and WEBP; PNG ignores it.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
