/*
 * Combines an ImageView and a CropOverlayView inflated from a layout. setImageBitmap hands the
 * same bitmap to both, so the overlay's corners line up with the image shown.
 */
package com.scanlibrary.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.docs.idcamscanner.R;

public class CropImageView extends FrameLayout {
    public ImageView imageView;
    public CropOverlayView overlayView;

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // With attachToRoot true, inflate returns this view itself, so findViewById searches
            // the newly added children. If inflation fails, both fields stay null and
            // setImageBitmap's calls throw into its catch.
            View view = LayoutInflater.from(context).inflate(R.layout.crop_image_view, this, true);
            this.imageView = view.findViewById(R.id.img_crop);
            this.overlayView = view.findViewById(R.id.overlay_crop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        try {
            this.imageView.setImageBitmap(bitmap);
            this.overlayView.setBitmap(bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
