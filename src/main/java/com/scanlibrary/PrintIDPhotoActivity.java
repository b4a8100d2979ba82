/*
 * Builds a printable sheet of repeated ID photos. onCreate reads the photo URI and a JSON size
 * description from the launching intent, sets the sheet size in parseSizeInfo, decodes the photo,
 * shrinks it so its longer side is 500 pixels, and then calls updatePreview. updatePreview
 * allocates a white sheet bitmap, retrying at smaller scales when memory runs out, and tiles as
 * many whole copies of the photo as fit. It keeps the full sheet in resultBitmap and shows a copy
 * fitted to the screen. The rotate button swaps the sheet's orientation and rebuilds it, and the
 * done button saves on a background thread behind a modal progress dialog.
 */
package com.scanlibrary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.imagepick.DismissFinishListener;
import app.imagepick.SavePhotoTask;
import app.imagepick.model.PhotoSize;
import app.imagepick.utils.ImageUtils;

import com.docs.idcamscanner.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintIDPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView imageView;
    /**
     * Full-resolution tiled sheet from the last successful updatePreview; the image view only gets
     * a scaled copy of it.
     */
    public Bitmap resultBitmap;
    /**
     * The decoded photo after it has been shrunk to a 500-pixel longer side; every tile is drawn
     * from it.
     */
    public Bitmap photoBitmap;
    public Uri photoUri;
    public String savedPhotoPath = "";

    /**
     * Sheet size in pixels as set by parseSizeInfo; it stays 0 when the size info has an unknown
     * type or fails to parse.
     */
    public int sheetWidth = 0;
    public int sheetHeight = 0;
    /**
     * mayTurnSheet allows one automatic switch to the swapped orientation when the photo does not
     * fit. It is never set back to true, so that switch happens at most once per activity. upright
     * selects whether sheetWidth and sheetHeight are used as given or swapped.
     */
    public boolean mayTurnSheet = true;
    public boolean upright = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_idphoto);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PrintIDPhotoActivity");
        mFirebaseAnalytics.logEvent("PrintIDPhotoActivity", bundle);


        try {
            imageView = findViewById(R.id.image);
            Intent intent = getIntent();
            photoUri = intent.getData();


            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The screen size in pixels is the box the preview is fitted into in updatePreview.
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            try {

                // If the intent has no extras, getExtras() returns null and this line throws; the
                // catch at the end of this block then skips decoding and the preview entirely.
                parseSizeInfo(intent.getExtras().getString("sizeInfo"));
                String path = ImageUtils.getPath(photoUri, this);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the stored width and height, so the file's
                // dimensions are known without allocating its pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                // The larger dimension, e.g. 4000 for a 3000x4000 file, is passed as the second
                // argument of decodeBitmap.
                maxDim = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;

                try {
                    photoBitmap = ImageUtils.decodeBitmap(ImageUtils.getPath(photoUri, this), maxDim);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // fails early when the photo could not be decoded
                    photoBitmap.getByteCount();

                    // Every tile has this size, so the sheet must hold at least one
                    // 500-pixel-sided photo in some orientation.
                    photoBitmap = scaleBitmap(photoBitmap, 500);
                    photoBitmap.getByteCount();

                    updatePreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns a copy whose longer side is maxSize, with the aspect ratio kept. For example,
     * 1000x800 gives ratio 1.25 and so 500x400, while 600x1200 gives ratio 0.5 and so 250x500. A
     * square image takes the else branch and becomes maxSize on both sides, and smaller images are
     * scaled up.
     */
    public Bitmap scaleBitmap(Bitmap bm, int maxSize) {
        int outWidth;
        int outHeight;
        int inWidth = bm.getWidth();
        int inHeight = bm.getHeight();
        float ratio = (float) inWidth / (float) inHeight;
        if (ratio > 1) {

            outWidth = maxSize;
            // Integer truncation applies here: 500 / 1.5 = 333.33 becomes 333.
            outHeight = (int) ((float) maxSize / ratio);


        } else {
            outHeight = maxSize;
            outWidth = (int) ((float) maxSize * ratio);


        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, outWidth, outHeight, true);
        return scaledBitmap;
    }

    /**
     * Pixel sizes are used as they are, and millimetre sizes are multiplied by 12, so 100x150
     * becomes 1200x1800. Any other type leaves the sheet size unchanged. A JSONException from a
     * missing key or bad text is printed and also leaves it unchanged.
     */
    public final void parseSizeInfo(String sizeInfo) {
        try {
            JSONObject jsonObject = new JSONObject(sizeInfo);
            int width = jsonObject.getInt("width");
            int height = jsonObject.getInt("height");

            if ((jsonObject.getInt("type")) == PhotoSize.TYPE_PIXELS) {
                sheetWidth = width;
                sheetHeight = height;
            }
            if ((jsonObject.getInt("type")) == PhotoSize.TYPE_MILLIMETRES) {
                sheetWidth = width * 12;
                sheetHeight = height * 12;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds resultBitmap and the preview for the current orientation. It may call itself once
     * after turning the sheet, and each failure ends in showErrorDialog, which finishes the
     * activity.
     */
    public final void updatePreview() {
        try {
            int w, h;
            // When not upright, width and height are swapped, turning a portrait size into a
            // landscape sheet.
            if (upright) {
                w = sheetWidth;
                h = sheetHeight;
            } else {
                w = sheetHeight;
                h = sheetWidth;
            }
            float best = 1;
            Bitmap bitmap = null;
            float scale = 1;
            // Allocation is tried at scale 1, then about 0.9 and 0.8, down to roughly 0.5 in float
            // steps (six tries), stopping at the first size that succeeds. best holds the last
            // failed scale and is only copied back when every try failed, and that path leads to
            // the error dialog.
            while (scale >= 0.5f) {
                try {

                    // Running out of memory or an invalid size, such as a zero sheet dimension, is
                    // caught so that the next smaller scale can be tried.
                    bitmap = Bitmap.createBitmap((int) (((float) w) * scale), (int) (((float) h) * scale), photoBitmap.getConfig());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    bitmap = null;
                } catch (RuntimeException e2) {
                    e2.printStackTrace();
                    bitmap = null;
                }
                if (bitmap != null) {
                    break;
                }
                best = scale;
                scale -= 0.1f;
            }
            if (bitmap == null) {
                scale = best;
            }
            if (bitmap != null) {
                try {
                    // The photo is shrunk by the same factor as the sheet, so the number of tiles
                    // does not depend on the scale that succeeded.
                    Bitmap scaledPhoto = Bitmap.createScaledBitmap(photoBitmap, (int) (((float) photoBitmap.getWidth()) * scale), (int) (((float) photoBitmap.getHeight()) * scale), true);
                    w = (int) (((float) w) * scale);
                    h = (int) (((float) h) * scale);
                    // Whole tiles per row and column, found by integer division; a 1200x1800 sheet
                    // and a 500x400 photo give sizeX = 2 and sizeY = 4.
                    int sizeX = w / scaledPhoto.getWidth();
                    int sizeY = h / scaledPhoto.getHeight();
                    // Zero means not even one photo fits along that side.
                    if (sizeX == 0 || sizeY == 0) {
                        // The first time, the sheet is forced to the swapped orientation and
                        // rebuilt by the recursive call. Because mayTurnSheet is then false, a
                        // second miss shows the error dialog instead of recursing again.
                        if (mayTurnSheet) {
                            mayTurnSheet = false;
                            upright = false;
                            updatePreview();
                            return;
                        } else {
                            showErrorDialog(getResources().getString(R.string.invalid_size_title), getResources().getString(R.string.invalid_size_msg));
                            return;
                        }
                    }
                    // The leftover space is divided into sizeX + 1 gaps; with the numbers above,
                    // padX = (1200 % 500) / 3 = 66 and padY = (1800 % 400) / 5 = 40.
                    int padX = (w % scaledPhoto.getWidth()) / (sizeX + 1);
                    int padY = (h % scaledPhoto.getHeight()) / (sizeY + 1);
                    Canvas canvas = new Canvas(bitmap);
                    // The background is filled white so the gaps between tiles stay blank.
                    canvas.drawColor(Color.WHITE);
                    // y starts at -1 and is incremented before use, so it runs from 0 to sizeY -
                    // 1. The first row sits at the top edge, and each following row is one photo
                    // height plus padY lower: 0, 440, 880 and 1320 in the example.
                    for (int y = -1; y < sizeY - 1; ) {
                        y++;
                        float posY = ((float) (scaledPhoto.getHeight() * y)) + ((float) (y * padY));
                        // Same pattern across each row, giving columns at 0 and 566 in the
                        // example.
                        for (int x = -1; x < sizeX - 1; ) {
                            x++;
                            canvas.drawBitmap(scaledPhoto, ((float) (scaledPhoto.getWidth() * x)) + ((float) (x * padX)), posY, null);
                        }
                    }
                    resultBitmap = bitmap;

                    // fit the tiled sheet into the screen for the preview
                    Bitmap preview = null;
                    if (bitmap != null) {
                        float previewWidth = screenWidth;
                        float previewHeight = screenHeight;
                        float bitmapWidth = bitmap.getWidth();
                        float bitmapHeight = bitmap.getHeight();
                        float ratio = bitmapWidth / bitmapHeight;
                        float inverseRatio = bitmapHeight / bitmapWidth;
                        // Wider than the screen: the width becomes the screen width, unless the
                        // matching height would overflow, in which case the height becomes the
                        // screen height. For example, a 1200x1800 sheet on a 1080x2340 screen
                        // gives 1080x1620.
                        if (bitmapWidth > previewWidth) {
                            float fittedHeight = inverseRatio * previewWidth;
                            if (fittedHeight > previewHeight) {
                                previewWidth = previewHeight * ratio;
                            } else {
                                previewHeight = fittedHeight;
                            }
                        } else if (bitmapHeight > previewHeight) {
                            float fittedWidth = ratio * previewHeight;
                            if (fittedWidth > previewWidth) {
                                previewHeight = previewWidth * inverseRatio;
                            } else {
                                previewWidth = fittedWidth;
                            }
                        } else if (!(ratio > 0.75f) && inverseRatio > 1.5f) {
                            previewWidth = previewHeight * ratio;
                        } else {
                            previewHeight = previewWidth * inverseRatio;
                        }
                        // Filtering is off; this copy is only for display.
                        preview = Bitmap.createScaledBitmap(bitmap, (int) previewWidth, (int) previewHeight, false);
                    }
                    this.imageView.setImageBitmap(preview);

                } catch (OutOfMemoryError e3) {
                    // An allocation or bitmap error while tiling or building the preview ends in
                    // the error dialog, which closes the screen.
                    showErrorDialog(getResources().getString(R.string.invalid_size_title), getResources().getString(R.string.invalid_size_msg));
                } catch (RuntimeException e22) {
                    showErrorDialog(getResources().getString(R.string.invalid_size_title), getResources().getString(R.string.invalid_size_msg));
                }
            } else {
                // Reached when no scale down to about 0.5 could be allocated.
                showErrorDialog(getResources().getString(R.string.invalid_size_title), getResources().getString(R.string.invalid_size_msg));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int screenHeight = 0;
    public int screenWidth = 0;
    public int maxDim = 0;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();

        } else if (id == R.id.imgRotate) {
            // Toggles the orientation and rebuilds the sheet from the same shrunk photo.
            if (upright) {
                upright = false;
            } else {
                upright = true;
            }
            updatePreview();

        } else if (id == R.id.done) {

            try {
                // The progress dialog is indeterminate and cannot be cancelled, so the screen is
                // blocked while SavePhotoTask runs on its own thread with this activity and the
                // dialog.
                final ProgressDialog progressDialog = ProgressDialog.show(PrintIDPhotoActivity.this, "", getResources().getString(R.string.save_image_), true);
                progressDialog.setCancelable(false);
                Thread thread = new Thread(new SavePhotoTask(PrintIDPhotoActivity.this, false, progressDialog));
                thread.start();
                // The dismiss listener is attached after the thread has started and is given this
                // activity.
                progressDialog.setOnDismissListener(new DismissFinishListener(PrintIDPhotoActivity.this));

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Shows a titled alert whose OK button dismisses it and finishes the activity, so each error
     * leaves this screen. getWindow() is used before show() to set the window animation.
     */
    public final void showErrorDialog(String title, String msg) {
        try {

            AlertDialog alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog).setTitle(title)
                    .setIcon(R.drawable.logo)
                    .setMessage(msg)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create();
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
