/*
 * Builds an ID card image from a front and a back picture and saves the composed card as a JPEG. A
 * caller fills the static pickedUris before launch and passes a "PICKTYPE" extra; index 0 becomes
 * the front, index 1 the back, and further entries are ignored. The edit buttons hand the current
 * picture to ScanActivity through its static fields and receive the rescanned Uri in
 * onActivityResult under request code 99. Save takes a snapshot of the card layout and hands it to
 * saveCardImage, which writes into the folder given by DoneShareActivity.getFolderFor("ID Card").
 */
package com.scanlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.docs.idcamscanner.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class IDCardActivity extends AppCompatActivity {

    public LinearLayout cardLayout;
    public RoundRectCornerImageView frontImage, backImage;
    public ImageView editFrontButton, editBackButton, saveButton, closeButton;
    /**
     * Static input list read in onCreate; it has to be populated before the activity starts with
     * "PICKTYPE".
     */
    public static ArrayList<Uri> pickedUris = new ArrayList<>();

    public Bitmap cardBitmap;
    /**
     * Static, so without "PICKTYPE" the views show the bitmaps left from an earlier launch, or
     * nothing if they are null.
     */
    public static Bitmap frontBitmap, backBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card);
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "IDCardActivity");
            mFirebaseAnalytics.logEvent("IDCardActivity", bundle);

            frontImage = findViewById(R.id.imgFadd);
            backImage = findViewById(R.id.imgBadd);
            editFrontButton = findViewById(R.id.EditFront);
            editBackButton = findViewById(R.id.EditBack);
            cardLayout = findViewById(R.id.cardLinear);
            saveButton = findViewById(R.id.imgSave);
            closeButton = findViewById(R.id.imgClose);

            if(getIntent()!=null && getIntent().hasExtra("PICKTYPE")) {
                try {
                    if (pickedUris != null)
                        for(int i = 0; i < pickedUris.size(); i++){
                            try {
                                if(i == 0){
                                    frontBitmap = decodeSampledBitmap(pickedUris.get(i));
                                    if(frontBitmap != null) frontBitmap = Bitmap.createScaledBitmap(frontBitmap, frontBitmap.getWidth(), frontBitmap.getHeight(), true);
                                }
                                else if(i == 1){
                                    backBitmap = decodeSampledBitmap(pickedUris.get(i));
                                    if(backBitmap != null) backBitmap = Bitmap.createScaledBitmap(backBitmap, backBitmap.getWidth(), backBitmap.getHeight(), true);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            frontImage.setImageBitmap(frontBitmap);
            backImage.setImageBitmap(backBitmap);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // White background and hidden edit icons make the snapshot hold only the
                        // card; saveCardImage shows the icons again only on failure, because
                        // success finishes the activity.
                        cardLayout.setBackgroundColor(getColor(R.color.white));
                        editFrontButton.setVisibility(View.GONE);
                        editBackButton.setVisibility(View.GONE);

                        cardLayout.setDrawingCacheEnabled(true);
                        cardLayout.buildDrawingCache();
                        // Copies the drawing cache so the saved bitmap does not depend on the
                        // cache, which reflects the layout as it is currently laid out on screen.
                        cardBitmap = Bitmap.createBitmap(cardLayout.getDrawingCache());
                        saveCardImage(IDCardActivity.this, cardBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });


            editFrontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // ScanActivity reads the picture from its static frontBitmap;
                        // "selectContent" 0 means front and 1 back. If the view holds no
                        // BitmapDrawable the cast throws and the catch below absorbs it.
                        ScanActivity.frontBitmap = ((BitmapDrawable) frontImage.getDrawable()).getBitmap();
                        Intent intent = new Intent(IDCardActivity.this, ScanActivity.class);
                        intent.putExtra("selectContent", 0);
                        startActivityForResult(intent, 99);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            editBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        ScanActivity.backBitmap = ((BitmapDrawable) backImage.getDrawable()).getBitmap();
                        Intent i = new Intent(IDCardActivity.this, ScanActivity.class);
                        i.putExtra("selectContent", 1);
                        startActivityForResult(i, 99);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the image at reduced resolution in two passes over the Uri. The first pass reads
     * only bounds; the longer side is divided by 512 using integer division, and highestOneBit
     * turns the quotient into a power-of-two sample size. Example: 3000 px gives 3000/512 = 5,
     * highestOneBit(5) = 4, so the decoded bitmap is about 750 px. Sides of 512 or less give ratio
     * 1.0 and sample size 1. Returns null when bounds are unreadable or on any exception.
     */
    public Bitmap decodeSampledBitmap(Uri uri) throws IOException {
        try {
            final int REQUIRED_SIZE = 512;
            int scale;
            InputStream is;
            is = getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888; //optional
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            // BitmapFactory reports -1 for width and height when the stream cannot be decoded as
            // an image.
            if ((options.outWidth == -1) || (options.outHeight == -1)) return null;
            int originalSize = (options.outHeight > options.outWidth) ? options.outHeight : options.outWidth;
            double ratio = (originalSize > REQUIRED_SIZE) ? (originalSize / REQUIRED_SIZE) : 1.0;

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            scale = Integer.highestOneBit((int) Math.floor(ratio)); // more like a samplesize
            // Guards against a zero sample size; with ratio at least 1.0 this is a fallback only.
            if (scale == 0) scale = 1;
            bitmapOptions.inSampleSize = scale;
            bitmapOptions.inDither = true; //optional
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
            is = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
            is.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both edit buttons use request code 99; the "flag" extra then selects the slot, with 0 or
        // a missing flag meaning front and any other value back.
        if (resultCode == Activity.RESULT_OK && requestCode == 99) {
            try {
                Uri scannedUri = data.getExtras().getParcelable("scannedResult");
                int frontback = data.getIntExtra("flag", 0);
                if (scannedUri != null) {
                    try {

                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), scannedUri);

                        // The scanned image is removed from the content provider once decoded, so
                        // the view holds the only copy.
                        getContentResolver().delete(scannedUri, null, null);

                        if (frontback == 0) frontImage.setImageBitmap(bitmap);
                        else backImage.setImageBitmap(bitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves as IDCard_yyyyMMdd_HHmmss.jpg in the folder from getFolderFor, which is the existing
     * session folder if DoneShareActivity already chose one. A false result from compress is
     * turned into an IOException so that failure and stream errors share one path: the partial
     * file is deleted, the edit icons come back and a toast shows the error. On success the
     * activity finishes. If getFolderFor returns null, folder.mkdirs throws and only the outer
     * catch runs.
     */
    public static void saveCardImage(IDCardActivity context, Bitmap bitmap) {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File folder = DoneShareActivity.getFolderFor("ID Card");
            File file = new File(folder, "IDCard_" + timeStamp + ".jpg");
            folder.mkdirs();
            if (file.exists())
                file.delete();

            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream))
                    throw new IOException("JPEG encoding failed");
                fileOutputStream.flush();
                fileOutputStream.close();

                context.finish();

            } catch (Exception error) {
                error.printStackTrace();
                file.delete();
                context.editFrontButton.setVisibility(View.VISIBLE);
                context.editBackButton.setVisibility(View.VISIBLE);
                Toast.makeText(context, "Something wrong: " + error.toString(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
