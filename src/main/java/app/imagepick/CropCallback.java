/*
 * Receives the bitmap produced by cropping in CropFragment and sends it on by one of two paths.
 * The bitmap is first written out through BitmapUriSaver. If that yields a Uri and
 * ScanActivity.scanSource is 1, the image is run through text recognition and OCRScanActivity is
 * opened with the recognized text. Otherwise the Uri goes to the fragment's IScanner activity
 * through onScanResult. Failures end in a toast or a printed stack trace rather than a thrown
 * exception.
 */
package app.imagepick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.Toast;

import app.core.common.base.internal.storage.BitmapUriSaver;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import app.imagepick.crop.CropListener;
import app.imagepick.storage.ImageSaver;

import com.docs.idcamscanner.R;
import com.scanlibrary.OCRScanActivity;
import com.scanlibrary.ScanActivity;

import java.io.File;

public class CropCallback implements CropListener {

    /**
     * Supplies the context, resources and scannerActivity used below; the fragment must still be
     * attached when the callback runs, since getActivity() results are used directly.
     */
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

            Uri savedUri = BitmapUriSaver.saveBitmap(fragment.getActivity(), bitmap);

            if (savedUri != null) {
                if (ScanActivity.scanSource == 1) {
                    try {

                        Activity context = fragment.getActivity();
                        TextRecognizer.Builder recognizer = new TextRecognizer.Builder(context);
                        TextRecognizer textRecognizer = recognizer.build();

                        // When the recognizer cannot run, both an alert and a toast are shown and
                        // no activity is started.
                        if (!textRecognizer.isOperational()) {
                            CropFragment.showAlert(fragment, fragment.getResources().getString(R.string.invalid_size_title), fragment.getResources().getString(R.string.ocr_error));
                            Toast.makeText(fragment.getActivity(), "Error", Toast.LENGTH_SHORT).show();
                        } else {

                            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                            if (frame.getBitmap() == null) {
                                // Thrown only when the Frame holds no bitmap; the catch below
                                // turns it into an Error toast.
                                throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
                            }

                            SparseArray<TextBlock> textBlocks = textRecognizer.detect(frame);

                            StringBuilder ocrData = new StringBuilder();
                            // Appends each block's text followed by a newline, so blocks "A" and
                            // "B" give "A\nB\n"; with no blocks the text is empty.
                            for (int i = 0; i < textBlocks.size(); i++) {
                                TextBlock textBlock = textBlocks.valueAt(i);
                                ocrData.append(textBlock.getValue());
                                ocrData.append("\n");
                            }

                            String tempImagePath = (new StringBuffer().append(StoragePaths.externalDir + "/tempImg").append(File.separator).append(".temp.jpg")).toString();
                            // OCRScanActivity starts only if the JPEG write to
                            // externalDir/tempImg/.temp.jpg succeeds.
                            if (ImageSaver.saveBitmap(bitmap, tempImagePath, Bitmap.CompressFormat.JPEG)) {
                                Intent intent = new Intent(fragment.getActivity(), OCRScanActivity.class);
                                intent.putExtra("OCR_DATA", ocrData.toString());
                                fragment.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(fragment.getActivity(), "Error", Toast.LENGTH_SHORT).show();
                    }

                } else
                    fragment.scannerActivity.onScanResult(savedUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
