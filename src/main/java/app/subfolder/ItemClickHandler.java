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
 * and otherwise opens the file by its extension. The field named holder is the adapter and the
 * field named adapter is the view holder.
 */
public class ItemClickHandler implements View.OnClickListener {
    public final SubFolderAdapter holder;
    public final SubFolderAdapter.ItemHolder adapter;
    /**
     * Adapter position captured at bind time. It indexes imagePaths and goes into the interstitial
     * call as its message string.
     */
    public final int position;
    public final String extension;

    public ItemClickHandler(SubFolderAdapter holder, SubFolderAdapter.ItemHolder adapter, int position, String extension) {
        this.holder = holder;
        this.adapter = adapter;
        this.position = position;
        this.extension = extension;
    }

    @Override
    public void onClick(View v) {
        try {
            // In selection mode a tap only flips the check state. The visible checkbox, the
            // overlay and selectedItems are kept in step here.
            if (holder.selectionMode) {
                if (this.adapter.checkBox.isChecked()) {
                    this.adapter.checkBox.setChecked(false);
                    this.adapter.overlay.setVisibility(View.GONE);
                    holder.selectedItems.remove(holder.imagePaths.get(position));
                } else {
                    this.adapter.checkBox.setChecked(true);
                    this.adapter.overlay.setVisibility(View.VISIBLE);
                    // The contains check keeps a path from being added twice, since a checkbox
                    // listener may also have added it.
                    if (!holder.selectedItems.contains(holder.imagePaths.get(position)))
                        holder.selectedItems.add(holder.imagePaths.get(position));
                }
                // The activity is reached through a static field and may be null once it is gone,
                // so the toolbar update is skipped then.
                if (SubFolderActivity.instance != null) {
                    SubFolderActivity.instance.updateSelectionUi(holder.selectedItems);
                }
            } else {
                if (extension.equals(".txt")) {
                    File newFile = new File(holder.imagePaths.get(position));
                    // The authority must equal packageName + ".provider" as declared for the
                    // FileProvider. A path outside the provider's configured roots throws, and the
                    // outer catch swallows it.
                    Uri contentUri = FileProvider.getUriForFile(holder.itemView.getContext(), holder.context.getPackageName() + ".provider", newFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(String.valueOf(contentUri)), "text/plain");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // setFlags replaces the NEW_TASK flag added just above, so only NO_HISTORY and
                    // the read grant remain.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // Without the read grant the receiving viewer cannot open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    holder.context.startActivity(intent);
                } else if (extension.equals(".pdf")) {
                    try {
                        File newFile = new File(holder.imagePaths.get(position));
                        Uri path = FileProvider.getUriForFile(holder.itemView.getContext(), holder.context.getPackageName() + ".provider", newFile);
                        String s = String.valueOf(path);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(path, "application/pdf");
                        // Flags are set before being added to here, so NEW_TASK survives, unlike
                        // the .txt branch.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        holder.context.startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(holder.context, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // When isActive is true an ad has already been shown in this session, so the
                    // viewer opens directly. The bounds check guards against a list changed since
                    // bind.
                    if (SubFolderActivity.isActive) {
                        if (holder.imagePaths != null && !holder.imagePaths.isEmpty() && holder.imagePaths.size() > position) {
                            Intent intent = new Intent(holder.context, ImageViewerActivity.class);
                            intent.putExtra("Position", position);
                            intent.putExtra("folName", holder.folderName);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            holder.context.startActivity(intent);
                        }
                    } else {
                        // The "middleFullAds" preference alternates on each tap between the two
                        // interstitial calls. The listener then opens the viewer when the ad is
                        // shown or closed.
                        holder.adsEnabled = holder.adHelper.prefs.getBoolean("middleFullAds", false);
                        if (holder.adsEnabled) {
                            AdManager.showInterstitial(holder.context, holder.interstitialListener, "" + position, "", "");
                            holder.adHelper.editor.putBoolean("middleFullAds", false);
                        } else {
                            AdManager.showFbInterstitial(holder.context, holder.interstitialListener, "" + position, "", "");
                            holder.adHelper.editor.putBoolean("middleFullAds", true);
                        }
                        // commit writes synchronously, so the next tap reads the toggled value.
                        holder.adHelper.editor.commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
