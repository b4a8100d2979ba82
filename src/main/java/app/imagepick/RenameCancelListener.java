package app.imagepick;

import android.app.Dialog;
import android.view.View;

import app.progress.UiHelper;

import com.scanlibrary.SubFolderActivity;

/**
 * Cancel of the folder rename dialog: closes it and hides the keyboard, leaving the name as it was.
 */
public class RenameCancelListener implements View.OnClickListener {
    public final SubFolderActivity activity;
    public final Dialog dialog;

    public RenameCancelListener(SubFolderActivity activity, Dialog dialog) {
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
