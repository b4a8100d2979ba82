/*
 * Lets the user take a camera photo or pick gallery images, chosen by the selectContent argument,
 * and routes the results. A single image is downsampled, saved through BitmapUriSaver and passed
 * to the host activity's IScanner. Several picked images go into the shared static
 * IDCardActivity.pickedUris list. Depending on ScanActivity.scanSource, they are then either
 * turned into an A4 PDF by PdfTask or handed to IDCardActivity or MultiScanDocumetsActivity. The
 * camera writes to the file named by createImageFile, whose URI stays in imageUri until the result
 * arrives, and onAttach requires the host activity to implement IScanner.
 */
package app.imagepick;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.core.common.base.internal.storage.BitmapUriSaver;
import app.progress.UiHelper;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import com.docs.idcamscanner.R;
import com.scanlibrary.IDCardActivity;
import com.scanlibrary.MainActivity;
import com.scanlibrary.MultiScanDocumetsActivity;
import com.scanlibrary.ScanActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImagePickFragment extends Fragment {
    public View rootView;
    public ImageButton cameraButton, selectButton;
    /**
     * File URI of the camera target, set by createImageFile; request code 2 decodes from it, so it
     * must still hold that value when onActivityResult runs.
     */
    public Uri imageUri;
    /**
     * Set in onAttach; receives the saved URI of each single decoded image at the end of
     * onActivityResult.
     */
    public IScanner scanner;
    /**
     * Opens the gallery chooser; the pick comes back through onActivityResult with request code 1.
     */
    public class SelectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            openGalleryPicker();
        }
    }

    /**
     * Builds one PDF page per URI in IDCardActivity.pickedUris and writes it to
     * Doc_PDF/PDF_<yyyyMMdd_HHmmss>.pdf under StoragePaths.scanAppDir. Returns whether the file was
     * written: a null or empty list writes no file, and on an exception the file is deleted.
     */
    public static boolean generatePdf(ImagePickFragment fragment) {
        try {
            // pickedUris is static and filled by onActivityResult, so this reads whatever the last
            // multi-pick stored there.
            if (IDCardActivity.pickedUris != null && IDCardActivity.pickedUris.size() > 0) {
                Date date = new Date();
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
                File pdfDir = new File(StoragePaths.scanAppDir + "/Doc_PDF");
                // The mkdirs result is not checked; if the folder cannot be made, opening the
                // stream below throws, the catch deletes the file and false is returned.
                pdfDir.mkdirs();
                File pdffile = new File(pdfDir,"PDF_" + timeStamp + ".pdf");
                try (FileOutputStream fos = new FileOutputStream(pdffile)) {// need to pass the file path here where your pdf will be created
                    Document document = new Document(PageSize.A4);
                    // The writer ties the document to fos; only document.close() completes the
                    // PDF, and true is returned after it.
                    PdfWriter.getInstance(document, fos);
                    document.open();

                    Bitmap bitmap = null;

                    ByteArrayOutputStream byteArrayOutputStream = null;
                    byte[] byteArray = null;
                    for (int i = 0; i < IDCardActivity.pickedUris.size(); i++) {
                        // Each image is first shrunk by decodeSampledBitmap; a URI that cannot be
                        // decoded gives null and adds no page.
                        bitmap = decodeSampledBitmap(fragment.getContext(), IDCardActivity.pickedUris.get(i));
                        if (bitmap != null) {
                            // Scaling to the same size yields a separate bitmap, which is recycled
                            // once added, and PNG at quality 100 passes its pixels to iText
                            // without loss.
                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                            byteArrayOutputStream = new ByteArrayOutputStream();
                            scaled.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                            byteArray = byteArrayOutputStream.toByteArray();


                            try {
                                Image picimage = Image.getInstance(byteArray);
                                // Worked example: A4 is 595×842 points, and an image whose scaled
                                // size is 1190×842 gives scale min(1, 0.5, 1) = 0.5. It is drawn
                                // at 595×421 with paddingX 0 and paddingY 210.5, centred on the
                                // page, while an image smaller than the page keeps scale 1 and is
                                // only centred.
                                float pdfWidth = PageSize.A4.getWidth();
                                float pdfHeight = PageSize.A4.getHeight();
                                //Get Image Dimensions, scaled down to fit the page
                                float scale = Math.min(1f, Math.min(pdfWidth / picimage.getScaledWidth(), pdfHeight / picimage.getScaledHeight()));
                                float imageWidth = picimage.getScaledWidth() * scale;
                                float imageHeight = picimage.getScaledHeight() * scale;
                                //calaculate pading value
                                float paddingX = (pdfWidth - imageWidth) / 2;
                                float paddingY = (pdfHeight - imageHeight) / 2;
                                //set start position of the image
                                picimage.setAbsolutePosition(paddingX, paddingY);
                                //scaling 100%, or less to fit the page
                                picimage.scalePercent(100f * scale);
                                picimage.setAlignment(Image.MIDDLE);
                                document.add(picimage);  //add image to document
                                scaled.recycle();

                                if(i < IDCardActivity.pickedUris.size()) {
                                    document.newPage();
                                }
                            } catch (DocumentException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    document.close();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    pdffile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes a content or file URI at reduced size by reading the stream twice: once for bounds
     * only, then for pixels with a power-of-two inSampleSize. Returns null when the bounds cannot
     * be read or on any exception.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri selectedImage) {
        try {
            final int BITMAP_DIMENSION = 512;
            InputStream inputStream = context.getContentResolver().openInputStream(selectedImage);
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            boundsOptions.inDither = true;
            boundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated; both stay -1 if the stream cannot be decoded.
            BitmapFactory.decodeStream(inputStream, null, boundsOptions);
            inputStream.close();

            // Width and height are swapped here, but only their maximum is used below, so the swap
            // leaves the result unchanged.
            int rotatedWidth = boundsOptions.outHeight;
            int rotatedHeight = boundsOptions.outWidth;

            Bitmap srcBitmap;
            if (rotatedWidth != -1 && rotatedHeight != -1) {
                // sample against the longer side
                int maxDimension;
                if (rotatedWidth > rotatedHeight) {
                    maxDimension = rotatedWidth;
                } else {
                    maxDimension = rotatedHeight;
                }

                // Worked example: a 3000-pixel longer side gives 3000 / 512 = 5 by integer
                // division, and highestOneBit(5) = 4, so inSampleSize 4 decodes about 750 pixels.
                // A side of 512 or less gives ratio 1 and full size.
                double samplingRatio = maxDimension > BITMAP_DIMENSION ? (double) (maxDimension / BITMAP_DIMENSION) : 1.0;
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                int num = Integer.highestOneBit((int) Math.floor(samplingRatio));
                bitmapOptions.inSampleSize = num == 0 ? 1 : num;
                bitmapOptions.inDither = true;
                bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The bounds pass used up the first stream, so a fresh one is opened for the pixel
                // decode.
                inputStream = context.getContentResolver().openInputStream(selectedImage);
                srcBitmap = BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
                inputStream.close();
                return srcBitmap;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public class CameraClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startCameraCapture();
        }
    }

    /**
     * Empties scanAppDir, then returns a File named IMG_ plus a second-resolution timestamp plus
     * .jpg inside it, and records that file's URI in imageUri; the file itself is not created
     * here.
     */
    public File createImageFile() {
        try {
            try {
                File scanDir = new File(StoragePaths.scanAppDir);
                // listFiles returns null when the folder is missing, which throws here and is
                // caught, so the cleanup is skipped; a non-empty subfolder stays because delete
                // fails on it.
                for (File scn : scanDir.listFiles()) {
                    scn.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            File result = null;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeStamp = simpleDateFormat.format(new Date());
            result = new File(StoragePaths.scanAppDir, "IMG_" + timeStamp + ".jpg");
            imageUri = Uri.fromFile(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Request code 1 is the gallery chooser and 2 the camera, and any result other than RESULT_OK
     * finishes the activity. Only a path that yields one bitmap reaches the save step at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        if (resultCode == Activity.RESULT_OK) {
            try {
                switch (requestCode) {
                    case 1:
                        try {
                            try {
                                // A single pick arrives in getData; several picks arrive as
                                // ClipData with getData null.
                                if (data.getData() != null) {
                                    bitmap = decodeSampledBitmap(getContext(), data.getData());
                                } else {
                                    if (data.getClipData() != null) {
                                        try {
                                            if (IDCardActivity.pickedUris != null) {
                                                // Clearing first keeps URIs from an earlier pick out
                                                // of this batch.
                                                IDCardActivity.pickedUris.clear();
                                            }

                                            ClipData clipData = data.getClipData();
                                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                                ClipData.Item item = clipData.getItemAt(i);
                                                Uri uri = item.getUri();
                                                IDCardActivity.pickedUris.add(uri);
                                            }
                                            int size = IDCardActivity.pickedUris.size();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Reached whenever getData is null. scanSource 5 builds a PDF
                                    // in the background, 2 opens IDCardActivity with PICKTYPE 1,
                                    // and any other value opens MultiScanDocumetsActivity, each of
                                    // the last two finishing this activity.
                                    if (IDCardActivity.pickedUris != null) {
                                        if (ScanActivity.scanSource == 5) {
                                            PdfTask pdfTask = new PdfTask();
                                            pdfTask.execute("");
                                        } else {
                                            if (ScanActivity.scanSource == 2) {
                                                Intent i = new Intent(getActivity(), IDCardActivity.class);
                                                i.putExtra("PICKTYPE", 1);
                                                startActivity(i);
                                                getActivity().finish();
                                            } else {
                                                startActivity(new Intent(getActivity(), MultiScanDocumetsActivity.class));
                                                getActivity().finish();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2:
                        // The camera wrote its photo into the createImageFile target, so the image
                        // is read back through imageUri rather than from the intent.
                        bitmap = decodeSampledBitmap(getContext(), imageUri);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getActivity().finish();
        }

        if (bitmap != null) {
            try {
                // The bitmap is recycled right after this call, so saveBitmap must not keep a reference
                // to it.
                Uri uri = BitmapUriSaver.saveBitmap(getActivity(), bitmap);
                bitmap.recycle();
                // A null URI means the bitmap was not saved, and the scanner is then not notified.
                if (uri != null) {
                    scanner.onImageSelected(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pick_image_fragment, null);
        try {
            cameraButton = rootView.findViewById(R.id.cameraButton);
            cameraButton.setOnClickListener(new CameraClickListener());

            selectButton = rootView.findViewById(R.id.selectButton);
            selectButton.setOnClickListener(new SelectClickListener());

            boolean selectContent = false;
            // selectContent 4 starts the camera at once and 5 opens the gallery. A 0 or missing
            // value finishes the activity, and any other value shows the layout with nothing
            // launched. A null arguments bundle throws and is caught after the buttons are already
            // wired.
            if (getArguments().getInt("selectContent", 0) != 0) {
                selectContent = true;
            }
            if (selectContent) {
                try {
                    int content = getArguments().getInt("selectContent", 0);
                    if (content == 4) {
                        startCameraCapture();
                    } else if (content == 5) {
                        openGalleryPicker();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    public void startCameraCapture() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imageFile = createImageFile();
            if (imageFile != null) {
                // createImageFile does not create the folder, so it is made here before the camera
                // writes into it.
                imageFile.getParentFile().mkdirs();
                // From Android N, handing a file URI to another app throws, so a FileProvider
                // content URI with the package name plus .provider as authority is used; older
                // versions get the plain file URI.
                Uri tempUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getPackageName() + ".provider", imageFile) : Uri.fromFile(imageFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                // Request code 2 routes the result to the camera branch of onActivityResult.
                startActivityForResult(cameraIntent, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openGalleryPicker() {
        try {
            Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            // EXTRA_ALLOW_MULTIPLE lets the picker return several images as ClipData, which
            // onActivityResult handles apart from a single getData URI.
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onActivityResult later calls scanner, so a host that does not implement IScanner fails
        // here at attach time.
        if (activity instanceof IScanner) {
            this.scanner = (IScanner) activity;
        } else {
            throw new ClassCastException("Activity must implement IScanner");
        }
    }

    /**
     * Runs generatePdf off the UI thread and shows progress while it runs. The result is null when
     * no PDF was written; then an error toast is shown and the pick screen stays.
     */
    public class PdfTask extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            UiHelper.showProgress(getContext());
        }


        @Override
        public String doInBackground(String... strings) {
            String result = strings[0];

            try {
                // generatePdf catches its own exceptions and reports failure as false, which
                // becomes the null result.
                if (!generatePdf(ImagePickFragment.this)) return null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty string marks success for onPostExecute.
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            try {
                UiHelper.dismissProgress();
                if (result == null) throw new IOException("PDF not generated");
                Toast.makeText(getContext(), "PDF Generated Sucessfully", Toast.LENGTH_LONG).show();
                // MainActivity.instance is a static reference; when it is set, its back action
                // runs before this activity is finished.
                if (MainActivity.instance != null) {
                    MainActivity.instance.onBackPressed();
                }
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), new StringBuilder("Something wrong: ").append(e.toString()).toString(), Toast.LENGTH_LONG).show();
            }

        }
    }



}
