package app.imagepick;

import androidx.viewpager.widget.ViewPager;

import com.scanlibrary.MultiScanDocumetsActivity;

/**
 * Page listener of MultiScanDocumetsActivity's pager: keeps currentIndex on the page shown and
 * the counter text at "n of m".
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final MultiScanDocumetsActivity activity;

    public PageChangeListener(MultiScanDocumetsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based and the text is one-based. The first of 3 pages reads "1 of 3".
        activity.currentIndex = position;
        activity.nameText.setText((position + 1) + " of " + activity.bitmaps.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
