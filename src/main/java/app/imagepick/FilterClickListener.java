package app.imagepick;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.imagepick.filter.FilterEffect;

import com.docs.idcamscanner.R;

/**
 * Each instance is bound to one filter index. Index 1 shows previewBitmap with no effect; any
 * other index applies filterList[index].second to scannedBitmap.
 */
public class FilterClickListener implements View.OnClickListener {
    public final ResultFragment host;
    public final int index;

    public FilterClickListener(ResultFragment resultFragment, int i) {
        this.host = resultFragment;
        this.index = i;
    }

    @Override
    public void onClick(View view) {
        // The previous index is saved so its border can be hidden after the new selection is
        // applied.
        this.host.initialFilterIndex = this.host.selectedFilterIndex;
        this.host.selectedFilterIndex = this.index;
        if (this.host.selectedFilterIndex == 1) {
            Bitmap bitmap = this.host.previewBitmap;
            if (bitmap != null) {
                // adRequested here only tracks which bitmap the view holds. Clearing it makes the
                // next non-1 selection reload scannedBitmap.
                this.host.adRequested = false;
                this.host.filterView.setSourceBitmap(bitmap);
                this.host.filterView.setFilterEffect(FilterEffect.NONE);
            }
        } else {
            ResultFragment resultFragment = this.host;
            FilterEffect filterEffect = (FilterEffect) this.host.filterList.get(this.host.selectedFilterIndex).second;
            try {
                // The source bitmap is swapped only once per switch away from index 1. After that,
                // only the effect changes.
                if (!resultFragment.adRequested) {
                    if (resultFragment.scannedBitmap != null) {
                        resultFragment.filterView.setSourceBitmap(resultFragment.scannedBitmap);
                    }
                    resultFragment.adRequested = true;
                }
                resultFragment.filterView.setFilterEffect(filterEffect);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int intValue = this.host.initialFilterIndex;
        ResultFragment resultFragment2 = this.host;
        try {
            // The child position in effectsLayout is assumed to equal the filter index. getChildAt
            // returns null when the index is out of range.
            View childAt = resultFragment2.effectsLayout.getChildAt(intValue);
            if (childAt != null) {
                ImageView imageView = childAt.findViewById(R.id.iv_border);
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int intValue2 = this.host.selectedFilterIndex;
        ResultFragment resultFragment3 = this.host;
        try {
            View childAt2 = resultFragment3.effectsLayout.getChildAt(intValue2);
            if (childAt2 != null) {
                ImageView imageView2 =  childAt2.findViewById(R.id.iv_border);
                if (imageView2 != null) {
                    imageView2.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
