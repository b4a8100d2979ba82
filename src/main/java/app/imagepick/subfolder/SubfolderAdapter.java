package app.imagepick.subfolder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.imagepick.StoragePaths;

import com.docs.idcamscanner.R;
import com.scanlibrary.StartActivity;
import com.scanlibrary.SubFolderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The home screen's folder list: a row per folder name under StoragePaths.scanAppDir. A tap opens
 * the folder in SubFolderActivity (extra "POS" = the folder name); in selection mode, or on a long
 * press, the row is toggled instead. Every change of the selection is reported to StartActivity.
 */
public class SubfolderAdapter extends RecyclerView.Adapter<SubfolderAdapter.FolderHolder> {

    public final Context context;
    /**
     * This is a copy of the array, so later changes to the caller's array do not reach the list.
     */
    public final ArrayList<String> folderNames = new ArrayList<>();
    /** The selected folder names, in the order they were selected. */
    public ArrayList<String> selected = new ArrayList<>();
    public boolean selectionMode = false;

    public SubfolderAdapter(Context context, String[] folderNames) {
        this.context = context;
        this.folderNames.addAll(Arrays.asList(folderNames));
    }

    /** The home screen this list belongs to (the context it was made with). */
    public StartActivity host() {
        // The adapter must be built with a StartActivity; any other context fails this cast.
        return (StartActivity) context;
    }

    @NonNull
    @Override
    public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subfolder_adapter_row, parent, false);
        return new FolderHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FolderHolder holder, int position) {
        // The name is captured per bind, so the listeners below act on the folder this row
        // currently shows.
        final String name = folderNames.get(position);
        holder.nameView.setText(name);
        // Files are counted on every bind. A missing folder, or a path that is not a folder, gives
        // null, which shows as "0 files".
        String[] files = new File(StoragePaths.scanAppDir + "/" + name).list();
        int count = files == null ? 0 : files.length;
        // For example, "1 file" or "3 files".
        holder.countView.setText(count + (count == 1 ? " file" : " files"));
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // The checkbox always follows the selected list, so a full rebind brings every row in
        // step.
        holder.checkBox.setChecked(selected.contains(name));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    toggle(name);
                    return;
                }
                Intent intent = new Intent(context, SubFolderActivity.class);
                intent.putExtra("POS", name);
                context.startActivity(intent);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The home screen shows its selection bars and switches this list into selection mode.
                if (!selectionMode)
                    host().showSelectionRow();
                toggle(name);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return folderNames.size();
    }

    /** Selects or unselects one folder and reports the new selection. */
    public void toggle(String name) {
        // Selection is keyed by name, so rows with equal names share one selected entry.
        if (selected.contains(name))
            selected.remove(name);
        else
            selected.add(name);
        // All rows are rebound, because one toggle can change the checkboxes shown and the host's
        // bars.
        notifyDataSetChanged();
        report();
    }

    public void selectAllItems() {
        selected.clear();
        // This replaces any earlier selection order with list order.
        selected.addAll(folderNames);
        notifyDataSetChanged();
        report();
    }

    public void deselectAllItems() {
        selected.clear();
        notifyDataSetChanged();
        report();
    }

    /** Empties the selection and leaves selection mode; the home screen hides its selection bars. */
    public void clearSelection() {
        // No report() is sent here; the host is reset through resetSelection instead.
        selected.clear();
        // Notifying here makes every row rebind and hide its checkbox.
        setSelectionMode(false, true);
        host().resetSelection();
    }

    /**
     * Pass notify = false to batch this with a later notify call.
     */
    public void setSelectionMode(boolean mode, boolean notify) {
        selectionMode = mode;
        if (notify)
            notifyDataSetChanged();
    }

    public void report() {
        // The list itself is passed, not a copy, so the host sees later toggles in it.
        host().updateSelectionState(selected);
    }

    public static class FolderHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView countView;
        public final CheckBox checkBox;

        public FolderHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_folderName);
            countView = itemView.findViewById(R.id.tv_fileCount);
            checkBox = itemView.findViewById(R.id.chk_folder);
        }
    }
}
