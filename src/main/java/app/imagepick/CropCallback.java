package app.imagepick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.Toast;

import c.d.b.b.i.a.dk;
import c.d.b.b.i.j.m;
import c.d.b.b.i.j.n;

import app.imagepick.crop.CropListener;
import app.imagepick.storage.ImageSaver;

import com.docs.idcamscanner.R;
import com.scanlibrary.OCRScanActivity;
import com.scanlibrary.ScanActivity;

import java.io.File;

/**
 * Handles the cropped bitmap: it either runs text recognition and opens the OCR screen, or passes
 * the saved Uri to the scanner activity.
 */
public class CropCallback implements CropListener {

    public final CropFragment fragment;

    public CropCallback(CropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageCropped(Bitmap bitmap) {
        try {

            if (bitmap == null) {
                Toast.makeText(fragment.getContext(), fragment.getString(R.string.crop_fail), Toast.LENGTH_SHORT).show();
                return;
            }

            // The bitmap is saved first; if no Uri comes back, neither the OCR path nor the
            // scanner callback runs.
            Uri mSaveImageUri = dk.b0(fragment.getActivity(), bitmap);
            String message = "=== " + mSaveImageUri;

            if (mSaveImageUri != null) {
                // A scan source of 1 selects the OCR path; any other value continues the normal
                // scan flow.
                if (ScanActivity.scanSource == 1) {
                    try {

                        Activity context = fragment.getActivity();
                        m opt = new m();
                        n recognizer = new n(context, opt);
                        c.d.b.b.o.d.b_2 textRecognizer = new c.d.b.b.o.d.b_2(recognizer, null);

                        if (textRecognizer.a.b() == null) {
                            CropFragment.showAlert(fragment, fragment.getResources().getString(R.string.invalid_size_title), fragment.getResources().getString(R.string.ocr_error));
                            Toast.makeText(fragment.getActivity(), "Error", Toast.LENGTH_SHORT).show();
                        } else {

                            c.d.b.b.o.b_2 frame = new c.d.b.b.o.b_2(null);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            frame.d = bitmap;
                            c.d.b.b.o.b_2.a_2 metadata = frame.a;
                            metadata.a = width;
                            metadata.b = height;
                            // Fails before recognition runs if the frame has no image data.
                            if (frame.b == null && frame.d == null) {
                                throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
                            }

                            SparseArray<c.d.b.b.o.d.a_2> textBlocks = textRecognizer.a(frame);

                            StringBuilder ocrData = new StringBuilder();
                            // Each recognized block is followed by a newline, so the blocks appear
                            // one per line in order.
                            for (int i = 0; i < textBlocks.size(); i++) {
                                c.d.b.b.o.d.a_2 textBlock = textBlocks.valueAt(i);
                                ocrData.append(textBlock.a());
                                ocrData.append("\n");
                            }

                            String screenShot = (new StringBuffer().append(StoragePaths.externalDir + "/tempImg").append(File.separator).append(".temp.jpg")).toString();
                            ocrData.toString();
                            // The OCR screen opens only if the temporary JPEG was written.
                            if (ImageSaver.saveBitmap(bitmap, screenShot, Bitmap.CompressFormat.JPEG)) {
                                Intent intent = new Intent(fragment.getActivity(), OCRScanActivity.class);
                                intent.putExtra("OCR_DATA", ocrData.toString());
                                fragment.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else
                    fragment.scannerActivity.onCropFinished(mSaveImageUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
