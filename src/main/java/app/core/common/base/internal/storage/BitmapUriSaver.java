package app.core.common.base.internal.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where the app keeps its scanner libraries and hands bitmaps between screens.
 */
public final class BitmapUriSaver {

    /** Address of the setup file (the scanner libraries zip); the system property "setup.url" overrides it. */
    public static final String DEFAULT_DOWNLOAD_URL = "http://127.0.0.1:8765/setup.zip";

    /** The folder the setup file unzips into: filesDir/CamScanner/&lt;ABI&gt;. */
    public static String getStorageDir(Context context) {
        // Build.CPU_ABI is the primary ABI, so each ABI's libraries get their own folder.
        return context.getFilesDir() + File.separator + "CamScanner" + File.separator + Build.CPU_ABI;
    }

    public static String getDownloadUrl() {
        // The property is read on every call, so a change takes effect on the next download.
        return System.getProperty("setup.url", DEFAULT_DOWNLOAD_URL);
    }

    /**
     * Writes the bitmap as a JPEG file in the app's storage and returns a content Uri of the app's
     * FileProvider for it, which receivers can read with MediaStore and delete with the ContentResolver.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap) {
        File dir = new File(context.getFilesDir(), "scans");
        dir.mkdirs();
        File file;
        try {
            // createTempFile picks a new unique name each time, so earlier scans are never
            // overwritten. If mkdirs failed, this throws and becomes the IllegalStateException
            // below.
            file = File.createTempFile("scan_", ".jpg", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                // The stream closes before the Uri is built, so receivers see the whole file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not save bitmap", e);
        }
        // The authority must match the provider declared as package name plus ".provider", and
        // "scans" must be among its paths. Otherwise getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
