/*
 * Binds the files of one folder to grid cells and holds the selection and ad state those cells
 * share. onBindViewHolder shows a 1-based index and a thumbnail chosen by extension. It then
 * attaches fresh checkbox, long-press and click listeners, and each one receives this adapter, the
 * holder and the position. The paths sit in a static list, so the adapter built last decides what
 * every binding, click handler and the ad listener read. Selection lives in selectedItems and in
 * two flags that setSelectionMode keeps equal, and SubFolderActivity.instance is told of each
 * change when it is not null.
 */
package app.subfolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.helper.AdManager;
import app.ads.helper.Logger;

import com.docs.idcamscanner.R;
import com.scanlibrary.ImageViewerActivity;
import com.scanlibrary.RoundRectCornerImageView_;
import com.scanlibrary.SubFolderActivity;

import java.util.ArrayList;

public class SubFolderAdapter extends RecyclerView.Adapter {
    /**
     * Static, so every instance shares it; each constructor clears and refills it, replacing what
     * an earlier adapter was showing.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Holds the most recently inflated cell; ItemClickHandler uses its context for FileProvider.
     */
    public View itemView;
    public String folderName;
    /**
     * Set together with multiSelect by setSelectionMode; ItemClickHandler reads this one to choose
     * between toggling a cell and opening its file.
     */
    public boolean selectionMode = false;
    /**
     * Records which interstitial call ItemClickHandler made last, so the listener below reloads
     * the same kind.
     */
    public boolean adsEnabled = false;
    /**
     * Stores paths rather than positions, so an entry matches a cell by its path string.
     */
    public ArrayList<String> selectedItems;
    public boolean multiSelect = false; // for items selection view
    public Activity activity;
    public AdManager adHelper;
    public Context context;
    //content item click with ads show

