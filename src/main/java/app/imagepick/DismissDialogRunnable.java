package app.imagepick;

import com.scanlibrary.MultiScanDocumetsActivity;

/**
 * Posted to the UI thread when a PDF export ends: closes the PDF options dialog.
 */
public class DismissDialogRunnable implements Runnable {

    public final MultiScanDocumetsActivity activity;

    public DismissDialogRunnable(MultiScanDocumetsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Posted to the UI thread, because the dialog has to be dismissed there.
        MultiScanDocumetsActivity.dismissDialog(activity);
    }
}
