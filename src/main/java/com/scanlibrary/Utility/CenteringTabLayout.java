package com.scanlibrary.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

/**
 * A scrollable Material TabLayout that can keep the selected tab in the middle of the strip:
 * with centring on, the tab strip gets start and end padding of half the free width, so even the
 * first and last tabs can scroll to the centre, and TabLayout's own scrolling then
 * brings every selected tab there.
 */
public class CenteringTabLayout extends TabLayout {

    public boolean centerSelectedTab = false;

    public CenteringTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Switches centring of the selected tab on or off. */
    public void setCenterSelectedTab(boolean center) {
        centerSelectedTab = center;
        if (centerSelectedTab) {
            // Centring needs scrollable mode, because fixed tabs have nothing to scroll. Turning
            // centring off does not restore the previous mode.
            setTabMode(MODE_SCROLLABLE);
        }
        // The padding is set before the layout request and the scroll, so the scroll can reach the
        // end tabs.
        updateStripPadding();
        requestLayout();
        scrollToSelectedTab();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Changing the padding here triggers another layout pass. Returning false once it is
        // unchanged stops the repeats, and the scroll is posted so it runs after the new layout.
        if (updateStripPadding()) {
            post(new Runnable() {
                @Override
                public void run() {
                    scrollToSelectedTab();
                }
            });
        }
    }

    /** Sets (or clears) the strip padding; true when it changed. */
    public boolean updateStripPadding() {
        // The strip is TabLayout's first child; before it exists there is nothing to pad.
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) return false;
        ViewGroup strip = (ViewGroup) getChildAt(0);
        int start = 0, end = 0;
        // Before the first layout the width is 0, which gives zero padding.
        if (centerSelectedTab && strip.getChildCount() > 0 && getWidth() > 0) {
            View first = strip.getChildAt(0);
            View last = strip.getChildAt(strip.getChildCount() - 1);
            // With a width of 1080 and a first tab of 200, the start padding is 440, so the tab's
            // centre lands at 540.
            start = Math.max(0, (getWidth() - first.getWidth()) / 2);
            end = Math.max(0, (getWidth() - last.getWidth()) / 2);
        }
        if (strip.getPaddingStart() == start && strip.getPaddingEnd() == end) return false;
        strip.setPaddingRelative(start, strip.getPaddingTop(), end, strip.getPaddingBottom());
        // With clipping off, tabs and the indicator scrolled into the padding area still draw.
        strip.setClipToPadding(false);
        setClipToPadding(false);
        return true;
    }

    /** Scrolls the selected tab to the middle (TabLayout centres it once the padding allows). */
    public void scrollToSelectedTab() {
        int position = getSelectedTabPosition();
        if (centerSelectedTab && position >= 0) {
            // An offset of 0 puts the indicator exactly on the tab, and true also updates the
            // selected tab's state.
            setScrollPosition(position, 0f, true);
        }
    }
}