    public final AdManager.AdListener interstitialListener = new AdManager.AdListener() {

        // Sets interstitialShown so later image taps in this session open the viewer without an
        // ad. It then reloads the next interstitial of the kind that adsEnabled selects and opens
        // the viewer at the tapped position.
        @Override
        public void onAdShown(String tag) {
            try {
                SubFolderActivity.interstitialShown = true;
                Logger.logEvent();
                if (adsEnabled) {
                    AdManager.loadInterstitial(context, context.getString(R.string.interstitial_id), interstitialListener);
                } else {
                    AdManager.loadFbInterstitial(context, context.getResources().getString(R.string.fb_interstitial_id));
                }
                // open content files
                if (imagePaths != null && !imagePaths.isEmpty() && imagePaths.size() > Integer.parseInt(tag)) {
                    // The tag is the position ItemClickHandler sent, so tag "3" opens the fourth
                    // path. The guard above skips the launch if the list now holds 3 or fewer
                    // paths, and a non-numeric tag throws into the catch.
                    Intent intent = new Intent(context, ImageViewerActivity.class);
                    intent.putExtra("Position", Integer.parseInt(tag));
                    intent.putExtra("folName", folderName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onAdClosed(String tag) {
            // Runs the same reload and open steps as onAdShown but leaves interstitialShown
            // unchanged.
            try {
                Logger.logEvent();
                if (adsEnabled) {
                    AdManager.loadInterstitial(context, context.getString(R.string.interstitial_id), interstitialListener);
                } else {
                    AdManager.loadFbInterstitial(context, context.getResources().getString(R.string.fb_interstitial_id));
                }
                // open content files
                if (imagePaths != null && !imagePaths.isEmpty() && imagePaths.size() > Integer.parseInt(tag)) {
                    Intent intent = new Intent(context, ImageViewerActivity.class);
                    intent.putExtra("Position", Integer.parseInt(tag));
                    intent.putExtra("folName", folderName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public SubFolderAdapter(Context context, ArrayList<String> listData, String folderName) {
        try {
            this.context = context;
            this.activity = activity;
            // Clearing before addAll means a null listData leaves the shared list empty rather
            // than keeping old paths.
            imagePaths.clear();
            if (listData != null) imagePaths.addAll(listData);
            this.folderName = folderName;
            // Each adapter starts with an empty selection, even though the path list is shared.
            this.selectedItems = new ArrayList<>();
            adHelper = new AdManager(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subfolder_item, parent, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // inflate is passed false for attach because RecyclerView adds the holder's view to the
        // parent itself.
        return new SubFolderAdapter.ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ItemHolder itemHolder = (SubFolderAdapter.ItemHolder) holder;
        try {
            // Addition runs before string concatenation, so position 4 shows "5".
            itemHolder.indexView.setText(position + 1 + "");


            // Same extension rule as the pager: text from the last dot on. A path with no dot
            // throws, and the rest of this binding is skipped.
            String extension = imagePaths.get(position).substring(imagePaths.get(position).lastIndexOf("."));

            if (extension.equals(".txt")) {
                itemHolder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_txt_sub));

            } else if (extension.equals(".pdf")) {
                itemHolder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pdf_sub));
            } else {
                itemHolder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position)));
            }

            // for set check & uncheck items
            if (multiSelect) {
                itemHolder.checkBox.setVisibility(View.VISIBLE);

                // contains compares strings with equals, so the tick follows the path and not the
                // recycled holder.
                if (selectedItems.contains(imagePaths.get(position))) {
                    itemHolder.checkBox.setChecked(true);
                } else {
                    itemHolder.checkBox.setChecked(false);
                }
            } else {
                // Unchecking here keeps a recycled holder from showing an old tick once selection
                // mode is off.
                itemHolder.checkBox.setChecked(false);
                itemHolder.checkBox.setVisibility(View.GONE);
                itemHolder.overlay.setVisibility(View.GONE);
            }


            // for handle check box select and unselect

            itemHolder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, itemHolder, position));

            //for handle long press on item to select it
            itemHolder.itemContainer.setOnLongClickListener(new LongPressListener(this, itemHolder, position));
            //for handle item click

            itemHolder.itemContainer.setOnClickListener(new ItemClickHandler(this, itemHolder, position, extension));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        // Counts the static list, so the count changes whenever another adapter is constructed.
        return imagePaths.size();
    }


    /**
     * Empties the selection and leaves selection mode with a rebind, so every checkbox hides. It
     * then asks the activity to reset its own selection UI.
     */
    public void clearSelection() {
        try {
            selectedItems.clear();
            setSelectionMode(false, true);
            if (SubFolderActivity.instance != null) {
                SubFolderActivity.instance.resetSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void selectAll() {
        try {
            selectedItems.clear();
            // Clearing first means repeated calls still leave one entry per path; the selection
            // mode flags are not changed here.
            selectedItems.addAll(imagePaths);
            Logger.logEvent();
            if (SubFolderActivity.instance != null) {
                SubFolderActivity.instance.updateSelectionUi(selectedItems);
            }
            SubFolderAdapter.this.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With updateData false only the flags change and no cell is rebound, so cells show the new
     * mode only on their next bind.
     */
    public void setSelectionMode(boolean selectionMode, boolean updateData) {
        this.multiSelect = selectionMode;
        this.selectionMode = selectionMode;

        if (updateData) {
            SubFolderAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Looks up each cell's views once by id, so a bind does not search the view tree again.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public RoundRectCornerImageView_ thumbnail;
        public AppCompatCheckBox checkBox;
        public TextView nameView;
        public TextView indexView;
        public RoundRectCornerImageView_ overlay;
        public RelativeLayout itemContainer;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.itemImg);
            checkBox = itemView.findViewById(R.id.checkbox);
            nameView = itemView.findViewById(R.id.txtFilename);
            indexView = itemView.findViewById(R.id.tv_index);
            overlay = itemView.findViewById(R.id.overLay);
            itemContainer = itemView.findViewById(R.id.relativeLayout);
        }
    }

}
