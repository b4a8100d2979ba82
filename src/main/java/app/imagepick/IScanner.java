package app.imagepick;

import android.net.Uri;

/**
 * The scan screen that hosts the pick, crop and result fragments: it is told when an image was
 * picked (go on to cropping) and when the crop produced its result (go on to the result screen).
 */
public interface IScanner {

    /** An image was picked or captured; the Uri is read once and then deleted by the crop screen. */
    void onImageSelected(Uri uri);

    /** The cropped image was saved under this Uri. */
    void onScanResult(Uri uri);
}
