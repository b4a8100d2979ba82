package app.imagepick;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.files.transfer.MoveFolderDialog;

import com.docs.idcamscanner.R;
import com.scanlibrary.SubFolderActivity;

/**
 * Items of the selection bar's more menu (menu_files_more): copy the selected files to another
 * folder (the move dialog with copyOnly set), or save them to the gallery.
 */
public class MoreFilesMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final SubFolderActivity activity;

    public MoreFilesMenuListener(SubFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.action_copy) {
                // Set before the dialog opens, since the dialog reads copyOnly for its title and
                // for whether files stay where they are.
                MoveFolderDialog.copyOnly = true;
                SubFolderActivity.openMoveDialog(activity);
                return true;
            } else if (id == R.id.action_saveToGallery) {
                SubFolderActivity.saveToGallery(activity);
                return true;
            }
        } catch (Exception e) {
            // A failure is only printed, and the click is then reported as unhandled.
            e.printStackTrace();
        }
        return false;
    }
}
