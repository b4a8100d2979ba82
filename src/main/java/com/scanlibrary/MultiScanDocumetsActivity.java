/*
 * Shows a set of scanned pages in a swipeable pager and lets the user edit, delete, save or export
 * them as a PDF. On create, LoadPagesTask decodes every Uri in IDCardActivity.pickedUris into the
 * shared bitmaps list on a worker thread. It then hands that same list to a BitmapPagerAdapter on
 * the UI thread. Edit sends the page at currentIndex to ScanActivity and writes the returned image
 * back into that slot, and delete removes that slot; both build a new adapter rather than notify
 * the old one. Save writes each page as a JPEG, while the PDF option asks for one page or all and
 * then builds an A4 PDF in SaveAsPdfTask.
 */
package com.scanlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.common.base.internal.storage.BitmapUriSaver;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import app.imagepick.DismissDialogRunnable;
import app.imagepick.PageChangeListener;
import app.imagepick.ImagePickFragment;

import app.progress.UiHelper;

import com.docs.idcamscanner.R;
import com.jsibbold.zoomage.ZoomageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MultiScanDocumetsActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView backButton, pdfButton, deleteButton, saveButton, editButton;
    public ViewPager viewPager;
    public BitmapPagerAdapter adapter;
    /**
     * Page index that edit, delete, single-page export and the editor result act on; within this
     * class it is reassigned only after a delete, and it must stay below bitmaps.size() for
     * bitmaps.get(currentIndex) to succeed.
     */
    public int currentIndex = 0;
    public TextView nameText;
    /**
     * Pages in pager order. It can hold null entries, because LoadPagesTask adds a page even when
     * decoding returns null, which is why readers check each page for null; the adapter holds this
     * same list, not a copy.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * The single-or-all PDF options dialog, kept in a field so dismissDialog can close it from
     * either of its buttons.
     */
    public androidx.appcompat.app.AlertDialog dialog = null;
    /**
     * Set by the options dialog just before SaveAsPdfTask starts and read by generatePdf on the
     * worker thread; true exports only the page at currentIndex.
     */
    public boolean singlePage = false;


    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_scan_doc);

        try {

            viewPager = findViewById(R.id.view_pager);
            nameText = findViewById(R.id.txtName);
            backButton = findViewById(R.id.imgBack);
            pdfButton = findViewById(R.id.imgPdf);
            saveButton = findViewById(R.id.imgSave);
            deleteButton = findViewById(R.id.imgDelete);
            editButton = findViewById(R.id.imgEdit);
            backButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            pdfButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            try {
                // Loading runs only when IDCardActivity.pickedUris is set; otherwise the pager
                // gets no adapter and the page label is never set.
                if ((IDCardActivity.pickedUris != null)) {
                    bitmaps.clear();
                    new LoadPagesTask().execute(new String[]{""});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Every action except back runs inside its own try/catch, so a failure is only logged and
        // the screen stays open.
        switch (view.getId()) {
            case R.id.imgEdit:
                try {
                    if (bitmaps != null) {
                        // Edit needs at least one page; the page at currentIndex is passed even if
                        // it is null, and openEditor then does nothing.
                        if (bitmaps.size() > 0) {
                            openEditor(bitmaps.get(currentIndex));
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imgBack:
                finish();
                break;

            case R.id.imgPdf:
                try {

                    showPdfOptions();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.imgSave:
                try {

                    saveAll();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.imgDelete:
                try {

                    showDeleteDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }


    /**
     * Writes the page to a Uri via BitmapUriSaver and opens ScanActivity to edit it; the result comes back
     * in onActivityResult under request code 555.
     */
    public void openEditor(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                // The page is written out first because ScanActivity receives only a Uri string in
                // the intent extras, not the bitmap.
                Uri uri = BitmapUriSaver.saveBitmap(this, bitmap);

                if (uri != null) {
                    // A document edit, whichever camera tab was used last
                    ScanActivity.scanSource = 0;
                    Intent intent = new Intent(this, ScanActivity.class);
                    intent.putExtra("isFromMultiScan", true);
                    intent.putExtra("uri", "" + uri);
                    // Request code 555 is the one onActivityResult checks before replacing the
                    // page at currentIndex.
                    startActivityForResult(intent, 555);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the PDF off the UI thread while a progress indicator shows; the success toast is
     * shown only when generatePdf reports that the file was written.
     */
    public class SaveAsPdfTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            UiHelper.showProgress(MultiScanDocumetsActivity.this);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                return generatePdf(MultiScanDocumetsActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        public void onPostExecute(Object result) {
            UiHelper.dismissProgress();
            try {
                // Any result other than Boolean.TRUE, including the value returned after a caught
                // exception in doInBackground, shows the failure toast.
                if (Boolean.TRUE.equals(result))
                    Toast.makeText(MultiScanDocumetsActivity.this, "PDF Generated Sucessfully", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(MultiScanDocumetsActivity.this, "Something wrong: PDF not generated", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MultiScanDocumetsActivity.this, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Static so the options dialog's button listeners can close it by passing the activity; it
     * does nothing when no dialog was built or it is already hidden.
     */
    public static void dismissDialog(MultiScanDocumetsActivity self) {
        try {
            if (self.dialog != null && self.dialog.isShowing())
                self.dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the AsyncTask worker thread. Does nothing when there are no pages. The file name
     * carries a second-resolution timestamp, so two exports within one second get the same name.
     * Returns true only when the PDF was written; a failed one is deleted.
     */
    public static boolean generatePdf(MultiScanDocumetsActivity self) {

        try {
            if (self.bitmaps != null) {
                if (self.bitmaps.size() > 0) {
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());


                    // Written to the folder DoneShareActivity.getFolderFor returns for "PDF", with
                    // a name of the form PDF_yyyyMMdd_HHmmss.pdf.
                    File folder = DoneShareActivity.getFolderFor("PDF");
                    File f = new File(folder, "PDF" +
                            '_' +
                            timeStamp +
                            ".pdf");
                    File file = new File(f.toString());

                    // Try-with-resources closes the stream on every path; if any step throws, the
                    // catch deletes the partly written file and the method falls through to return
                    // false.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        Document document = new Document(PageSize.A4);
                        // Binding a PdfWriter to the document makes each later document.add write
                        // into out, which is why this call comes before document.open().
                        PdfWriter.getInstance(document, out);

                        document.open();

                        // In single-page mode a null page at currentIndex adds no content, so
                        // close throws and the export fails.
                        if (self.singlePage) {
                            if (self.bitmaps.get(self.currentIndex) != null) {
                                self.addBitmapToPdf(document, self.bitmaps.get(self.currentIndex));
                            }
                        } else {
                            // Pages are written in list order and null entries are skipped; a page
                            // that fails inside addBitmapToPdf is logged there and left out, so
                            // the PDF can have fewer pages than the list.
                            for (int bCount = 0; bCount < self.bitmaps.size(); bCount++) {
                                Bitmap page = self.bitmaps.get(bCount);
                                if (page != null) {
                                    try {
                                        self.addBitmapToPdf(document, page);
                                        // bCount is always below size() inside the loop, so newPage()
                                        // runs after every page that was added.
                                        if (bCount < self.bitmaps.size()) {
                                            document.newPage();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        document.close();

                        // The runnable is posted to the UI thread because this method runs on the
                        // AsyncTask worker thread.
                        self.runOnUiThread(new DismissDialogRunnable(self));
                        return true;

                    } catch (Exception e) {
                        e.printStackTrace();
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compresses the page to PNG (lossless; quality 100 is ignored for PNG) and adds it centered
     * on an A4 page. Failures are logged and the page is left out.
     */
    public final void addBitmapToPdf(Document document, Bitmap bitmap) {

        try {

            // createScaledBitmap with the bitmap's own width and height yields a bitmap of the
            // same size, so the page is compressed at its original resolution.
            Bitmap scaledCopy = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaledCopy.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bitmapData = stream.toByteArray();

            try {
                Image image = Image.getInstance(bitmapData);
                // center the image on the page
                float x = (PageSize.A4.getWidth() - image.getScaledWidth()) / 2;
                float y = (PageSize.A4.getHeight() - image.getScaledHeight()) / 2;
                image.setAbsolutePosition(x, y);
                image.scalePercent(100.0f);
                image.setAlignment(Image.MIDDLE);
                document.add(image);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (BadElementException d) {
                d.printStackTrace();
            } catch (DocumentException d) {
                d.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The buttons are wired before the dialog exists and close it through the dialog field via
     * dismissDialog, so the field must be assigned before either button can be tapped.
     */
    public final void showPdfOptions() {

        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_mutiple_choice, null);

            Button btnSingle = dialogView.findViewById(R.id.btn_single);

            Button btnAll = dialogView.findViewById(R.id.btn_all);

            btnSingle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // singlePage is assigned before execute, so the task started next reads this
                    // choice.
                    singlePage = true;
                    dismissDialog(MultiScanDocumetsActivity.this);
                    new SaveAsPdfTask().execute(new String[]{""});
                }
            });
            btnAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    singlePage = false;
                    dismissDialog(MultiScanDocumetsActivity.this);
                    new SaveAsPdfTask().execute(new String[]{""});

                }
            });
            // use the inflated layout as the dialog content
            builder.setView(dialogView);
            // setView makes the inflated view the dialog content.
            dialog = builder.create();
            // A transparent window background lets only the inflated layout's own background show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each page as its own JPEG. Only in the iteration for the last page does it show the
     * toast, call onBackPressed on MainActivity.instance when that is set, and finish this screen.
     * With an empty list nothing is written and the activity stays open.
     */
    public final void saveAll() {
        try {
            for (int bCount = 0; bCount < bitmaps.size(); bCount++) {
                final Bitmap page = bitmaps.get(bCount);
                saveBitmapAsJpeg(page);
                if (bitmaps.size() - 1 == bCount) {
                    Toast.makeText(getApplicationContext(), "Saved Successfully!", Toast.LENGTH_SHORT).show();
                    if (MainActivity.instance != null) {
                        MainActivity.instance.onBackPressed();
                    }
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one page as a quality-100 JPEG in the "Doc" folder named by
     * System.currentTimeMillis(), so pages saved in the same millisecond share a name and the
     * later one replaces the earlier.
     */
    public final void saveBitmapAsJpeg(Bitmap page) {

        try {

            File folder = DoneShareActivity.getFolderFor("Doc");

            File f = new File(folder, System.currentTimeMillis() + ".jpg");
            if (f.exists()) {
                f.delete();
            }
            try (FileOutputStream out = new FileOutputStream(f)) {

                // A null page makes compress throw after the stream has already created the file;
                // the catch then deletes that empty file.
                page.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                f.delete();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for confirmation in a custom-layout dialog before removing the page at currentIndex.
     */
    public final void showDeleteDialog() {
        try {
            AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Create a new view for the dialog from the layout.
            final View dialoglayout = inflater.inflate(R.layout.dialog_delete, null, false);
            Button ok = dialoglayout.findViewById(R.id.btOk);
            Button cancel = dialoglayout.findViewById(R.id.btCancel);
            alertdialogBuilder.setView(dialoglayout);
            final AlertDialog deleteDialog = alertdialogBuilder.create();
            UiHelper.hideKeyboard(MultiScanDocumetsActivity.this);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        deleteDialog.dismiss();
                        // The int overload of remove is used, so this deletes the slot at
                        // currentIndex rather than searching for a matching bitmap.
                        bitmaps.remove(currentIndex);
                        if (bitmaps.isEmpty()) {
                            // Deleting the last remaining page closes the screen instead of
                            // leaving an empty pager.
                            finish();
                            return;
                        } else if (bitmaps.size() > 0) {
                            // A fresh adapter over the same list makes the pager drop its old page
                            // views. The index is then read back from the pager and the label
                            // recomputed, so with the pager at index 1 and three pages left it
                            // reads 2 of 3.
                            adapter = new BitmapPagerAdapter(MultiScanDocumetsActivity.this, bitmaps);
                            viewPager.setAdapter(adapter);
                            currentIndex = viewPager.getCurrentItem();
                            viewPager.setCurrentItem(currentIndex);
                            nameText.setText((currentIndex + 1) + " of " + bitmaps.size());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        deleteDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            deleteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pager adapter that shows one bitmap per page from the list it is given, which the activity
     * passes as its own bitmaps list.
     */
    public class BitmapPagerAdapter extends PagerAdapter {

        public ArrayList<Bitmap> bitmaps;

        public LayoutInflater inflater;


        public BitmapPagerAdapter(Context context, ArrayList<Bitmap> bitmaps) {


            // The list is held by reference, so removals and replacements the activity makes are
            // seen here; getCount reads its size on every call.
            this.bitmaps = bitmaps;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // number of pages
        @Override
        public int getCount() {
            return bitmaps.size();
        }


        // whether the page view belongs to the given item
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Assumes the root of pagerview_item is a LinearLayout; this cast and the one in destroyItem()
            // fail otherwise.
            return view == ((LinearLayout) object);
        }


        // creates the page view for a position
        @Override

        public Object instantiateItem(ViewGroup container, int position) {

            // attachToRoot is false so the view can be added to the container explicitly below;
            // the view itself is returned as the page key, which isViewFromObject compares by
            // identity.
            final View view = inflater.inflate(R.layout.pagerview_item, container, false);
            try {


                ZoomageView imgViewZoom = view.findViewById(R.id.myZoomageView);
                ImageView imgView = view.findViewById(R.id.getimageview);

                Bitmap page = bitmaps.get(position);

                // A null page leaves the ImageView as inflated, giving a page without the scan
                // rather than an exception.
                if (page != null) {
                    imgView.setImageBitmap(page);
                }

                // Only the plain ImageView is shown for each page; the zoomable view stays hidden.
                imgViewZoom.setVisibility(View.GONE);
                imgView.setVisibility(View.VISIBLE);

                container.addView(view);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;

        }


        // removes the page view for a position
        @Override

        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((LinearLayout) object);

        }

    }


    /**
     * Loads the picked images off the UI thread and then shows them; it appends to bitmaps, so
     * onCreate clears the list before starting it.
     */
    public class LoadPagesTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            UiHelper.showProgress(MultiScanDocumetsActivity.this);
        }

        @Override
        public Object doInBackground(Object[] objects) {

            try {
                if (IDCardActivity.pickedUris != null) {
                    for (int fileIndex = 0; fileIndex < IDCardActivity.pickedUris.size(); fileIndex++) {
                        // Each Uri is decoded by ImagePickFragment.decodeSampledBitmap, and a null
                        // result is still added, so list positions match pickedUris positions.
                        Bitmap bitmap = ImagePickFragment.decodeSampledBitmap(MultiScanDocumetsActivity.this, IDCardActivity.pickedUris.get(fileIndex));
                        if (bitmap != null) {
                            // Copies the decoded bitmap at its own width and height, so its
                            // dimensions stay the same.
                            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                        }
                        // The worker thread writes to the list, and the adapter is created only in
                        // onPostExecute, so the pager never reads the list while it is still
                        // loading.
                        bitmaps.add(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        public LoadPagesTask() {
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                UiHelper.dismissProgress();
                adapter = new BitmapPagerAdapter(MultiScanDocumetsActivity.this, bitmaps);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(0);
                // The label starts at page 1 because the pager is set to item 0; with no pages it
                // reads 1 of 0.
                nameText.setText("1 of " + bitmaps.size());
                // The PageChangeListener is attached only after the adapter is set, so it sees
                // the loaded pages.
                viewPager.addOnPageChangeListener(new PageChangeListener(MultiScanDocumetsActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful editor result for request code 555 is handled; a cancelled edit leaves
        // the page unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 555) {
            Bundle extras = data.getExtras();
            Uri pickedImage = extras.getParcelable("scannedResult");
            if (pickedImage != null) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), pickedImage);
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            // The edited image replaces the slot at currentIndex, so that index
                            // must still point at the page that was sent to the editor.
                            bitmaps.set(currentIndex, bitmap);
                            // A new adapter is set so the pager redraws from the updated list, and
                            // the pager then returns to the edited page.
                            adapter = new BitmapPagerAdapter(MultiScanDocumetsActivity.this, bitmaps);
                            viewPager.setAdapter(adapter);
                            viewPager.setCurrentItem(currentIndex);
                        }
                    }
                    // The returned image is removed from the content provider once read, even when
                    // it decoded to null; an IOException while loading skips the removal.
                    getContentResolver().delete(pickedImage, null, null);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
