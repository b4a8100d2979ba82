/*
 * Handles clicks in the image viewer's popup menu by passing the rename item to
 * ImageViewerActivity's static rename dialog for the stored activity.
 */
package app.imagepick;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.docs.idcamscanner.R;
import com.scanlibrary.ImageViewerActivity;

/**
 * The image viewer's "more" menu (menu_img_more): its one item renames the file shown.
 */
public class ImageMoreMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final ImageViewerActivity activity;

    public ImageMoreMenuListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_rename) {
            ImageViewerActivity.showRenameDialog(activity);
            return true;
        }
        // Returning false reports any other item as not consumed by this listener.
        return false;
    }
}
