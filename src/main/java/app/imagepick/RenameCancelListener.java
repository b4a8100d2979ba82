package app.imagepick;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.progress.UiHelper;

/**
 * Cancel of a rename dialog (folder or file): closes it and hides the keyboard, leaving the name as it was.
 */
public class RenameCancelListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;

    public RenameCancelListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // Nothing is renamed. A failure is only printed, which can leave the dialog open.
            UiHelper.hideKeyboard(activity);
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
