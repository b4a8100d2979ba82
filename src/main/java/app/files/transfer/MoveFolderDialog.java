package app.files.transfer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.imagepick.StoragePaths;

import com.scanlibrary.StartActivity;
import com.scanlibrary.SubFolderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the other folders under StoragePaths.scanAppDir; picking one moves (or, with copyOnly,
 * copies) the host's selected files into it through the host's own copyFile, then reloads the
 * host's list. Hosts: StartActivity (every file of each selected folder) and SubFolderActivity
 * (its selected files). The callers set the statics right before showing the dialog.
 */
public class MoveFolderDialog extends DialogFragment {

    /** Set by the home screen before it shows the dialog; every caller sets it false, and the selection is cleared after a transfer. */
    public static boolean keepSelection = false;
    /** Copy instead of move: the source files stay where they are. */
    public static boolean copyOnly = false;

    /**
     * The click handler indexes into this list, so it must keep the order of the items shown.
     */
    public ArrayList<String> folders = new ArrayList<>();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list is read each time the dialog is created, so it reflects the folders at that
        // moment.
        folders = otherFolders(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(copyOnly ? "Copy to folder" : "Move to folder");
        // With no other folder, only the message and Cancel are shown and nothing can be picked.
        if (folders.isEmpty()) {
            builder.setMessage("No other folder!");
        } else {
            builder.setItems(folders.toArray(new String[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    transferTo(getActivity(), folders.get(which));
                }
            });
        }
        builder.setNegativeButton("Cancel", null);
        return builder.create();
    }

    /** The folders under scanAppDir, by name, less the host's own (the selected folders, or the open one). */
    public static ArrayList<String> otherFolders(FragmentActivity host) {
        ArrayList<String> names = new ArrayList<>();
        // listFiles gives null when scanAppDir is missing or unreadable, which yields an empty
        // list.
        File[] dirs = new File(StoragePaths.scanAppDir).listFiles();
        if (dirs == null)
            return names;
        for (File dir : dirs) {
            if (!dir.isDirectory())
                continue;
            String name = dir.getName();
            // The home screen leaves out every selected folder, so files are never moved into a
            // folder they came from.
            if (host instanceof StartActivity) {
                StartActivity home = (StartActivity) host;
                if (home.folderAdapter.selected.contains(name))
                    continue;
            } else if (host instanceof SubFolderActivity) {
                if (name.equals(((SubFolderActivity) host).folderName))
                    continue;
            }
            names.add(name);
        }
        // Sorting ignores case, so "apple" comes before "Banana".
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    public static void transferTo(FragmentActivity host, String folderName) {
        try {
            File destFolder = new File(StoragePaths.scanAppDir + "/" + folderName);
            // copyOnly is read once, so the whole transfer and the toast use the same mode even if
            // the static changes.
            boolean copy = copyOnly;
            if (host instanceof StartActivity) {
                StartActivity home = (StartActivity) host;
                // A copy, so the loop does not walk the adapter's live selection.
                ArrayList<String> selected = new ArrayList<>(home.folderAdapter.selected);
                for (String name : selected) {
                    File[] files = new File(StoragePaths.scanAppDir + "/" + name).listFiles();
                    if (files == null)
                        continue;
                    for (File file : files) {
                        // Only plain files are transferred; subfolders inside a selected folder
                        // are skipped.
                        if (file.isFile())
                            home.copyFile(file, destFolder, copy);
                    }
                }
                home.loadFolders();
                home.folderAdapter.clearSelection();
            } else if (host instanceof SubFolderActivity) {
                SubFolderActivity folder = (SubFolderActivity) host;
                ArrayList<String> selected = new ArrayList<>(folder.fileAdapter.selectedItems);
                for (String path : selected)
                    folder.copyFile(new File(path), destFolder, copy);
                folder.refreshFileList();
                folder.fileAdapter.clearSelection();
            }
            Toast.makeText(host, (copy ? "Copied to " : "Moved to ") + folderName, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
