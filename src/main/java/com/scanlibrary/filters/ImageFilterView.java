/*
 * Shows a bitmap through one of several per-pixel effects computed on the CPU, and hands out the
 * same effect applied at full size. setSourceBitmap keeps the full-size source and a downscaled
 * preview. setSourceBitmap and setFilterEffect both end in updateImage, which applies the current
 * effect to the preview and displays the result. getFilteredBitmap runs the same applyEffect on
 * the full-size source, synchronously on the caller's thread. applyEffect copies the pixels into
 * an ARGB int array, transforms it with colour matrices, lookup tables, histogram analysis or a
 * 3x3 kernel, and writes a new bitmap.
 */
package com.scanlibrary.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.imagepick.filter.FilterEffect;
import app.imagepick.filter.FilterListener;

/**
 * An image view that shows its source bitmap with one {@link FilterEffect} applied. The effects
 * are computed on the CPU with colour matrices and per-pixel operations (no GL). The view shows a
 * copy of the source scaled to at most {@link #PREVIEW_MAX} pixels; {@link #getFilteredBitmap}
 * hands over the effect applied to the full-size source.
 */
public class ImageFilterView extends ImageView {

    /** Longest side of the bitmap the view itself shows. */
    static final int PREVIEW_MAX = 800;

    /**
     * Full-size image; only getFilteredBitmap reads it.
     */
    private Bitmap sourceBitmap;
    /**
     * When the source's longer side is at most 800 this is the very same object as sourceBitmap,
     * not a copy; otherwise it is a scaled copy.
     */
    private Bitmap previewSource;
    /**
     * Starts as NONE, so a freshly set source is shown unchanged until an effect is chosen.
     */
    private FilterEffect filterEffect = FilterEffect.NONE;

