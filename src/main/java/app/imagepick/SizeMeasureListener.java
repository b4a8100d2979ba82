/*
 * Reads the host's imageContainer size once, after its first layout pass, and stores it in
 * host.width and host.height. The listener removes itself first, so later layouts do not call it
 * again. When host.originalBitmap is set, that bitmap's pixel size replaces the measured size.
 */
package app.imagepick;

import android.view.ViewTreeObserver;

public class SizeMeasureListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ResultFragment host;

    public SizeMeasureListener(ResultFragment resultFragment) {
        this.host = resultFragment;
    }

    @Override
    public void onGlobalLayout() {
        try {
            host.imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int measuredWidth = host.imageContainer.getMeasuredWidth();
            int measuredHeight = host.imageContainer.getMeasuredHeight();
            host.width = measuredWidth;
            host.height = measuredHeight;
            if (host.originalBitmap != null) {
                host.width = host.originalBitmap.getWidth();
                host.height = host.originalBitmap.getHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
