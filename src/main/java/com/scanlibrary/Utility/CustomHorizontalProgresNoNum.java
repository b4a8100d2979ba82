package com.scanlibrary.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar (0 to 100, determinate) without a number on it; the download dialogs
 * show the percentage in a TextView beside it.
 */
public class CustomHorizontalProgresNoNum extends ProgressBar {

    public CustomHorizontalProgresNoNum(Context context, AttributeSet attrs) {
        // The horizontal style gives the bar its shape, and determinate mode makes it draw the
        // progress value instead of an animation.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
    }
}
