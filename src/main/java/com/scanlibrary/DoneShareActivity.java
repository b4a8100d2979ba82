/*
 * Shows a scanned image received as a content Uri, saves it at once as a JPEG in a per-session
 * folder under StoragePaths.scanAppDir, and offers renaming, sharing, single-page PDF export and a
 * Done action. The static folderName is shared by every caller of this class, including
 * IDCardActivity through getFolderFor. getDocumentDir or getFolderFor fills it in lazily, and
 * tv_done or the discard dialog clears it. saveBitmap writes documentName + ".jpg" into that
 * folder and shareSavedImage looks up the same name, so documentName must be set before either
 * runs.
 */
package com.scanlibrary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.imagepick.StoragePaths;

import com.docs.idcamscanner.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jsibbold.zoomage.ZoomageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DoneShareActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Name of the current session folder below the scan directory; empty means no folder is chosen
     * yet, and the first call to getDocumentDir or getFolderFor sets it so that later saves land
     * in the same folder.
     */
    public static String folderName = "";

    public ZoomageView imageView;
    public Uri scannedUri;
    public TextView cameraButton, downloadButton, shareButton, pdfButton, doneButton;

    public Bitmap bitmap;

    /**
     * File base name without extension, set to a millisecond count in onCreate and replaced by the
     * name typed in showNameDialog.
     */
    public String documentName;
    /**
     * Decides whether share reuses the existing file and whether back asks before closing;
     * saveBitmap sets it after a successful write, so it is already true once onCreate's auto-save
     * succeeds.
     */
    public boolean saved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done_share);
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "DoneShareActivity");
            mFirebaseAnalytics.logEvent("DoneShareActivity", bundle);
            imageView=findViewById(R.id.myZoomageView);

            cameraButton = findViewById(R.id.imgCamera);
            downloadButton = findViewById(R.id.imgDownload);
            pdfButton = findViewById(R.id.imgMakePDF);
            shareButton = findViewById(R.id.imgShare);
            doneButton = findViewById(R.id.tv_done);

            cameraButton.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            pdfButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            doneButton.setOnClickListener(this);

            if (getIntent() != null) {
                // If the extra is absent the Uri is null and the following lines throw, which the
                // outer catch absorbs, leaving an empty viewer.
                scannedUri = getIntent().getParcelableExtra("scannedResult");
                scannedUri.toString();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(String.valueOf(scannedUri)));

                    // The source entry is removed from the content provider right after decoding,
                    // so the bitmap held here is the only copy until saveBitmap below writes it.
                    getContentResolver().delete(scannedUri, null, null);

                    imageView.setImageBitmap(bitmap);
                    // Default name is the current epoch milliseconds as text, so an unrenamed
                    // document is saved as that number followed by ".jpg".
                    documentName = "" + (System.currentTimeMillis());
                    // Saves immediately without sharing; this also creates the session folder
                    // through getDocumentDir.
                    saveBitmap(bitmap, false);

                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the session folder, creating it on disk if needed. When folderName is empty it is
     * built as "<prefix> <timestamp>", with the prefix chosen from MainActivity.currentTab: 1
     * gives OCR, 2 ID Card, 3 ID Photo, 5 PDF, and any other value Doc. Returns null if an
     * exception occurs; the result of mkdirs is not checked.
     */
    public static File getDocumentDir() {
        File dir = null;
        try {
            String root = StoragePaths.scanAppDir;
            if(folderName.trim().isEmpty()) {
                folderName = ""+getTimestamp();
                switch (MainActivity.currentTab){
                    case 1: folderName = "OCR"+" "+folderName;break;
                    case 2: folderName = "ID Card"+" "+folderName;break;
                    case 3: folderName = "ID Photo"+" "+folderName;break;
                    case 5:folderName = "PDF"+" "+folderName;break;
                    default: folderName = "Doc"+" "+folderName;
                }
            }
            String path = root+"/"+folderName;
            dir = new File(path);
            if(!dir.exists())
                dir.mkdirs();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dir ;
    }

    /**
     * Works like getDocumentDir but takes the prefix from the caller; an already chosen folderName
     * wins, so name is ignored while a session folder exists.
     */
    public static File getFolderFor(String name){
        File dir = null;
        try {
            String root = StoragePaths.scanAppDir;
            if(folderName.trim().isEmpty()) {
                folderName = ""+name+" "+getTimestamp();
            }
            String path = root+"/"+folderName;
            dir = new File(path);
            if(!dir.exists()) dir.mkdirs();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dir ;
    }

    /**
     * Minute resolution only, so two folders with the same prefix created within the same minute
     * get the same name and share one directory; returns an empty string if formatting fails.
     */
    public static String getTimestamp() {
        String datetime = "";
        try {
            String format = "dd-MM-yy HH:mm";
            long mills = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            datetime = sdf.format(mills);
        }catch (Exception e){
            e.printStackTrace();
        }
        return datetime;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgCamera:
                finish();
                break;

            case R.id.imgDownload:
                // Set before the dialog opens, so a later share goes straight to shareSavedImage
                // with whatever documentName holds at that time.
                saved = true;
                showNameDialog(bitmap, false, false);
                break;

            case R.id.imgMakePDF:

                try {
                    PdfDocument document = new PdfDocument();
                    // Page size equals the bitmap's pixel size and the page number is 1, so the
                    // image fills one page at 1:1.
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create();

                    PdfDocument.Page page = document.startPage(pageInfo);
                    Canvas canvas = page.getCanvas();

                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);

                    // Paints the whole page white first, so transparent areas of the bitmap come
                    // out white.
                    canvas.drawPaint(paint);
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

                    canvas.drawBitmap(bitmap, 0, 0 , null);

                    document.finishPage(page);

                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    // Written into the current session folder; the name PDF_yyyyMMdd_HHmmss keeps
                    // files distinct unless two exports happen within the same second.
                    File imageStorageDir = new File(StoragePaths.scanAppDir + "/" + folderName);
                    if (!imageStorageDir.exists()) imageStorageDir.mkdirs();
                    File pdfPath = new File(imageStorageDir, "PDF_" + timeStamp + ".pdf");
                    File targetFile = new File(pdfPath.toString());

                    try (FileOutputStream out = new FileOutputStream(targetFile)) {
                        document.writeTo(out);
                        Toast.makeText(this,"PDF Generated Sucessfully",Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Something wrong: " + e.toString(),  Toast.LENGTH_LONG).show();
                    }

                    // close the document
                    document.close();

                    } catch (Exception e) {
                     e.printStackTrace();
                    }
                break;

            case R.id.imgShare:
                if(saved) shareSavedImage();
                else showNameDialog(bitmap, true, false);
                break;

            case R.id.tv_done:
                // Opens SubFolderActivity for this folder only when none is alive, and only then
                // clears folderName so the next scan starts a new folder; otherwise folderName is
                // kept.
                if(SubFolderActivity.instance == null) {
                    Intent intent = new Intent(this, SubFolderActivity.class);
                    intent.putExtra("POS", folderName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    folderName = "";
                }
                finish();
                break;
        }
    }

    // Asks for a document name, then saves the bitmap under it
    public final void showNameDialog(final Bitmap bitmap, final boolean forShare, final boolean finish) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(DoneShareActivity.this);
            ViewGroup viewGroup = findViewById(android.R.id.content);
            // The content view serves only as the parent for layout parameters; attachToRoot is
            // false, and the dialog takes the view through setView.
            View dialogView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.dialog_enter_name, viewGroup, false);
            final EditText input = dialogView.findViewById(R.id.input);
            final Button btOk = dialogView.findViewById(R.id.btOk);
            final Button btCancel = dialogView.findViewById(R.id.btCancel);
            builder.setView(dialogView);
            final AlertDialog nameDialog = builder.create();

            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed text becomes the new base name as entered; the file saved in
                    // onCreate under the earlier name stays in the folder, so the folder then
                    // holds both.
                    documentName = input.getText().toString();
                    // When forShare is true, saveBitmap opens the share chooser itself after
                    // writing.
                    saveBitmap(bitmap, forShare);
                    nameDialog.dismiss();
                }
            });

            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameDialog.dismiss();
                }
            });
            nameDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Writes documentName.jpg at JPEG quality 100 into getDocumentDir, deleting any file with that
     * name first. saved becomes true and sharing starts only if the stream opens and compress
     * returns without throwing.
     */
    public final void saveBitmap(Bitmap bitmap, boolean sharenow){
        try {
            File folder = getDocumentDir();
            File file = new File(folder, documentName + ".jpg");
            if (file.exists())
                file.delete();

            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                saved = true;
                if(sharenow)shareSavedImage();
            } catch (Exception error) {
                error.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void shareSavedImage(){
        try {
            // Rebuilds the folder path from folderName rather than calling getDocumentDir, so no
            // folder is created here; a missing folder makes listFiles return null and nothing is
            // shared.
            File folder = new File(StoragePaths.scanAppDir+"/"+folderName);
            File[] files = folder.listFiles();
            if (files != null) {
                final int listLength = files.length;
                for (int i = 0; i < listLength; i++){
                    // Matches the exact file name saveBitmap produced; names are unique within a
                    // directory, so at most one chooser starts.
                    if (files[i].getName().equals(documentName+".jpg")) {
                        String filepath = files[i].getAbsolutePath();

                        File imageFile = new File(filepath);
                        // The authority is the package name plus ".provider", which must match a
                        // FileProvider declared for this app or getUriForFile throws and the catch
                        // below absorbs it.
                        Uri photoURI = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", imageFile);

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, files[i].getName());

                        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                        shareIntent.setType("image/jpeg");
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent chooser = Intent.createChooser(shareIntent, "send");
                        startActivity(chooser);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Only when nothing has been saved does back ask first; confirming clears folderName
            // so the next document gets a new folder, while the saved path finishes and keeps it.
            if (!saved){
                new AlertDialog.Builder(this)
                        .setTitle("Alert")
                        .setMessage("Are you sure you want Discard Document?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                folderName = "";
                                dialog.dismiss();
                                finish();
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
            else finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
