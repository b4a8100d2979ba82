package app.imagepick;

import android.view.ViewTreeObserver;

/**
 * Removes itself on the first layout so it runs only once. The measured container size is then
 * replaced by the bitmap's own size whenever originalBitmap is set.
 */
public class SizeMeasureListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ResultFragment host;

    public SizeMeasureListener(ResultFragment resultFragment) {
        this.host = resultFragment;
    }

    @Override
    public void onGlobalLayout() {
        try {
            // Runs first so that an exception in the lines below still leaves the listener
            // detached.
            host.imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int measuredWidth = host.imageContainer.getMeasuredWidth();
            int measuredHeight = host.imageContainer.getMeasuredHeight();
            host.width = measuredWidth;
            host.height = measuredHeight;
            if (host.originalBitmap != null) {
                int originalBitmapWidth = this.host.originalBitmap.getWidth();
                int originalBitmapHeight = this.host.originalBitmap.getHeight();
                host.width = host.originalBitmap.getWidth();
                host.height = host.originalBitmap.getHeight();
                int finalWidth = host.width;
                int finalHeight = host.height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
