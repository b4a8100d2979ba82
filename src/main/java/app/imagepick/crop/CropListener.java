package app.imagepick.crop;

import android.graphics.Bitmap;

/**
 * Receives the result of {@link com.scanlibrary.cropper.CropOverlayView#cropBitmap}: the cropped
 * bitmap, or null when the selected area is empty or the crop fails.
 */
public interface CropListener {

    /**
     * The bitmap may be null, so check it before drawing or saving it.
     */
    void onImageCropped(Bitmap bitmap);
}
