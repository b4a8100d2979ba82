package app.subfolder;

import android.view.View;
import android.widget.CompoundButton;

import com.scanlibrary.SubFolderActivity;

/**
 * Check-state listener for one grid cell's checkbox. In selection mode it keeps the overlay and the
 * adapter's selectedItems in step with the checkbox, as ItemClickHandler does for taps, and refreshes
 * the selection bar. The field named holder is the adapter and the field named adapter is the view holder.
 */
public class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final SubFolderAdapter holder;
    public final SubFolderAdapter.ItemHolder adapter;
    public final int position;

    public CheckChangeListener(SubFolderAdapter holder, SubFolderAdapter.ItemHolder adapter, int position) {
        this.holder = holder;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            if (!holder.selectionMode) {
                return;
            }
            adapter.overlay.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            // A recycled cell being bound to another position fires the listener it had before;
            // only the listener of the position the cell now shows may change the selection.
            if (adapter.getLayoutPosition() != position) {
                return;
            }
            String path = SubFolderAdapter.imagePaths.get(position);
            if (isChecked) {
                if (!holder.selectedItems.contains(path)) holder.selectedItems.add(path);
            } else {
                holder.selectedItems.remove(path);
            }
            if (SubFolderActivity.instance != null) {
                SubFolderActivity.instance.updateSelectionUi(holder.selectedItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
