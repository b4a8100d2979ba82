package app.subfolder;

import android.view.View;
import android.widget.CompoundButton;

import com.scanlibrary.SubFolderActivity;

/**
 * Check-state listener for one grid cell's checkbox. In selection mode it keeps the overlay and the
 * adapter's selectedItems in step with the checkbox, as ItemClickHandler does for taps, and refreshes
 * the selection bar.
 */
public class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final SubFolderAdapter listAdapter;
    public final SubFolderAdapter.ItemHolder itemHolder;
    public final int position;

    public CheckChangeListener(SubFolderAdapter listAdapter, SubFolderAdapter.ItemHolder itemHolder, int position) {
        this.listAdapter = listAdapter;
        this.itemHolder = itemHolder;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            // Outside selection mode, checkbox changes are ignored, including those caused by
            // binding.
            if (!listAdapter.selectionMode) {
                return;
            }
            // The overlay is updated before the position check, so it follows the checkbox even
            // during rebinding.
            itemHolder.overlay.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            // A recycled cell being bound to another position fires the listener it had before;
            // only the listener of the position the cell now shows may change the selection.
            if (itemHolder.getLayoutPosition() != position) {
                return;
            }
            String path = SubFolderAdapter.imagePaths.get(position);
            if (isChecked) {
                // The contains check keeps each path once; a long press may already have added it.
                if (!listAdapter.selectedItems.contains(path)) listAdapter.selectedItems.add(path);
            } else {
                listAdapter.selectedItems.remove(path);
            }
            // The folder screen may be gone, so a null instance skips only the UI refresh.
            if (SubFolderActivity.instance != null) {
                SubFolderActivity.instance.updateSelectionUi(listAdapter.selectedItems);
            }
        } catch (Exception e) {
            // Any failure, e.g. a position outside imagePaths, is only logged.
            e.printStackTrace();
        }
    }
}
