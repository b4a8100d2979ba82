/*
 * Hosts the document scanning flow. onCreate first loads two native libraries from the app's
 * storage directory; if either is missing or will not link, it shows a download dialog, and when
 * the download ends the activity recreates itself. With both libraries loaded, it picks a starting
 * screen from the intent: a multi-scan URI goes to the crop screen, content types 0 and 1 take the
 * static front or back bitmap, type 4 takes the newest image in the temp folder, and any other
 * type opens the image picker. Fragments report back through onImageSelected and onScanResult,
 * whose branches depend on the static scanSource, and one source turns the picked image straight
 * into a PDF.
 */
package com.scanlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.core.common.base.internal.storage.BitmapUriSaver;
import app.ads.helper.Logger;
import app.imagepick.IScanner;
import app.imagepick.download.DownloadTask;
import app.progress.UiHelper;
import app.imagepick.ImagePickFragment;
import app.imagepick.ResultFragment;
import app.imagepick.StoragePaths;
import app.imagepick.CropFragment;

import com.docs.idcamscanner.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.Utility.CustomHorizontalProgresNoNum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class ScanActivity extends Activity implements IScanner, ComponentCallbacks2 {

    /**
     * Set outside this class and read in onImageSelected and onScanResult. A value of 5 turns a
     * picked image into a PDF, while 2 and 3 return the scan result instead of showing
     * ResultFragment.
     */
    public static int scanSource;
    /**
     * Static hand-off for the bitmaps onCreate shows for content types 0 and 1; a null value means
     * no crop screen is opened.
     */
    public static Bitmap frontBitmap;
    public static Bitmap backBitmap;

    public Bitmap scannedBitmap;

    public static String tempPath = "";

    public int selectContentType;
    /**
     * Each flag is set only after System.load returns for its library, and both must be true
     * before any scanning screen is shown.
     */
    public boolean openCvLoaded = false;
    public boolean scannerLoaded = false;
    public boolean isFromMultiScan = false;
    public Uri multiscanUri = null;

    /**
     * Listener handed to the DownloadTask started from the download dialog's OK button; it closes
     * that dialog, if still showing, before the activity restarts.
     */
    public DownloadTask.Listener downloadListener = new DownloadTask.Listener() {

        @Override
        public void onFinished() {
            try {
                if (downloadDialog != null) {
                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                }
                recreate(); // loads the libraries just unpacked and goes on (or asks again if they are missing)
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_layout);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ScanActivity");
        mFirebaseAnalytics.logEvent("ScanActivity", bundle);

        try {
            try {
                try {
                    // The file is checked first so that a missing library leaves the flag false
                    // instead of making System.load throw.
                    if (new File(BitmapUriSaver.getStorageDir(this) + "/libopencv_java3.so").exists()) {
                        System.load(BitmapUriSaver.getStorageDir(this) + "/libopencv_java3.so");
                        openCvLoaded = true;
                    }

                    if (new File(BitmapUriSaver.getStorageDir(this) + "/libScanner.so").exists()) {
                        System.load(BitmapUriSaver.getStorageDir(this) + "/libScanner.so");
                        scannerLoaded = true;

                    }
                    // Either library missing stops here with the download dialog, and nothing else
                    // is shown behind it.
                    if (!openCvLoaded || !scannerLoaded) {
                        showDownloadDialog(this, "Download Setup File", "Download Size: 5 MB.\n\nCamScanner needs to download this file to scan documents. ");

                    } else {
                        if (getIntent() != null) {

                            // A multi-scan launch takes precedence over selectContent and starts
                            // at the crop screen for the given URI.
                            if (getIntent().hasExtra("isFromMultiScan")) {
                                isFromMultiScan = getIntent().getBooleanExtra("isFromMultiScan", false);
                                multiscanUri = Uri.parse(getIntent().getStringExtra("uri"));


                                if (multiscanUri != null) {
                                    onImageSelected(multiscanUri);
                                }
                            } else {

                                // A missing extra defaults to 0, which selects the front bitmap.
                                selectContentType = getIntent().getIntExtra("selectContent", 0);
                                if (selectContentType == 0) {
                                    scannedBitmap = frontBitmap;
                                    showBitmapFragment(scannedBitmap);
                                } else if (selectContentType == 1) {
                                    scannedBitmap = backBitmap;
                                    showBitmapFragment(scannedBitmap);
                                } else if (selectContentType == 4) {

                                    try {
                                        String path = StoragePaths.externalDir + "/tempImg";
                                        Log.e("Files", "Path: " + path);

                                        File tempFolder = new File(path);
                                        File[] files = tempFolder.listFiles();
                                        String spath = null;
                                        if (files != null) {
                                            if (files.length > 0) {

                                                // Sorts newest first by comparing the sign of the
                                                // long difference, which avoids the overflow a cast
                                                // to int could cause. For example, lastModified
                                                // values 2000 and 1000 give k = 1000, so the first
                                                // file sorts ahead.
                                                Arrays.sort(files, new Comparator<File>() {
                                                    public int compare(File file1, File file2) {
                                                        long k = file1.lastModified() - file2.lastModified();
                                                        if (k > 0) {
                                                            return -1;
                                                        } else if (k == 0) {
                                                            return 0;
                                                        } else {
                                                            return 1;
                                                        }
                                                    }
                                                });
                                                // spath stays null when the folder is missing or
                                                // empty; decodeFile then yields no bitmap and the
                                                // rotate-and-crop step is skipped.
                                                spath = files[0].getAbsolutePath();
                                            }
                                        }


                                        Log.e("Spath", "Spath Path: " + path);
                                        BitmapFactory.Options options = new BitmapFactory.Options();

                                        Bitmap bitmap = BitmapFactory.decodeFile(spath, options);
                                        if (bitmap != null) {
                                            Matrix matrix = new Matrix();
                                            // The image is turned a quarter turn clockwise before
                                            // cropping, and createBitmap with filter true smooths
                                            // the rotated copy.
                                            matrix.postRotate(90);
                                            scannedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                            showBitmapFragment(scannedBitmap);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {

                                    try {
                                        // Any other content type opens the picker with the same
                                        // selectContent value; commitAllowingStateLoss lets the
                                        // commit proceed even after state has been saved.
                                        Fragment fragment = new ImagePickFragment();
                                        Bundle arguments = new Bundle();
                                        arguments.putInt("selectContent", getIntent().getIntExtra("selectContent", 0));
                                        fragment.setArguments(arguments);
                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                        transaction.add(R.id.content, fragment);
                                        transaction.commitAllowingStateLoss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }


                        }

                    }

                } catch (Exception | UnsatisfiedLinkError e) {
                    // UnsatisfiedLinkError is an Error, not an Exception, so it is named in the
                    // catch to send a library that fails to link to the download dialog.
                    e.printStackTrace();
                    showDownloadDialog(this, "Download Setup File", "Download Size: 5 MB.\n\nCamScanner needs to download this file to scan documents. "); // a library that does not load is fetched again
                }


            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e22) {
            e22.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is passed on as this activity's own result, with the same data;
        // cancelled results are dropped.
        if (resultCode == Activity.RESULT_OK) {

            setResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onImageSelected(Uri image) {

        try {
            // Source 5 skips cropping: the picked image is read at full size, its content entry is
            // deleted after reading, and the bitmap goes straight to createPdf.
            if (scanSource == 5) {
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), image);
                    getContentResolver().delete(image, null, null);

                } catch (IOException e1) {
                    // If reading fails, scannedBitmap becomes null and createPdf shows the
                    // capture-again message.
                    e1.printStackTrace();
                }
                scannedBitmap = bitmap;
                createPdf();


            } else {
                CropFragment fragment = new CropFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelable("selectedBitmap", image);
                arguments.putBoolean("type", false);
                arguments.putBoolean("isFromMultiScan", isFromMultiScan);
                fragment.setArguments(arguments);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.content, fragment);
                transaction.commit();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes scannedBitmap as a one-page PDF, with the page size equal to the bitmap's pixel size
     * and a white background. The file goes to Doc_PDF under the scan directory, named PDF_ plus a
     * yyyyMMdd_HHmmss timestamp. On success it backs out of MainActivity.instance, when set, and
     * finishes; on a write error it shows the exception text and stays open.
     */
    public final void createPdf() {
        try {
            if (scannedBitmap != null) {
                PdfDocument document = new PdfDocument();
                PdfDocument.PageInfo addBlankPageInfo = new PdfDocument.PageInfo.Builder((int) scannedBitmap.getWidth(), (int) scannedBitmap.getHeight(), 1).create();
                PdfDocument.Page page = document.startPage(addBlankPageInfo);
                Canvas canvas = page.getCanvas();
                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#ffffff"));
                canvas.drawPaint(paint);
                // The width and height are unchanged, so this makes a filtered copy without
                // resizing.
                scannedBitmap = Bitmap.createScaledBitmap(scannedBitmap, scannedBitmap.getWidth(), scannedBitmap.getHeight(), true);
                canvas.drawBitmap(scannedBitmap, 0, 0, null);
                document.finishPage(page);
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String appCamScannerDirPath = StoragePaths.scanAppDir;

                File dir = new File(appCamScannerDirPath + "/Doc_PDF");
                dir.mkdirs();
                File file = new File(dir, "PDF_" + timeStamp + ".pdf");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    document.writeTo(out);
                    Toast.makeText(this, "PDF Generated Sucessfully", Toast.LENGTH_LONG).show();


                    if (MainActivity.instance != null) {
                        MainActivity.instance.onBackPressed();
                    }
                    finish();

                } catch (IOException e22) {
                    e22.printStackTrace();
                    Toast.makeText(this, "Something wrong: " + e22.toString(), Toast.LENGTH_LONG).show();
                }
                // The document is closed after the write attempt, whether or not it succeeded.
                document.close();
            } else {
                Toast.makeText(this, "Capture Again!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onScanResult(Uri scannedResult) {
        try {
            // Sources other than 2 and 3 show ResultFragment, and adding it to the back stack lets
            // Back return to the screen beneath it.
            if (scanSource != 2 && scanSource != 3) {
                Fragment fragment = new ResultFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelable("scannedResult", scannedResult);
                arguments.putBoolean("isFromMultiScan", isFromMultiScan);
                fragment.setArguments(arguments);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.content, fragment);
                transaction.addToBackStack(ResultFragment.class.toString());
                transaction.commit();

            } else {
                // Sources 2 and 3 hand the result URI, and the selected content type under flag,
                // back to the caller.
                final Intent resultIntent = new Intent();
                resultIntent.putExtra("scannedResult", scannedResult);
                resultIntent.putExtra("flag", this.selectContentType);
                setResult(RESULT_OK, resultIntent);
                System.gc();
                // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
                // finish and startActivity always happen on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (scanSource == 2) {
                                ScanActivity.this.finish();
                            } else {
                                Uri photoUri = resultIntent.getExtras().getParcelable("scannedResult");
                                Intent sizeIntent = new Intent(ScanActivity.this, IDPhoto_Activity.class);
                                sizeIntent.putExtra("IDPhotoURI", photoUri.toString());
                                startActivity(sizeIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }


    /**
     * Opens the crop screen for an in-memory bitmap and ignores a null one. type true marks
     * selectedBitmap as a Bitmap, while onImageSelected puts a Uri under the same key with type
     * false.
     */
    public void showBitmapFragment(Bitmap scannedBitmap) {
        if (scannedBitmap != null) {
            try {
                CropFragment fragment = new CropFragment();
                Bundle args = new Bundle();
                args.putParcelable("selectedBitmap", scannedBitmap);
                args.putBoolean("type", true);
                args.putBoolean("isFromMultiScan", isFromMultiScan);
                fragment.setArguments(args);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.content, fragment);
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the dialog from a custom layout, and its progress views stay hidden until OK is
     * tapped while a network is available.
     */
    public void showDownloadDialog(final Context context, String title, String message) {

        androidx.appcompat.app.AlertDialog.Builder builder;
        try {
            builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();

            View dialog = inflater.inflate(R.layout.dialog_download_progress, null);

            TextView tvTitle = dialog.findViewById(R.id.tv_title);
            TextView tvMsg = dialog.findViewById(R.id.tv_msg);
            final TextView progressTxt = dialog.findViewById(R.id.tv_progress);
            final CustomHorizontalProgresNoNum progress = dialog.findViewById(R.id.progress);
            final Button okButton = dialog.findViewById(R.id.btn_ok);
            tvTitle.setText(title);
            tvMsg.setText(message);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Logger.isNetworkAvailable(ScanActivity.this)) {
                            progressTxt.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.VISIBLE);
                            okButton.setText("Downloading...");
                            // The button is disabled so a second tap cannot start another
                            // download.
                            okButton.setEnabled(false);
                            okButton.setClickable(false);
                            // Downloads from BitmapUriSaver's URL to the storage directory's path
                            // with .zip appended; the progress views and downloadListener are
                            // handed to the task.
                            new DownloadTask(progress, progressTxt, downloadListener, context).execute(
                                    BitmapUriSaver.getDownloadUrl(),
                                    BitmapUriSaver.getStorageDir(ScanActivity.this) + ".zip");
                        } else {
                            UiHelper.showToast(context, "Please check your Internet!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            builder.setView(dialog);
            downloadDialog = builder.create();

            downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog cannot be cancelled, so it only closes through downloadListener once the
            // download ends.
            downloadDialog.setCancelable(false);
            downloadDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Kept so downloadListener can dismiss the dialog showDownloadDialog created; it is null until
     * that dialog is first shown.
     */
    public androidx.appcompat.app.AlertDialog downloadDialog = null;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Clearing the bundle after super drops the saved view and fragment state, so a recreated
        // activity routes again from its intent in onCreate instead of restoring old fragments.
        savedInstanceState.clear();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onTrimMemory(int level) {
        try {
            // Background, moderate and complete trim levels show a low-memory alert unless the
            // activity is finishing, and other levels are ignored.
            switch (level) {
                case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                    if (!isFinishing())
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.low_memory)
                                .setMessage(R.string.low_memory_message)
                                .create()
                                .show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
