package app.imagepick;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import app.ads.helper.Logger;
import app.progress.UiHelper;

import com.scanlibrary.SubFolderActivity;

import java.io.File;

/**
 * OK of the folder rename dialog: renames the folder folderName under StoragePaths.scanAppDir to the
 * trimmed name, with the new-folder dialog's checks and messages, then updates the title and list.
 */
public class RenameConfirmListener implements View.OnClickListener {
    public final SubFolderActivity activity;
    public final EditText editDirName;
    public final Dialog dialog;

    public RenameConfirmListener(SubFolderActivity activity, EditText editDirName, Dialog dialog) {
        this.activity = activity;
        this.editDirName = editDirName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            String folderName = editDirName.getText().toString();
            // Blank input, or the word "null" in any case, is refused and the dialog stays open.
            if (folderName == null || folderName.trim().isEmpty() || folderName.equalsIgnoreCase("null")) {
                Logger.showMessage(activity, "Please Enter Valid Folder Name!");
                return;
            }
            // Surrounding spaces never reach the folder name.
            String newName = folderName.trim();
            File newFolder = new File(StoragePaths.scanAppDir + "/" + newName);
            // An existing folder or file with that name is reported; the dialog stays open.
            if (newFolder.exists()) {
                Logger.showMessage(activity, "Already Exists!");
                return;
            }
            File oldFolder = new File(StoragePaths.scanAppDir + "/" + activity.folderName);
            // renameTo signals failure only through its result; the old name then stays
            // everywhere.
            if (!oldFolder.renameTo(newFolder)) {
                Logger.showMessage(activity, "Rename Failed!");
                return;
            }
            // These are updated only after a successful rename, so a later read of the intent's
            // "POS" extra gets the new name.
            activity.folderName = newName;
            activity.getIntent().putExtra("POS", newName);
            activity.txtFolName.setText(newName);
            UiHelper.hideKeyboard(activity);
            dialog.dismiss();
            activity.refreshFileList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
