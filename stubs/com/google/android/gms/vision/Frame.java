/*
 * Stand-in for com.google.android.gms.vision.Frame of Google Play services' Mobile Vision. The
 * served play-services-vision is only a client of the recognizer inside Google Play services (a
 * program on the device, absent here); this stand-in, with text.TextRecognizer and
 * text.TextBlock, hands recognition to Debian's tesseract instead. A frame holds the image that
 * is handed to a detector: new Frame.Builder().setBitmap(bitmap).build().
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    private final Bitmap bitmap;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image of this frame. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        /**
         * Keeps only the bitmap; the real builder also records its size.
         */
        public Builder setBitmap(Bitmap image) {
            this.bitmap = image;
            return this;
        }

        /** Throws IllegalStateException when no image was set, as the real builder does. */
        public Frame build() {
            if (bitmap == null) {
                throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
            }
            return new Frame(bitmap);
        }
    }
}
