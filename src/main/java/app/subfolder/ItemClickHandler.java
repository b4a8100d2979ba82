/*
 * Handles a tap on one grid cell of SubFolderAdapter, using the position and extension captured
 * when the cell was bound. In selection mode it flips the cell's checkbox and overlay, keeps the
 * adapter's selectedItems in step, and passes that list to SubFolderActivity.instance. Outside
 * selection mode, text and PDF files go to an external viewer through a FileProvider URI. Any
 * other file opens ImageViewerActivity, either directly or through an interstitial whose listener
 * on the adapter opens the viewer at the position sent as the ad tag.
 */
package app.subfolder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ads.helper.AdManager;

import com.scanlibrary.ImageViewerActivity;
import com.scanlibrary.SubFolderActivity;

import java.io.File;

/**
 * Click listener for one grid cell. It toggles selection while the adapter is in selection mode,
 * and otherwise opens the file by its extension.
 */
public class ItemClickHandler implements View.OnClickListener {
    public final SubFolderAdapter listAdapter;
    public final SubFolderAdapter.ItemHolder itemHolder;
    /**
     * Position as of bind time; every click uses it to index the adapter's static imagePaths, so
     * it points at the right file only while that list has not shifted.
     */
    public final int position;
    public final String extension;

    public ItemClickHandler(SubFolderAdapter listAdapter, SubFolderAdapter.ItemHolder itemHolder, int position, String extension) {
        this.listAdapter = listAdapter;
        this.itemHolder = itemHolder;
        this.position = position;
        this.extension = extension;
    }

    @Override
    public void onClick(View v) {
        try {
            if (listAdapter.selectionMode) {
                if (this.itemHolder.checkBox.isChecked()) {
                    this.itemHolder.checkBox.setChecked(false);
                    this.itemHolder.overlay.setVisibility(View.GONE);
                    // Removes by value, so the path string identifies the item; if a path appears
                    // twice, only the first match is removed.
                    listAdapter.selectedItems.remove(listAdapter.imagePaths.get(position));
                } else {
                    this.itemHolder.checkBox.setChecked(true);
                    this.itemHolder.overlay.setVisibility(View.VISIBLE);
                    // The contains check keeps selectedItems free of duplicates when a path
                    // already listed is checked again.
                    if (!listAdapter.selectedItems.contains(listAdapter.imagePaths.get(position)))
                        listAdapter.selectedItems.add(listAdapter.imagePaths.get(position));
                }
                // The activity reference is static and can be null, and in that case the selection
                // UI update is skipped.
                if (SubFolderActivity.instance != null) {
                    SubFolderActivity.instance.updateSelectionUi(listAdapter.selectedItems);
                }
            } else {
                if (extension.equals(".txt")) {
                    File newFile = new File(listAdapter.imagePaths.get(position));
                    // Uses the context of the adapter's most recently inflated item view; the
                    // authority must match a FileProvider the app declares.
                    Uri contentUri = FileProvider.getUriForFile(listAdapter.itemView.getContext(), listAdapter.context.getPackageName() + ".provider", newFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // This text branch has no inner try, so a failure reaches the outer catch and
                    // is only logged, while the PDF branch below also shows a toast.
                    intent.setDataAndType(Uri.parse(String.valueOf(contentUri)), "text/plain");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    listAdapter.context.startActivity(intent);
                } else if (extension.equals(".pdf")) {
                    try {
                        File newFile = new File(listAdapter.imagePaths.get(position));
                        Uri contentUri = FileProvider.getUriForFile(listAdapter.itemView.getContext(), listAdapter.context.getPackageName() + ".provider", newFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(contentUri, "application/pdf");
                        // setFlags replaces every earlier flag, so it runs before the addFlags
                        // calls and all three flags are kept.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        listAdapter.context.startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(listAdapter.context, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // When interstitialShown is true an ad has already been shown in this session, so the
                    // viewer opens directly. The bounds check guards against a list changed since
                    // bind.
                    if (SubFolderActivity.interstitialShown) {
                        if (listAdapter.imagePaths != null && !listAdapter.imagePaths.isEmpty() && listAdapter.imagePaths.size() > position) {
                            Intent intent = new Intent(listAdapter.context, ImageViewerActivity.class);
                            intent.putExtra("Position", position);
                            intent.putExtra("folName", listAdapter.folderName);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            listAdapter.context.startActivity(intent);
                        }
                    } else {
                        // The preference switches between two ad calls. With the default false,
                        // the first tap calls showFbInterstitial and stores true, and the next tap
                        // calls showInterstitial and stores false. adsEnabled is stored on the
                        // adapter so its listener reloads the same kind of ad after this one shows
                        // or closes.
                        listAdapter.adsEnabled = listAdapter.adHelper.prefs.getBoolean("middleFullAds", false);
                        if (listAdapter.adsEnabled) {
                            // The position is sent as a string tag, and the adapter's listener
                            // parses it back to open ImageViewerActivity at that index.
                            AdManager.showInterstitial(listAdapter.context, listAdapter.interstitialListener, "" + position, "", "");
                            listAdapter.adHelper.editor.putBoolean("middleFullAds", false);
                        } else {
                            AdManager.showFbInterstitial(listAdapter.context, listAdapter.interstitialListener, "" + position, "", "");
                            listAdapter.adHelper.editor.putBoolean("middleFullAds", true);
                        }
                        // commit saves the flipped flag so the next tap reads the other value and
                        // picks the other ad call.
                        listAdapter.adHelper.editor.commit();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as an out-of-range position, is logged, and the tap then has no
            // further effect.
            e.printStackTrace();
        }
    }
}
