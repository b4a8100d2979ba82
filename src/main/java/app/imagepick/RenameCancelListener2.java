package app.imagepick;

import android.app.AlertDialog;
import android.view.View;

import app.progress.UiHelper;
import com.scanlibrary.ImageViewerActivity;

/**
 * Cancel button of the viewer's rename dialog: closes it and hides the keyboard.
 */
public class RenameCancelListener2 implements View.OnClickListener {

    public final ImageViewerActivity activity;
    public final AlertDialog dialog;

    public RenameCancelListener2(ImageViewerActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            UiHelper.hideKeyboard(activity);
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
