/*
 * Checks the typed name, renames the viewed file within its own folder, and only then updates the
 * shared path list and the viewer's fields. Each refused or failed step shows a toast and returns
 * with the dialog still open.
 */
package app.imagepick;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.progress.UiHelper;
import app.subfolder.SubFolderAdapter;
import com.scanlibrary.ImageViewerActivity;

import java.io.File;

/**
 * OK button of the viewer's rename dialog: renames the current file to the typed name, keeping its
 * extension (activity.currentExtension), then updates SubFolderAdapter.imagePaths, currentPath and
 * the title. A blank name, "null" or one with '/' is refused; an existing name keeps the dialog open.
 */
public class RenameFileConfirmListener implements View.OnClickListener {

    public final ImageViewerActivity activity;
    public final EditText etxName;
    public final AlertDialog dialog;

    public RenameFileConfirmListener(ImageViewerActivity activity, EditText etxName, AlertDialog dialog) {
        this.activity = activity;
        this.etxName = etxName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            String name = etxName.getText().toString().trim();
            if (name.isEmpty() || name.equalsIgnoreCase("null") || name.contains("/")) {
                Toast.makeText(activity, "Please Enter Valid File Name!", Toast.LENGTH_SHORT).show();
                return;
            }
            File oldFile = new File(activity.currentPath);
            // For example, typing "receipt" with currentExtension ".jpg" gives "receipt.jpg", so
            // the user never types the extension.
            String newName = name + activity.currentExtension;
            // An unchanged name needs no rename, so the dialog simply closes without a toast.
            if (newName.equals(oldFile.getName())) {
                UiHelper.hideKeyboard(activity);
                dialog.dismiss();
                return;
            }
            // The new file stays in the old file's parent folder, and because '/' is refused
            // above, the name cannot reach into a subfolder.
            File newFile = new File(oldFile.getParentFile(), newName);
            if (newFile.exists()) {
                Toast.makeText(activity, "Already Exists!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!oldFile.renameTo(newFile)) {
                Toast.makeText(activity, "Rename failed!", Toast.LENGTH_SHORT).show();
                return;
            }
            String newPath = newFile.getAbsolutePath();
            // The entry holding the old path is replaced in place, so the list keeps its size and
            // order.
            SubFolderAdapter.imagePaths.set(SubFolderAdapter.imagePaths.indexOf(activity.currentPath), newPath);
            activity.currentPath = newPath;
            activity.currentName = name;
            activity.titleText.setText(newName);

            UiHelper.hideKeyboard(activity);
            dialog.dismiss();
            Toast.makeText(activity, "Renamed Successfully!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