    public ImageFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        // Identity check: passing the current bitmap again skips the rescale but still redraws
        // below.
        if (bitmap != sourceBitmap) {
            sourceBitmap = bitmap;
            // A null source clears both fields, and the view then shows no image.
            previewSource = bitmap == null ? null : scaleDown(bitmap, PREVIEW_MAX);
        }
        // Runs on every call, so the current effect is reapplied to the (possibly new) preview.
        updateImage();
    }

    public void setFilterEffect(FilterEffect effect) {
        filterEffect = effect;
        updateImage();
    }

    /**
     * Calls the listener with the full-size source with the current effect applied. Nothing is
     * called back while no source is set.
     */
    public void getFilteredBitmap(FilterListener listener) {
        // With no source the listener is simply never called, so a caller waiting on it gets
        // nothing.
        if (sourceBitmap == null) {
            return;
        }
        // Works on the full-size pixels on the calling thread, so a large source takes
        // proportionally longer than the preview.
        listener.onBitmapReady(applyEffect(sourceBitmap, filterEffect));
    }

    private void updateImage() {
        // Every call except NONE allocates a fresh bitmap from the preview.
        setImageBitmap(previewSource == null ? null : applyEffect(previewSource, filterEffect));
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxDim) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Small enough images are returned as is, without copying.
        if (longer <= maxDim) {
            return bitmap;
        }
        // Example: 2000x1000 gives scale 0.4 and 800x400. Math.max(1, ...) keeps a sliver such as
        // 4000x2 from rounding to height 0 (2 * 0.2 = 0.4).
        float scale = (float) maxDim / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The bitmap with the effect applied; NONE returns the bitmap itself, unchanged. */
    static Bitmap applyEffect(Bitmap src, FilterEffect effect) {
        // The caller gets the same object back, so the view and the listener may share the source
        // bitmap.
        if (effect == FilterEffect.NONE) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // One int per pixel; a 4000x3000 source needs 12 million ints (48 MB) here, plus the
        // output bitmap.
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        switch (effect) {
            case MAGIC_SCAN: {
                // strong contrast around mid-grey, a little brighter and more colourful: paper turns
                // white and ink dark
                ColorMatrix cm = new ColorMatrix();
                // postConcat applies the contrast matrix after the saturation one.
                cm.setSaturation(1.25f);
                // contrast(1.5, 20) gives offset t = 128 * -0.5 + 20 = -44: a channel at 200
                // becomes 256 and clamps to 255, one at 60 becomes 46.
                cm.postConcat(contrast(1.5f, 20f));
                applyMatrix(px, cm);
                break;
            }
            case AUTO_FIX: {
                // Stretches the tonal range first, so the mild saturation and contrast below work
                // on a full 0..255 range.
                autoLevels(px);
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(1.2f);
                cm.postConcat(contrast(1.1f, 0f));
                applyMatrix(px, cm);
                break;
            }
            case BRIGHTNESS:
                // Factor 1 leaves the slope, so t is just +60 on every channel; 250 clamps to 255.
                applyMatrix(px, contrast(1f, 60f));
                break;
            case LIGHTEN: {
                // gamma 0.55: lifts dark and middle tones, keeps black and white
                int[] lut = new int[256];
                for (int i = 0; i < 256; i++) {
                    // Example: i = 64 gives 255 * (64/255)^0.55 ≈ 119, while 0 stays 0 and 255
                    // stays 255.
                    lut[i] = (int) Math.round(255.0 * Math.pow(i / 255.0, 0.55));
                }
                applyLut(px, lut);
                break;
            }
            case BLACK_WHITE: {
                // The threshold is recomputed from each image's own histogram.
                int threshold = otsuThreshold(px);
                for (int i = 0; i < px.length; i++) {
                    // Strictly greater: pixels exactly at the threshold go black. Alpha is kept.
                    int v = luminance(px[i]) > threshold ? 255 : 0;
                    px[i] = (px[i] & 0xff000000) | (v << 16) | (v << 8) | v;
                }
                break;
            }
            case POSTERIZE: {
                // four levels a channel: 0, 85, 170, 255
                int[] lut = new int[256];
                for (int i = 0; i < 256; i++) {
                    // Rounding splits at halfway points: 42 → 0, 43 → 85, 127 → 85, 128 → 170.
                    lut[i] = Math.round(i / 85f) * 85;
                }
                applyLut(px, lut);
                break;
            }
            case SATURATE: {
                ColorMatrix cm = new ColorMatrix();
                // Saturation 2 pushes channels away from grey; results past 0..255 are clamped in
                // applyMatrix.
                cm.setSaturation(2f);
                applyMatrix(px, cm);
                break;
            }
            case SHARPEN:
                // sharpen returns a new array, so px must be reassigned before the contrast step
                // works on it.
                px = sharpen(px, w, h);
                applyMatrix(px, contrast(1.1f, 0f));
                break;
            case GRAY_SCALE: {
                ColorMatrix cm = new ColorMatrix();
                // Grey here uses the weights built into ColorMatrix.setSaturation, not the
                // 299/587/114 weights of luminance() used by BLACK_WHITE.
                cm.setSaturation(0f);
                applyMatrix(px, cm);
                break;
            }
            case NEGATIVE:
                for (int i = 0; i < px.length; i++) {
                    // ~ flips every bit, and the mask keeps only the flipped colour bits, so alpha
                    // survives: opaque white 0xFFFFFFFF becomes opaque black 0xFF000000.
                    px[i] = (px[i] & 0xff000000) | (~px[i] & 0x00ffffff);
                }
                break;
        }
        // The output is ARGB_8888 whatever the source's config.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Scales each colour channel around 128 by the factor, then adds the offset. */
    private static ColorMatrix contrast(float factor, float offset) {
        // factor * (v - 128) + 128 + offset rearranges to factor * v + t. Example: factor 1.1,
        // offset 0 gives t = -12.8, so 128 stays 128, 200 becomes 207.2 and 50 becomes 42.2.
        float t = 128f * (1f - factor) + offset;
        return new ColorMatrix(new float[]{
                factor, 0, 0, 0, t,
                0, factor, 0, 0, t,
                0, 0, factor, 0, t,
                0, 0, 0, 1, 0});
    }

    private static void applyMatrix(int[] px, ColorMatrix cm) {
        // The array is the 4x5 matrix in row order: row i gives output channel i (R, G, B, A) from
        // r, g, b, a plus the constant in its fifth column.
        float[] m = cm.getArray();
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // Unsigned shift for alpha so it lands in 0..255 rather than going negative.
            int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            // Alpha goes through the matrix too; contrast()'s last row copies it unchanged.
            int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
            px[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
        }
    }

    private static void applyLut(int[] px, int[] lut) {
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // One table for all three colour channels; the alpha byte is masked through untouched.
            px[i] = (c & 0xff000000) | (lut[(c >> 16) & 0xff] << 16) | (lut[(c >> 8) & 0xff] << 8) | lut[c & 0xff];
        }
    }

    /** Stretches the luminance range between its 0.5 and 99.5 percentiles to 0..255. */
    private static void autoLevels(int[] px) {
        int[] hist = new int[256];
        for (int c : px) {
            hist[luminance(c)]++;
        }
        // Ignores 0.5% of the pixels at each end: 10,000 pixels give cut 50. Below 200 pixels cut
        // is 0, so low and high are simply the darkest and lightest bins used.
        int cut = px.length / 200;
        int low = 0, high = 255, sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += hist[i];
            if (sum > cut) {
                low = i;
                break;
            }
        }
        sum = 0;
        for (int i = 255; i >= 0; i--) {
            sum += hist[i];
            if (sum > cut) {
                high = i;
                break;
            }
        }
        // A flat image (low == high) is left alone, which also avoids dividing by zero below.
        if (high - low < 1) {
            return;
        }
        // Example: low 30, high 230 gives scale 1.275, so 130 maps to 127.5 → 128; anything under
        // 30 clamps to 0 and over 230 to 255.
        float scale = 255f / (high - low);
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = clamp((i - low) * scale);
        }
        applyLut(px, lut);
    }

    /** Otsu's threshold of the luminance histogram. */
    private static int otsuThreshold(int[] px) {
        int[] hist = new int[256];
        for (int c : px) {
            hist[luminance(c)]++;
        }
        // Picks the t that maximises weightBack * weightFore * (meanBack - meanFore)², the
        // unnormalised between-class variance, computed with running sums in one pass.
        long total = px.length;
        double sumAll = 0;
        for (int i = 0; i < 256; i++) {
            sumAll += (double) i * hist[i];
        }
        double sumBack = 0, best = -1;
        long weightBack = 0;
        // Kept when no split exists: if every pixel has luminance 200, the loop skips bins 0..199,
        // hits weightFore 0 at 200 and breaks, so 127 is returned and BLACK_WHITE makes the whole
        // image white.
        int threshold = 127;
        for (int t = 0; t < 256; t++) {
            weightBack += hist[t];
            // Leading empty bins give no background class yet.
            if (weightBack == 0) {
                continue;
            }
            long weightFore = total - weightBack;
            if (weightFore == 0) {
                break;
            }
            sumBack += (double) t * hist[t];
            double meanBack = sumBack / weightBack;
            double meanFore = (sumAll - sumBack) / weightFore;
            double between = (double) weightBack * weightFore * (meanBack - meanFore) * (meanBack - meanFore);
            // Strict comparison keeps the lowest t among equal scores.
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }

    /** 3x3 sharpening kernel (centre 5, the four neighbours -1); the border rows and columns are kept. */
    private static int[] sharpen(int[] px, int w, int h) {
        // Reads come from the untouched px while writes go to the clone, so already sharpened
        // neighbours never feed back; border pixels keep their original values.
        int[] out = px.clone();
        // Images narrower or shorter than 3 pixels skip both loops and come back unchanged.
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                int c = px[i], up = px[i - w], down = px[i + w], left = px[i - 1], right = px[i + 1];
                // The weights sum to 1, so flat areas keep their value (5 * 100 - 4 * 100 = 100)
                // and only edges are pushed apart.
                int r = clamp(5 * ((c >> 16) & 0xff) - ((up >> 16) & 0xff) - ((down >> 16) & 0xff) - ((left >> 16) & 0xff) - ((right >> 16) & 0xff));
                int g = clamp(5 * ((c >> 8) & 0xff) - ((up >> 8) & 0xff) - ((down >> 8) & 0xff) - ((left >> 8) & 0xff) - ((right >> 8) & 0xff));
                int b = clamp(5 * (c & 0xff) - (up & 0xff) - (down & 0xff) - (left & 0xff) - (right & 0xff));
                out[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
        return out;
    }

    private static int luminance(int c) {
        // Weights 0.299/0.587/0.114 scaled by 1000; the maximum is 1000 * 255 / 1000 = 255, so
        // results always index a 256-entry histogram.
        return (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
    }

    private static int clamp(float v) {
        // Rounds in-range values and cuts out-of-range ones to 0 or 255.
        return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
    }
}
