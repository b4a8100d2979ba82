/*
 * Stand-in for org.opencv.android.Utils of the OpenCV Android SDK, which is not served (only the
 * desktop build org.openpnp:opencv is, whose core and imgproc are the real ones). Converts between
 * an Android Bitmap and a real OpenCV Mat the way the SDK does: a Bitmap becomes an 8-bit RGBA Mat
 * (CV_8UC4) of the same size; such a Mat of the bitmap's size is written into the bitmap.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /**
     * Copies the ARGB_8888 bitmap into mat as CV_8UC4 RGBA. With unPremultiplyAlpha
     * false the colour channels are premultiplied by alpha, as they are stored in the bitmap.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * 4];
        for (int i = 0, j = 0; i < px.length; i++, j += 4) {
            int c = px[i];
            int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            if (!unPremultiplyAlpha && a != 255) {
                r = r * a / 255;
                g = g * a / 255;
                b = b * a / 255;
            }
            data[j] = (byte) r;
            data[j + 1] = (byte) g;
            data[j + 2] = (byte) b;
            data[j + 3] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    /**
     * Writes mat (CV_8UC4 RGBA, the bitmap's size) into the mutable
     * ARGB_8888 bitmap. The RGBA data is taken as premultiplied, as the SDK copies it into the
     * bitmap's memory unchanged.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        byte[] data = new byte[w * h * 4];
        // Unlike the SDK, which also takes 1- and 3-channel Mats and throws on a wrong size or
        // type, only CV_8UC4 data is read here, unchecked.
        mat.get(0, 0, data);
        int[] px = new int[w * h];
        for (int i = 0, j = 0; i < px.length; i++, j += 4) {
            int r = data[j] & 0xff, g = data[j + 1] & 0xff, b = data[j + 2] & 0xff, a = data[j + 3] & 0xff;
            if (a == 0) {
                r = g = b = 0;
            } else if (a != 255) {
                r = Math.min(255, r * 255 / a);
                g = Math.min(255, g * 255 / a);
                b = Math.min(255, b * 255 / a);
            }
            px[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }
}
