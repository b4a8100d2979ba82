package app.imagepick;

import android.app.AlertDialog;

import com.scanlibrary.ImageViewerActivity;

/**
 * Cancel button of the viewer's rename dialog: closes it and hides the keyboard.
 */
public class RenameCancelListener2 extends RenameCancelListener {

    public RenameCancelListener2(ImageViewerActivity activity, AlertDialog dialog) {
        super(activity, dialog);
    }
}
