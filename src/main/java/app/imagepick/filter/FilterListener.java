package app.imagepick.filter;

import android.graphics.Bitmap;

/**
 * Receives the full-size source bitmap with the current effect of an
 * {@link com.scanlibrary.filters.ImageFilterView} applied.
 */
public interface FilterListener {

    /**
     * The bitmap matches the source's full size, so it can be saved as is.
     */
    void onBitmapReady(Bitmap bitmap);
}
