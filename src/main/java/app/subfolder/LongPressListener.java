package app.subfolder;

import android.view.View;

import com.scanlibrary.SubFolderActivity;

/**
 * Long-press listener for one grid cell: enters the folder screen's selection mode (when not in it
 * yet) and selects the pressed cell. The field named holder is the adapter and the field named
 * adapter is the view holder.
 */
public class LongPressListener implements View.OnLongClickListener {
    public final SubFolderAdapter holder;
    public final SubFolderAdapter.ItemHolder adapter;
    public final int position;

    public LongPressListener(SubFolderAdapter holder, SubFolderAdapter.ItemHolder adapter, int position) {
        this.holder = holder;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            SubFolderActivity activity = SubFolderActivity.instance;
            if (!holder.selectionMode) {
                activity.enterSelectionMode();
            }
            String path = SubFolderAdapter.imagePaths.get(position);
            if (!holder.selectedItems.contains(path)) holder.selectedItems.add(path);
            adapter.checkBox.setVisibility(View.VISIBLE);
            adapter.checkBox.setChecked(true);
            adapter.overlay.setVisibility(View.VISIBLE);
            activity.updateSelectionUi(holder.selectedItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
