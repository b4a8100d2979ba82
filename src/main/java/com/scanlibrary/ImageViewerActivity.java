/*
 * Shows the images of one folder in a swipeable pager and applies actions to whichever page is
 * current: copying it to the media store, re-editing it in ScanActivity, exporting it as a
 * one-page A4 PDF, sharing it, opening a popup menu, and deleting it once an interstitial ad
 * closes or fails. The path list is the static SubFolderAdapter.imagePaths, shared with the code
 * that opened this screen. currentIndex and currentPath record the page being viewed, and the
 * actions read them. onPageScrolled keeps these fields, the title and the button visibility in
 * step with the pager. A re-edit goes to ScanActivity with request code 555, and its result is
 * saved as a new JPEG in the folder; the original file is left as it was.
 */
package com.scanlibrary;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.PagerAdapter;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;
import app.ads.helper.AdManager;
import app.core.common.base.internal.storage.BitmapUriSaver;
import app.subfolder.SubFolderAdapter;
import app.subfolder.ImagePagerAdapter;
import app.imagepick.ImageMoreMenuListener;
import app.imagepick.RenameFileConfirmListener;
import app.imagepick.RenameCancelListener;
import app.imagepick.ImagePickFragment;
import app.progress.UiHelper;

import com.docs.idcamscanner.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageViewerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Index into SubFolderAdapter.imagePaths, read from the "Position" extra. It only picks the
     * starting page; later swipes update currentIndex and leave this field alone.
     */
    public int position;
    public ViewPager viewPager;

    public TextView titleText;
    public ImageView backButton;
    public ImageView saveToGalleryButton;
    public ImageView moreButton;
    public LinearLayout reEditButton;
    public LinearLayout pdfButton;
    public LinearLayout shareButton;
    public LinearLayout deleteButton;

    public LinearLayout bottomMenu;
    public LinearLayout toolbar;

    /**
     * Path of the page on screen. It is reassigned by onPageScrolled and by isPathMissing, and
     * read by the save, PDF, re-edit and rename code.
     */
    public String currentPath;
    /**
     * Read from the "folName" extra. It is copied into the static DoneShareActivity.folderName
     * just before an output directory is resolved, and that static is set back to "" afterwards.
     */
    public String folderName;

    /**
     * Static reference to the most recently created viewer, assigned in onCreate, so it can be
     * reached without passing the activity.
     */
    public static ImageViewerActivity instance;

    /**
     * Both callbacks do the same two steps: load a new interstitial for the next time, then delete
     * the current image. The delete therefore goes ahead whether the ad was shown and closed or
     * failed to show.
     */
    public AdManager.AdListener interstitialListener = new AdManager.AdListener() {
        @Override
        public void onAdClosed(String tag) {
            AdManager.loadFbInterstitial(ImageViewerActivity.this, getResources().getString(R.string.fb_interstitial_id));
            ImageViewerActivity.deleteCurrentImage(ImageViewerActivity.this);
        }

        @Override
        public void onAdFailed(String tag) {
            AdManager.loadFbInterstitial(ImageViewerActivity.this, getResources().getString(R.string.fb_interstitial_id));
            ImageViewerActivity.deleteCurrentImage(ImageViewerActivity.this);
        }
    };

    /**
     * currentIndex starts at the opened position and then follows the pager callback.
     */
    public int currentIndex;
    /**
     * Filled by showRenameDialog by splitting the file name at its last dot. For example,
     * "scan.1.jpg" gives "scan.1" and ".jpg". Both start empty.
     */
    public String currentName = "";
    public String currentExtension = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All setup is inside one catch, so an exception partway through skips the remaining
        // steps, including the click listeners below, rather than crashing the activity.
        try {
            setContentView(R.layout.activity_image_viewer);
            instance = this;

            viewPager = findViewById(R.id.view_pager);
            titleText = findViewById(R.id.txtName);
            backButton = findViewById(R.id.imgBack);
            saveToGalleryButton = findViewById(R.id.iv_saveToGallery);
            moreButton = findViewById(R.id.iv_more);
            reEditButton = findViewById(R.id.lnr_reEdit);
            pdfButton = findViewById(R.id.lnr_pdf);
            shareButton = findViewById(R.id.lnr_share);
            deleteButton = findViewById(R.id.lnr_delete);
            bottomMenu = findViewById(R.id.lnr_bottomMenu);
            toolbar = findViewById(R.id.toolbar);

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ImageViewerActivity.class.getSimpleName());
            mFirebaseAnalytics.logEvent("ImageViewerActivity", bundle);

            // Loads an interstitial now so one may be ready when a delete is confirmed.
            AdManager.loadFbInterstitial(ImageViewerActivity.this, getResources().getString(R.string.fb_interstitial_id));

            Bundle extras = getIntent().getExtras();
            // Without extras no adapter is set and the pager stays empty, but the click listeners
            // below are still attached.
            if (extras != null) {
                position = extras.getInt("Position");
                folderName = extras.getString("folName");
                Log.e("Position get in Images", position + "");

                // The size check protects the get: an out-of-range position leaves the pager
                // without an adapter and currentPath null.
                if (SubFolderAdapter.imagePaths != null && !SubFolderAdapter.imagePaths.isEmpty() && SubFolderAdapter.imagePaths.size() > position) {

                    currentPath = SubFolderAdapter.imagePaths.get(position);
                    Log.e("path--- ", "" + currentPath);

                    // The title is the text after the last slash, so "/x/Docs/a.jpg" shows
                    // "a.jpg". A blank path or the literal text "null" leaves the title as the
                    // layout set it.
                    if (currentPath != null && !currentPath.trim().isEmpty() && !currentPath.equalsIgnoreCase("null")) {
                        String sName = currentPath.substring(currentPath.lastIndexOf("/") + 1);
                        titleText.setText(sName);
                    }

                    if (SubFolderAdapter.imagePaths != null) {
                        viewPager.setAdapter(new ImagePagerAdapter(ImageViewerActivity.this, SubFolderAdapter.imagePaths));
                        viewPager.setCurrentItem(position);
                        // Set by hand because the page-change listener is registered only after
                        // setCurrentItem, so the first jump produces no callback.
                        currentIndex = position;
                        viewPager.addOnPageChangeListener(this);
                    }
                }

            }

            backButton.setOnClickListener(ImageViewerActivity.this);
            saveToGalleryButton.setOnClickListener(ImageViewerActivity.this);
            moreButton.setOnClickListener(ImageViewerActivity.this);
            reEditButton.setOnClickListener(ImageViewerActivity.this);
            pdfButton.setOnClickListener(ImageViewerActivity.this);
            shareButton.setOnClickListener(ImageViewerActivity.this);
            deleteButton.setOnClickListener(ImageViewerActivity.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 555 is the request code used by reEdit, so only successful results from that launch are
        // handled here.
        if (resultCode == RESULT_OK && requestCode == 555) {

            Bundle bundle = data.getExtras();
            Uri imageUri = bundle.getParcelable("scannedResult");

            if (imageUri != null) {
                try {
                    // Loads the full bitmap from the Uri that ScanActivity returned under
                    // "scannedResult".
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Writes a new file in the folder; the image that was edited stays on disk
                        // unchanged.
                        saveBitmapToFile(bitmap);
                    }
                    // The returned Uri is removed once its pixels are copied. The success toast
                    // follows even when the bitmap was null or recycled and nothing was written.
                    getContentResolver().delete(imageUri, null, null);
                    Toast.makeText(ImageViewerActivity.this, "Image Edited Successfully!", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch first asks UiHelper.isDoubleClick, so a quick second tap is ignored, and
        // vibrates before acting.
        switch (v.getId()) {
            case R.id.imgBack:
                try {
                    if (!UiHelper.isDoubleClick()) {
                        UiHelper.vibrate(ImageViewerActivity.this);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_saveToGallery:

                try {
                    if (!UiHelper.isDoubleClick()) {
                        UiHelper.vibrate(ImageViewerActivity.this);
                        try {
                            // isPathMissing may refill currentPath from the list, so it must run
                            // before isImageFile and new File read currentPath.
                            if (!isPathMissing(currentPath)) {
                                if (isImageFile(currentPath)) {
                                    File file = new File(currentPath);
                                    if (file.exists()) {
                                        // Only runs when the file exists on disk; the toast is
                                        // shown only in that case.
                                        SubFolderActivity.addToMediaStore(currentPath, ImageViewerActivity.this);
                                        Toast.makeText(ImageViewerActivity.this, "Saved to Gallery!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_more:

                try {
                    if (!UiHelper.isDoubleClick()) {
                        UiHelper.vibrate(ImageViewerActivity.this);
                        try {
                            if (!isPathMissing(currentPath)) {
                                ContextThemeWrapper wrapper = new ContextThemeWrapper(ImageViewerActivity.this, R.style.PopupMenu);
                                // The popup is anchored to the more button and styled by wrapping
                                // the context in the R.style.PopupMenu theme;
                                // ImageMoreMenuListener receives this activity to act on the
                                // chosen item.
                                PopupMenu popup = new PopupMenu(wrapper, moreButton);
                                popup.setOnMenuItemClickListener(new ImageMoreMenuListener(this));
                                popup.inflate(R.menu.menu_img_more);
                                popup.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lnr_reEdit:
                try {
                    if (!UiHelper.isDoubleClick()) {
                        UiHelper.vibrate(ImageViewerActivity.this);
                        reEdit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lnr_pdf:
                try {
                    if (!UiHelper.isDoubleClick()) {
                        UiHelper.vibrate(ImageViewerActivity.this);
                        try {
                            if (!isPathMissing(currentPath)) {
                                if (isImageFile(currentPath)) {
                                    // A new task is built for each tap because an AsyncTask
                                    // instance can be executed only once. The "" argument is
                                    // ignored by doInBackground.
                                    ImageViewerActivity.PdfGenerationTask pdfGenerationTask = new ImageViewerActivity.PdfGenerationTask();
                                    pdfGenerationTask.execute("");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lnr_share:
                try {
                    if (!UiHelper.isDoubleClick()) {
                        UiHelper.vibrate(ImageViewerActivity.this);
                        shareImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lnr_delete:
                try {
                    if (!UiHelper.isDoubleClick()) {
                        UiHelper.vibrate(ImageViewerActivity.this);
                        showDeleteDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Confirmation dialog with a custom layout. OK dismisses it and starts the interstitial;
     * Cancel only dismisses. Which file is deleted is read from currentIndex when the ad callback
     * fires, not when OK is tapped.
     */
    public final void showDeleteDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ImageViewerActivity.this);
            View layout = LayoutInflater.from(ImageViewerActivity.this).inflate(R.layout.dialog_delete, null, false);

            TextView tvMsg = layout.findViewById(R.id.tv_msg);
            Button btOk = layout.findViewById(R.id.btOk);
            Button btCancel = layout.findViewById(R.id.btCancel);

            builder.setView(layout);
            final AlertDialog dialog = builder.create();

            tvMsg.setText("Are you sure to delete selected document?");

            // Hides any open keyboard before the dialog appears.
            UiHelper.hideKeyboard(ImageViewerActivity.this);
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // Deleting is handed to the interstitial listener, so the file is only
                        // removed in onAdClosed or onAdFailed.
                        AdManager.showFbInterstitial(ImageViewerActivity.this, interstitialListener, "delete", "", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides by extension alone: anything after the last dot other than ".txt" or ".pdf" counts
     * as an image. For example, "a.png" and "a.heic" give true and "a.pdf" gives false. The
     * comparison is case-sensitive, and a null or blank path gives false.
     */
    public final boolean isImageFile(String path) {
        if (path != null && !path.trim().isEmpty()) {
            String extension = path.substring(path.lastIndexOf("."));
            if (!extension.equals(".txt") && !extension.equals(".pdf")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns false for any non-blank path without checking the file exists. For a blank path it
     * reloads currentPath from imagePaths at currentIndex and reports whether that entry is blank
     * too. An empty list or an out-of-range index gives true.
     */
    public final boolean isPathMissing(String path) {
        if ((path == null || path.trim().isEmpty())) {
            if (SubFolderAdapter.imagePaths != null && !SubFolderAdapter.imagePaths.isEmpty() && SubFolderAdapter.imagePaths.size() > ImageViewerActivity.this.currentIndex) {
                currentPath = SubFolderAdapter.imagePaths.get(ImageViewerActivity.this.currentIndex);
                return currentPath == null || currentPath.trim().isEmpty();
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Hands the current image to ScanActivity for editing. The result comes back through
     * onActivityResult.
     */
    public final void reEdit() {
        try {
            if (!isPathMissing(currentPath)) {
                if (isImageFile(currentPath)) {
                    // ScanActivity deletes the Uri it reads, so it gets a temporary copy and the
                    // original stays on disk.
                    Uri uri = BitmapUriSaver.saveBitmap(this, BitmapFactory.decodeFile(currentPath));
                    // When saveBitmap returns null, ScanActivity is not launched.
                    if (uri != null) {
                        // A document edit, whichever camera tab was used last
                        ScanActivity.scanSource = 0;
                        Intent intent = new Intent(this, ScanActivity.class);
                        // The Uri is passed as a string built by concatenation, so the receiver
                        // has to parse it back into a Uri.
                        intent.putExtra("isFromMultiScan", true);
                        intent.putExtra("uri", "" + uri);
                        // Must match the 555 checked in onActivityResult, or the edited image is
                        // never saved.
                        startActivityForResult(intent, 555);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getDocumentDir resolves its directory from the static DoneShareActivity.folderName, so that
     * field is set before the call and cleared after it. The file is named from the current
     * milliseconds plus ".jpg". An existing file with that name is deleted first, and the image is
     * written as JPEG at quality 100.
     */
    public final void saveBitmapToFile(Bitmap bitmap) {
        try {
            DoneShareActivity.folderName = folderName;

            File captureFolder = DoneShareActivity.getDocumentDir();
            File file = new File(captureFolder, System.currentTimeMillis() + ".jpg");
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when writing failed, because the inner catch swallows write errors.
            DoneShareActivity.folderName = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static rename dialog for the given activity. The field is prefilled with the name without
     * its extension and fully selected, so typing replaces it. The keyboard is toggled open. OK is
     * handled by RenameFileConfirmListener, which gets the EditText and the dialog, and Cancel by
     * RenameCancelListener.
     */
    public static void showRenameDialog(ImageViewerActivity activity) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_enter_name, null, false);

            final EditText etxName = layout.findViewById(R.id.input);
            Button btOk = layout.findViewById(R.id.btOk);
            Button btCancel = layout.findViewById(R.id.btCancel);

            builder.setView(layout);
            final AlertDialog dialog = builder.create();

            // For example, "/d/Docs/scan.jpg" gives sName "scan.jpg", currentName "scan" and
            // currentExtension ".jpg".
            String sName = activity.currentPath.substring(activity.currentPath.lastIndexOf("/") + 1);
            if (sName != null) {
                activity.currentName = sName.substring(0, sName.lastIndexOf("."));
                activity.currentExtension = sName.substring(sName.lastIndexOf("."));

                etxName.setText(activity.currentName);
                etxName.setSelection(activity.currentName.length());
                etxName.selectAll();
            }
            etxName.requestFocus();

            UiHelper.toggleKeyboard(activity);
            btOk.setOnClickListener(new RenameFileConfirmListener(activity, etxName, dialog));

            btCancel.setOnClickListener(new RenameCancelListener(activity, dialog));

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void shareImage() {
        try {
            if (SubFolderAdapter.imagePaths != null && !SubFolderAdapter.imagePaths.isEmpty() && SubFolderAdapter.imagePaths.size() > ImageViewerActivity.this.currentIndex) {

                String path = SubFolderAdapter.imagePaths.get(ImageViewerActivity.this.currentIndex);
                if (path != null && !path.trim().isEmpty() && !path.equalsIgnoreCase("null")) {
                    // For a plain path such as "/storage/x/a.jpg", Uri.parse followed by getPath
                    // returns the same string, so raw filesystem paths work here.
                    Uri uri = Uri.parse(path);

                    if (uri != null) {
                        File imageFileToShare = new File(uri.getPath());
                        Uri imgUriToShare = FileProvider.getUriForFile(ImageViewerActivity.this, ImageViewerActivity.this.getPackageName() + ".provider", imageFileToShare);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imgUriToShare);
                        shareIntent.setType("image/*");
                        startActivity(Intent.createChooser(shareIntent, "Share Image"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-page PDF from the current image off the UI thread. exportAsPdf swallows its own
     * errors and returns false, which doInBackground passes on as a null result.
     */
    public class PdfGenerationTask extends AsyncTask<String, String, String> {

        /**
         * Runs on the UI thread before the background work; onPostExecute dismisses the same
         * progress indicator.
         */
        @Override
        public void onPreExecute() {
            UiHelper.showProgress(ImageViewerActivity.this);
        }

        /**
         * Returns null only when exportAsPdf returns false; any other outcome, including a thrown
         * exception, returns "".
         */
        @Override
        public String doInBackground(String... params) {
            try {
                try {
                    if (!exportAsPdf(ImageViewerActivity.this)) {
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void onPostExecute(String str) {
            try {
                UiHelper.dismissProgress();
                Toast.makeText(ImageViewerActivity.this, str == null ? "Something wrong: PDF not generated" : "PDF Generated Sucessfully", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ImageViewerActivity.this, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Writes the current image onto an A4 page in the folder given by
     * DoneShareActivity.getFolderFor("PDF"), after copying folderName into that class's static
     * field. The file is named PDF_ followed by the timestamp, so two exports in the same second
     * target the same name. Returns true once the document is closed, false when the folder is
     * null or an exception escapes.
     */
    public static boolean exportAsPdf(ImageViewerActivity activity) {
        try {
            // The timestamp uses the default locale and is precise to the second.
            String pdf_timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            DoneShareActivity.folderName = activity.folderName;
            File pdfFolder = DoneShareActivity.getFolderFor("PDF");

            if (pdfFolder != null) {
                File file = new File(pdfFolder, "PDF_" + pdf_timeStamp + ".pdf");

                FileOutputStream pdfOut = null;
                try {
                    Document document = new Document(PageSize.A4);
                    // pdfOut is assigned inside the call so that the catch block below can close
                    // it.
                    PdfWriter.getInstance(document, pdfOut = new FileOutputStream(file));
                    document.open();

                    File imageFile = new File(activity.currentPath);
                    // A FileProvider content Uri is built from the path because
                    // decodeSampledBitmap takes a Uri rather than a path.
                    Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile);

                    Bitmap bitmap = ImagePickFragment.decodeSampledBitmap(activity, imageUri);

                    if (bitmap != null) {
                        int height = bitmap.getHeight();
                        int width = bitmap.getWidth();
                        // Scales to the bitmap's own width and height, so the pixel size does not
                        // change.
                        Bitmap convertedImage = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // The PNG format is lossless, so the quality value of 100 has no effect;
                        // iText then parses these bytes into its Image.
                        convertedImage.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        try {
                            Image myImage = Image.getInstance(byteArray);

                            // centre the image on the page
                            float documentwidth = PageSize.A4.getWidth() - myImage.getScaledWidth();
                            // A4 is 595 by 842 points. An image measuring 400 by 600 gives x =
                            // (595 - 400) / 2 = 97.5 and y = (842 - 600) / 2 = 121, with the
                            // origin at the bottom-left corner. An image larger than the page
                            // gives negative offsets.
                            float documentheight = PageSize.A4.getHeight() - myImage.getScaledHeight();

                            float x = documentwidth / 2;
                            float y = documentheight / 2;
                            myImage.setAbsolutePosition(x, y);

                            myImage.scalePercent(100);

                            myImage.setAlignment(Image.MIDDLE);
                            document.add(myImage);
                            convertedImage.recycle();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Closing the document finishes writing the PDF file; the static folder name
                    // is reset only on this path.
                    document.close();
                    DoneShareActivity.folderName = "";
                    return true;

                } catch (Exception e1) {
                    e1.printStackTrace();
                    // the stream the unfinished document left open, and its broken file
                    if (pdfOut != null) {
                        pdfOut.close();
                    }
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        try {

            currentIndex = position;

            if (SubFolderAdapter.imagePaths != null && !SubFolderAdapter.imagePaths.isEmpty() && SubFolderAdapter.imagePaths.size() > position) {
                currentPath = SubFolderAdapter.imagePaths.get(position);
                if (currentPath != null && !currentPath.trim().isEmpty()) {
                    String sName = currentPath.substring(currentPath.lastIndexOf("/") + 1);
                    if (sName != null) {
                        titleText.setText(sName);
                    }

                    // Everything from the last dot onward, for example ".jpg" for "a.b.jpg".
                    String extension = currentPath.substring(currentPath.lastIndexOf("."));
                    if (extension.equals(".txt") || extension.equals(".pdf")) {
                        saveToGalleryButton.setVisibility(View.GONE);
                        pdfButton.setVisibility(View.GONE);
                        reEditButton.setVisibility(View.GONE);
                    } else {
                        saveToGalleryButton.setVisibility(View.VISIBLE);
                        pdfButton.setVisibility(View.VISIBLE);
                        reEditButton.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; onPageScrolled already updates the current page state.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called from both ad callbacks. It deletes the file at currentIndex, and only if File.delete
     * succeeds does it remove that entry from the shared static list, refresh the pager and close
     * the screen. A failed delete shows no message. Because the list is static, the screen that
     * opened this viewer sees the entry gone as well.
     */
    public static void deleteCurrentImage(ImageViewerActivity activity) {
        try {
            if (SubFolderAdapter.imagePaths != null && !SubFolderAdapter.imagePaths.isEmpty() && SubFolderAdapter.imagePaths.size() > activity.currentIndex) {

                String path = SubFolderAdapter.imagePaths.get(activity.currentIndex);
                if (path != null && !path.trim().isEmpty() && !path.equalsIgnoreCase("null")) {

                    File file = new File(path);
                    if (file.exists()) {
                        boolean deleted = file.delete();
                        if (deleted) {
                            // currentIndex is an int, so this calls List.remove(int) and removes
                            // by position, not by value.
                            SubFolderAdapter.imagePaths.remove(activity.currentIndex);

                            // tell the pager that its data set changed
                            PagerAdapter pagerAdapter = activity.viewPager.getAdapter();
                            if (pagerAdapter != null) {
                                // The pager is told that its data changed before finish, so it
                                // does not keep showing the removed entry.
                                pagerAdapter.notifyDataSetChanged();
                            }

                            Toast.makeText(activity.getApplicationContext(), "Deleted Successfully!", Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
