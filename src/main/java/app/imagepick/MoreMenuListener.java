package app.imagepick;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.docs.idcamscanner.R;
import com.scanlibrary.SubFolderActivity;

/**
 * Items of the folder screen's more menu (menu_folder_more): select enters selection mode, rename
 * opens the rename dialog of the folder.
 */
public class MoreMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final SubFolderActivity activity;

    public MoreMenuListener(SubFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            int id = item.getItemId();
            // Only these two items are handled; any other item, or an exception, returns false.
            if (id == R.id.action_select) {
                activity.enterSelectionMode();
                return true;
            } else if (id == R.id.action_rename) {
                SubFolderActivity.showRenameDialog(activity);
                return true;
            }
        } catch (Exception e) {
            // The failure is printed and the menu stays open as it was.
            e.printStackTrace();
        }
        return false;
    }
}
