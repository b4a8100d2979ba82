/*
 * Reads the folder screen through SubFolderActivity.instance and the adapter's selectionMode and
 * selectedItems, and writes both the selection list and the cell's checkbox and overlay. If the
 * instance is null, the resulting exception is caught and printed, and nothing is selected.
 */
package app.subfolder;

import android.view.View;

import com.scanlibrary.SubFolderActivity;

/**
 * Long-press listener for one grid cell: enters the folder screen's selection mode (when not in it
 * yet) and selects the pressed cell.
 */
public class LongPressListener implements View.OnLongClickListener {
    public final SubFolderAdapter listAdapter;
    public final SubFolderAdapter.ItemHolder itemHolder;
    public final int position;

    public LongPressListener(SubFolderAdapter listAdapter, SubFolderAdapter.ItemHolder itemHolder, int position) {
        this.listAdapter = listAdapter;
        this.itemHolder = itemHolder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            SubFolderActivity activity = SubFolderActivity.instance;
            if (!listAdapter.selectionMode) {
                activity.enterSelectionMode();
            }
            // Uses the position captured at binding time.
            String path = SubFolderAdapter.imagePaths.get(position);
            // The contains check avoids a duplicate when the cell is already selected.
            if (!listAdapter.selectedItems.contains(path)) listAdapter.selectedItems.add(path);
            itemHolder.checkBox.setVisibility(View.VISIBLE);
            // Checking the box also fires the cell's CheckChangeListener, whose own contains check
            // keeps the path from being added twice.
            itemHolder.checkBox.setChecked(true);
            itemHolder.overlay.setVisibility(View.VISIBLE);
            activity.updateSelectionUi(listAdapter.selectedItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true consumes the press, so no click follows it.
        return true;
    }
}
