/*
 * Runnable that CropFragment posts to its main layout to read the image arguments into
 * currentBitmap and display it.
 */
package app.imagepick;

import android.graphics.Bitmap;
import android.net.Uri;

import android.provider.MediaStore;

import java.io.IOException;

public class CropLoadTask implements Runnable {

    public final CropFragment fragment;

    public CropLoadTask(CropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // Set only once this task runs, not in onCreateView.
            fragment.fromMultiScan = fragment.getArguments().getBoolean("isFromMultiScan");

            // When type is true, the argument holds a Bitmap itself; otherwise it holds a Uri that
            // CropFragment deletes in onDestroy (a multi-scan one only when the activity finishes).
            boolean type = fragment.getArguments().getBoolean("type");
            if (type) {
                fragment.currentBitmap = fragment.getArguments().getParcelable("selectedBitmap");
            } else {
                Uri imageUri = fragment.getArguments().getParcelable("selectedBitmap");
                Bitmap loadedBitmap = null;

                try {
                    if (imageUri != null) {
                        // Loads the full image through MediaStore; an IOException or a null Uri
                        // leaves currentBitmap null, so nothing is shown and the transform buttons
                        // do nothing.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(fragment.getActivity().getContentResolver(), imageUri);
                        loadedBitmap = bitmap;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                fragment.currentBitmap = loadedBitmap;
            }

            if (fragment.currentBitmap != null)
                fragment.showBitmap(fragment.currentBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
