/*
 * Image view that clips everything it draws to a rectangle with 20-pixel rounded corners matching
 * the view's current size, rebuilt on every draw.
 */
package com.scanlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundRectCornerImageView extends AppCompatImageView {

    public float cornerRadius = 20;
    public RectF bounds;
    public Path clipPath;


    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            clipPath = new Path();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onDraw(Canvas canvas) {
        try {
            // Bounds are read again on each draw so a resized view is clipped to its new size;
            // reset() stops earlier rectangles from piling up in the reused path.
            bounds = new RectF(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
