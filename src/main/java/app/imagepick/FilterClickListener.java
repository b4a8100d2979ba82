/*
 * Handles a tap on one filter thumbnail, named by the index given at construction. It updates the
 * host ResultFragment's selected and previous indexes, loads the matching bitmap and effect into
 * filterView, and moves the visible border from the previous thumbnail to the new one. Index 1
 * shows previewBitmap with no effect. Every other index applies its filterList effect to
 * scannedBitmap. The host's scannedSourceSet flag keeps the source bitmap from being reset on each
 * switch between filters other than index 1.
 */
package app.imagepick;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.imagepick.filter.FilterEffect;

import com.docs.idcamscanner.R;

public class FilterClickListener implements View.OnClickListener {
    public final ResultFragment host;
    public final int index;

    public FilterClickListener(ResultFragment host, int i) {
        this.host = host;
        this.index = i;
    }

    @Override
    public void onClick(View view) {
        // The old index must be saved before it is overwritten, because the border step below
        // hides the border on that child.
        this.host.previousFilterIndex = this.host.selectedFilterIndex;
        this.host.selectedFilterIndex = this.index;
        if (this.host.selectedFilterIndex == 1) {
            Bitmap bitmap = this.host.previewBitmap;
            if (bitmap != null) {
                // scannedSourceSet tracks which bitmap the view holds. Clearing it makes the
                // next non-1 selection reload scannedBitmap.
                this.host.scannedSourceSet = false;
                this.host.filterView.setSourceBitmap(bitmap);
                this.host.filterView.setFilterEffect(FilterEffect.NONE);
            }
        } else {
            // filterList holds pairs whose second element is the effect, and this lookup sits
            // outside the try, so index must be a valid filterList position.
            FilterEffect filterEffect = this.host.filterList.get(this.host.selectedFilterIndex).second;
            try {
                // scannedBitmap is loaded only while scannedSourceSet is false, so moving from one
                // non-1 filter to another changes only the effect.
                if (!host.scannedSourceSet) {
                    if (host.scannedBitmap != null) {
                        host.filterView.setSourceBitmap(host.scannedBitmap);
                    }
                    host.scannedSourceSet = true;
                }
                host.filterView.setFilterEffect(filterEffect);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int previousIndex = this.host.previousFilterIndex;
        try {
            // getChildAt returns null for an index outside the layout's children, so a missing
            // child is skipped by the null check.
            View previousChild = host.effectsLayout.getChildAt(previousIndex);
            if (previousChild != null) {
                ImageView previousBorder = previousChild.findViewById(R.id.iv_border);
                if (previousBorder != null) {
                    previousBorder.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hiding the previous border before showing the selected one means a second tap on the
        // same thumbnail still leaves its border visible.
        int selectedIndex = this.host.selectedFilterIndex;
        try {
            View selectedChild = host.effectsLayout.getChildAt(selectedIndex);
            if (selectedChild != null) {
                ImageView selectedBorder =  selectedChild.findViewById(R.id.iv_border);
                if (selectedBorder != null) {
                    selectedBorder.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
